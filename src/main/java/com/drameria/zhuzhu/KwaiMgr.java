/*
 * Holds one shared instance bound to the current activity and works out an install channel string
 * for it. CreateKwaiMgr must run first, because getInstance returns null until then and the
 * channel methods read the stored activity. InitChannel caches the channel reported by
 * TurboHelper. GetChannel prefers that cached value and otherwise falls back to the CHANNEL entry
 * in the manifest meta-data. The other methods parse JSON command strings, and InitTurboAgent sets
 * a process-wide flag.
 */
package com.drameria.zhuzhu;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.kwai.monitor.payload.TurboHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiMgr {
    static final String TAG = "TurboHelper";

    private Activity activity = null;
    /**
     * Static, so it outlives a rebinding of the instance; it turns true only after a successful
     * InitTurboAgent parse.
     */
    private static boolean kuaishouInited = false;
    public String kwai_channel = null;
    private static KwaiMgr sInstance;

    /**
     * The first call creates the instance; later calls keep it and only rebind it to the newly
     * given activity.
     */
    public static void CreateKwaiMgr(Activity activity_main){
        if(sInstance == null){
            sInstance = new KwaiMgr();
        }
        sInstance.activity = activity_main;
    }
    public static KwaiMgr getInstance(){
        return sInstance;
    }
    public void InitChannel(){
        kwai_channel = TurboHelper.getChannel(activity);
        Log.w(TAG, "ln_kwai kwai_channel:"+kwai_channel);
    }
    public String GetChannel() {
        try {
            Log.w(TAG, "------------       进来1111111111111111=====================");
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A cached channel that is null or empty counts as absent, so the meta-data CHANNEL
            // entry is used instead.
            if(kwai_channel != null && kwai_channel.length()>0){
                Log.w(TAG, "------------        top读取渠道-=======================");
                Log.w(TAG, "getDeviceIds: unknown code: " + kwai_channel);
                return kwai_channel;
            }else if (ai.metaData.get("CHANNEL") != null) {
                Log.w(TAG, "------------       正常读取渠道-=======================");
                Log.w(TAG, "getDeviceIds: unknown code: " + kwai_channel);
                String code = ai.metaData.get("CHANNEL").toString();
                Log.w(TAG, "code: " + code);
                return code;
            }
        }catch (PackageManager.NameNotFoundException e){
            Log.w(TAG, "------------       进来1222222222222222=====================");
        }
        Log.w(TAG, "------------       进来333333333333333====================");

        // Reached when neither source gives a value or the package lookup throws.
        return null;
    }
    public void InitTurboAgent(String jsonDataStr) {

        try {
            JSONObject data = new JSONObject(jsonDataStr);
            String appId = data.get("appid").toString();
            String appName = data.get("appname").toString();
            String appChannel = data.get("channel").toString();
            // Only reached when the JSON parses and holds appid, appname and channel, since get
            // throws JSONException for a missing key.
            kuaishouInited = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void TurboReport(String jsonDataStr) {
        try {
            JSONObject data = new JSONObject(jsonDataStr);
            String eventName = data.get("cmd").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void onMainActivityPause() {
    }
    public void onMainActivityResume(){
    }
}
