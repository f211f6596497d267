/*
 * Gathers device identifiers and package facts for the current activity, and reports some results
 * to the game layer as JSON through MainActivity.CallToUnity. CreateMachineMgr makes the shared
 * instance and must run before getInstance or any method that uses the activity. getDeviceIds and
 * CallFromReflect first hand a PEM certificate from assets to MdidSdkHelper, tracked by
 * isCertInit. They then start the SDK with the lazily built MiitmdidHelp, whose onIdsValid
 * callback forwards the ids. GetImeiAndMeid chooses telephony calls by API level, and
 * checkAppInstalled reports whether any activity can view a URL.
 */
package com.drameria.zhuzhu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineMgr {
    private static MachineMgr sInstance;
    private Activity activity = null;
    /**
     * Set only when InitCert returns true; while it is false, each getDeviceIds or CallFromReflect
     * call loads the certificate again.
     */
    private boolean isCertInit = false;
    private static final String ASSET_FILE_NAME_CERT = "com.drameria.zhuzhu.cert.pem";
    private MiitmdidHelp miitmdidHelp = null;
    public static final String TAG = "DemoHelper";
    public static void CreateMachineMgr(Activity activity_main){
        if(sInstance == null){
            sInstance = new MachineMgr();
        }
        sInstance.activity = activity_main;
    }
    public static MachineMgr getInstance(){
        return sInstance;
    }
    /**
     * Re-adds a newline after every line, the last one included, so the result always ends in a
     * newline. Any IOException, a missing asset among them, yields an empty string instead.
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader bfr = new BufferedReader(new InputStreamReader(in))) {
            String line;
            StringBuilder pem = new StringBuilder();
            while ((line = bfr.readLine()) != null) {
                pem.append(line);
                pem.append('\n');
            }
            return pem.toString();
        } catch (IOException ioe) {
            return "";
        }
    }
    /**
     * Built once and then reused, so every InitSdk call from this class registers the same
     * callback object.
     */
    public MiitmdidHelp getMiitmdidHelp() {
        if (miitmdidHelp == null) {
            miitmdidHelp = new MiitmdidHelp(new MiitmdidHelp.AppIdsUpdater() {
                @Override
                public void onIdsValid(String ids) {
                        Log.i(TAG, "ln_device onIdsValid oaid:" + ids);
                        MachineMgr.getInstance().SetOaidForBugly(ids);
                        // The message carries cmd CallFromReflectBack and a func value made of the
                        // literal prefix aaa followed by the ids string.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("cmd", "CallFromReflectBack");
                            data.put("func", "aaa"+ids);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "ln_device InitSdk onIdsValid data.toString()=" + data.toString());
                        MainActivity.CallToUnity(data.toString());
                }
            });
        }
        return miitmdidHelp;
    }
    /**
     * The three flags are passed straight to InitSdk to choose which of OAID, VAID and AAID may be
     * read. A failed certificate load is only logged, and the SDK is still started.
     */
    public void getDeviceIds(boolean isOaidcanReadFrom, boolean isVaidcanReadFrom, boolean isAaidcanReadFrom) {
        if (!isCertInit) {
            // Error rather than Exception is caught, so an Error thrown by the SDK, such as a
            // linkage failure, is logged instead of ending the call.
            try {
                String cert = loadPemFromAssetFile(activity, ASSET_FILE_NAME_CERT);
                isCertInit = MdidSdkHelper.InitCert(activity, cert);
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        try {
            // This runs on every call, before InitSdk.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }
        // Stays 0 if InitSdk throws; 0 matches none of the codes below, so it falls through to the
        // unknown-code log.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(activity, true, isOaidcanReadFrom, isVaidcanReadFrom, isAaidcanReadFrom, getMiitmdidHelp());
        } catch (Error e) {
            e.printStackTrace();
        }
        // An empty supplier goes to onSupport on every failure code. The async and sync-success
        // codes skip onSupport here.
        IdSupplierImpl _supplier = new IdSupplierImpl();
        // 证书未初始化或校验未通过
        if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            getMiitmdidHelp().onSupport(_supplier);

            // 设备不支持，不支持移动安全联盟定义的oaid/vaid/aaid
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            getMiitmdidHelp().onSupport(_supplier);

            // 读取配置文件出错
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            getMiitmdidHelp().onSupport(_supplier);

            // 不支持的手机厂商
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            getMiitmdidHelp().onSupport(_supplier);

            // 结果异步返回
        } else if (errCode == 1008614) {
                // The helper was registered with InitSdk, so here the result is left to arrive
                // through it later.
                Log.i(TAG, "result delay (async)");

            // SDK调用出错
        } else if (errCode == 1008615) {
                Log.w(TAG, "sdk call error");
                getMiitmdidHelp().onSupport(_supplier);

            // 获取成功
        } else if (errCode == 1008610){
                Log.i(TAG, "result ok (sync)");
                // 获取接口是同步的
            } else {
                Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
            }
    }
    /**
     * Unlike getDeviceIds, a failed certificate load returns 0 at once without starting the SDK.
     * Otherwise InitSdk is called with only the callback and no per-id flags, and its code is
     * returned unchanged. Errors from the SDK are not caught here.
     */
    public int CallFromReflect(){
        if(!isCertInit) {
            String cert = loadPemFromAssetFile(activity, ASSET_FILE_NAME_CERT);
            isCertInit = MdidSdkHelper.InitCert(activity, cert);
            if (!isCertInit) {
                Log.d("ln_device", "CallFromReflect isCertInit false.");
                return 0;
            }
        }
        Log.d("ln_device", "CallFromReflect call MdidSdkHelper.InitSdk");
        return MdidSdkHelper.InitSdk(activity, true, getMiitmdidHelp());
    }
    /**
     * A new random value is made on each call, so two calls never return the same string.
     */
    public String GetUUID(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
    /**
     * Returns an empty string when GetImeiAndMeid throws one of the three reflection exceptions.
     * Otherwise it returns that method's result, which can be null.
     */
    public String GetImeiOrMeid(){
        String info = "";
        try {
            info = GetImeiAndMeid();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return info;
    }
    @SuppressLint("MissingPermission")
    public String GetImeiAndMeid() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException
    {
        Log.e("ln_device", "---------=====================agree:222222 ");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = null;
        String meid = null;
        // From API 29 on, no telephony id is read. A fresh random UUID is returned with a uuid=
        // prefix, so the value changes on every call.
        if (Build.VERSION.SDK_INT >= 29) {
            String uuid = GetUUID();
            Log.e("ln_device", "Android10 uuid:---------=====================uuid: " + uuid);
            return "uuid="+uuid;
        }
        // Only API 28 reads the IMEI alone; APIs 26 and 27 also read the MEID. Exceptions in these
        // branches are printed and leave the values null.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                device_id = tm.getImei();
                Log.e("ln_device", "Android 9 ---------=====================有1 就没有这个 " + device_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT >= 26) {
            try {
                device_id = tm.getImei();
                meid = tm.getMeid();
                Log.e("ln_device", "android 8 ---------=====================有1 就没有这个 " + device_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else  if (Build.VERSION.SDK_INT >= 23) {
            try {
                // 按卡槽 0 / 1 读取
                device_id = tm.getDeviceId(0);
                meid = tm.getDeviceId(1);
                Log.e("ln_device", "Android 6---------=====================有1 就没有这个 " + device_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            device_id = tm.getDeviceId();
        }
        // Appends the MEID with '|' when it is non-empty and differs from the id. For example, id
        // A and MEID B give "A|B"; a null id with MEID B gives "B".
        if ((device_id == null || !device_id.equals(meid)) && !TextUtils.isEmpty(meid)) {
            device_id = device_id == null ? meid : device_id + "|" + meid;
        }

        // The id from getDeviceId() is always appended as well, even when it repeats a value
        // already present. For example, "A|B" with legacy id A becomes "A|B|A". A failure here
        // keeps the earlier value.
        try {
            String tm_device_id = tm.getDeviceId();
            if (!TextUtils.isEmpty(tm_device_id)) {
                device_id = device_id == null ? tm_device_id : device_id + "|" + tm_device_id;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.e("ln_device", "final ---------=====================有1 就没有这个 " + device_id);
        // Null when no branch produced any non-empty id.
        return device_id;
    }
    /**
     * Queries with no flags for activities that handle ACTION_VIEW on the parsed URL. ret is the
     * string "1" if at least one matches and "0" otherwise, and the url is echoed back with cmd
     * checkAppInstalledResult.
     */
    public void checkAppInstalled(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
        int size = apps.size();

        try {
            JSONObject data = new JSONObject();
            data.put("cmd", "checkAppInstalledResult");
            data.put("url", url);
            data.put("ret", size > 0 ? "1" : "0");

            MainActivity.CallToUnity(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode() {
        int versionCode = 0;
        String packageName = activity.getPackageName();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * On API 28 and above it reads targetSdkVersion from ApplicationInfo. Below that it reads an
     * integer meta-data entry named targetSdkVersion, which getInt returns as 0 when the key is
     * absent. A failed package lookup gives 23.
     */
    public int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            Context context = activity.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (Build.VERSION.SDK_INT >= 28) {
                targetSdkVersion = applicationInfo.targetSdkVersion;
            } else {
                targetSdkVersion = applicationInfo.metaData.getInt("targetSdkVersion");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetSdkVersion = 23;
        }
        return targetSdkVersion;
    }
    public void SetOaidForBugly(String oaid){

    }
}
