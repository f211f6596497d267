/*
 * Drives WXEntryActivity the way WeChat would, through WeChatApp.answer, and checks the JSON the
 * game receives for login and share answers. It also checks the intent that InstallApk builds.
 * Setup launches the app, installs a WeChat that supports timeline sharing and initialises
 * WXManager.
 */
package com.drameria.zhuzhu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drameria.zhuzhu.Game;
import com.drameria.zhuzhu.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Before
    public void launch() {
        Game.launch();
        WeChatApp.install(WeChatApp.TIMELINE_API);
        MainActivity.wxManager.init("wxappid", "secret", "1900000109", "https://example.com/notify", "merchantkey");
    }

    @Test
    public void loginAnswerGivesCodeOrFailure() {
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "code123";
        // The entry activity finishes right after handling an answer, whatever the outcome.
        assertTrue(WeChatApp.answer(WXEntryActivity.class, ok).isFinishing());
        SendAuth.Resp denied = new SendAuth.Resp();
        // A refused login, errCode -4, gives a bare wxLoginFailed that carries neither a code nor
        // an error.
        denied.errCode = -4;
        assertTrue(WeChatApp.answer(WXEntryActivity.class, denied).isFinishing());
        assertEquals(Arrays.asList("{\"cmd\":\"wxLogin\",\"code\":\"code123\"}", "{\"cmd\":\"wxLoginFailed\"}"),
                Game.messages());
    }

    @Test
    public void shareAnswerGivesOneWXShareWithItsCode() {
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.transaction = "tx1";
        assertTrue(WeChatApp.answer(WXEntryActivity.class, ok).isFinishing());
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = -2;
        // A share result passes errCode through as a JSON number, -2 for this cancel, together
        // with the request's transaction so the game can match the result to its share.
        cancelled.transaction = "tx2";
        WeChatApp.answer(WXEntryActivity.class, cancelled);
        assertEquals(Arrays.asList(
                "{\"cmd\":\"WXShare\",\"code\":0,\"transaction\":\"tx1\"}",
                "{\"cmd\":\"WXShare\",\"code\":-2,\"transaction\":\"tx2\"}"), Game.messages());
    }

    @Test
    public void installApkViewsApkThroughFileProvider() {
        // The activity is built directly, without an answer intent; InstallApk only needs it to
        // start the installer from.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        File apk = new File(entry.getFilesDir(), "update.apk");
        // The APK file is never created, because InstallApk only builds and starts the intent.
        entry.InstallApk(apk.getPath());
        Intent install = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A path under getFilesDir maps to the fileProvider authority with the "files" root, so
        // the manifest's FileProvider declaration must keep that authority and root.
        assertEquals("content://com.drameria.zhuzhu.fileProvider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
