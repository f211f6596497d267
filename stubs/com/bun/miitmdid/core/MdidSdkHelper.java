// Stand-in for the MSA OAID SDK (com.bun.miitmdid). Its certificate is a licence and no key is
// made, so InitCert always refuses and InitSdk answers 1008616, certificate not initialised.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isOaidCanRead,
            boolean isVaidCanRead, boolean isAaidCanRead, IIdentifierListener listener) {
        return 1008616;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008616;
    }
}
