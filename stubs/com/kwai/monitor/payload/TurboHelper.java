// Stand-in for Kuaishou's ad attribution SDK: this APK carries no Kwai channel.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    public static String getChannel(Context context) {
        return "";
    }
}
