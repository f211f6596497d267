/*
 * Hosts the Unity game as its Android activity. On creation it publishes itself in the static
 * fields, creates the MachineMgr and KwaiMgr singletons, sets up the Kwai channel and makes the
 * WXManager. It then forwards pause and resume to KwaiMgr. CallToUnity is the way back into the
 * game: it sends a JSON string to one fixed GameObject and method.
 */
package com.drameria.zhuzhu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drameria.zhuzhu.wxapi.WXManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    // The app's WeChat AppID, registered with WeChat's open platform.
    public static String WEIXIN_APP_ID = "wx0000000000000000";
    // The game's GameObject and method that receive every JSON message.
    public static final String UNITY_OBJECT = "SDKManager";
    public static final String UNITY_METHOD = "CallFromAndroid";

    public static Activity sActivity;
    public static Context sContext;
    public static WXManager wxManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        sContext = this;
        MachineMgr.CreateMachineMgr(this);
        KwaiMgr.CreateKwaiMgr(this);
        // KwaiMgr.getInstance(), used here and in onPause and onResume, comes after CreateKwaiMgr.
        // After launch kwai_channel is "", as AppTest checks.
        KwaiMgr.getInstance().InitChannel();
        wxManager = new WXManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KwaiMgr.getInstance().onMainActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KwaiMgr.getInstance().onMainActivityResume();
    }

    /**
     * Hands json to Unity untouched, escaped quotes and non-ASCII text included, as AppTest
     * checks. Callers build the JSON themselves, and every message in the tests carries a "cmd"
     * naming it.
     */
    public static void CallToUnity(String json) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json);
    }
}
