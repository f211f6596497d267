/*
 * Fakes the WeChat side for Robolectric. install puts a WeChat package into the shadow
 * PackageManager, whose metadata the SDK reads for the supported API level and the pay entry
 * class. nextRequest pops the next activity the app started and checks that it went to WeChat.
 * answer builds the reply intent through the SDK's own MMessageActV2, so the entry activity parses
 * it as it would a real one.
 */
package com.drameria.zhuzhu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the WeChat app, which these machines lack: takes the app's requests and sends answers. */
public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * Tests install this level for full support, and one level below it to reach the
     * unsupported-version path.
     */
    public static final int TIMELINE_API = 0x21020001;

    /** Installs WeChat, telling the SDK which API level it supports. */
    public static void install(int supportApi) {
        PackageInfo wx = new PackageInfo();
        wx.packageName = PACKAGE;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = PACKAGE;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The extras of the next request that reached WeChat, or null when none did. */
    public static Bundle nextRequest() {
        // Started activities are queued on the application's shadow, and this pops one, so each
        // call sees the next request exactly once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Fails the test if the app started something other than WeChat.
        assertEquals(PACKAGE, intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** Opens the app's entry activity with WeChat's answer, as WeChat does. */
    public static <T extends Activity> T answer(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send only makes Robolectric record the started activity; the recorded intent is then
        // popped and launched by hand below.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Puts WeChat's message token on the intent, as WeChat's own answers carry it.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return Robolectric.buildActivity(entry, intent).setup().get();
    }
}
