/*
 * Tests WXManager's requests to WeChat and its file and XML helpers, with WeChatApp playing the
 * WeChat app. Setup launches the game, installs a WeChat that supports timeline sharing and calls
 * init with test credentials. Each test then calls a WXManager method and decodes the extras of
 * the intent WeChat received back into SDK request objects. Image inputs are real PNG files that
 * the JDK's ImageIO writes into the app's files directory.
 */
package com.drameria.zhuzhu.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drameria.zhuzhu.Game;
import com.drameria.zhuzhu.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WXManagerTest {
    private WXManager wx;

    @Before
    public void launch() {
        Game.launch();
        wx = MainActivity.wxManager;
        WeChatApp.install(WeChatApp.TIMELINE_API);
        wx.init("wxappid", "secret", "1900000109", "https://example.com/notify", "merchantkey");
    }

    private static File image(String name) throws Exception {
        File file = new File(MainActivity.sContext.getFilesDir(), name);
        // The PNG is 100 by 100 pixels and written by the JDK rather than Android, so the app must
        // decode it from the path. The tests check only that the byte arrays are non-empty, never
        // the pixels.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static SendMessageToWX.Req nextShare() {
        // Rebuilds the share request from the extras of the next intent sent to WeChat.
        return new SendMessageToWX.Req(WeChatApp.nextRequest());
    }

    @Test
    public void initRegistersTheAppWithWeChat() {
        // init broadcasts WeChat's register action with the app id in the message content. Index 0
        // assumes this is the first broadcast after launch.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertEquals("weixin://registerapp?appid=wxappid", register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void loginSendsAuthRequests() {
        wx.sendLogin();
        SendAuth.Req login = new SendAuth.Req(WeChatApp.nextRequest());
        // sendLogin and sendLoginAuth differ only in state, app_wechat versus login_state; both
        // ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", login.scope);
        assertEquals("app_wechat", login.state);
        wx.sendLoginAuth();
        SendAuth.Req auth = new SendAuth.Req(WeChatApp.nextRequest());
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("login_state", auth.state);
    }

    @Test
    public void sendWXShareSendsTextImageAndWebPage() throws Exception {
        String path = image("share.png").getPath();
        // Type 0 is a text share: desc becomes the text, and scene 0 picks the chat session.
        wx.sendWXShare("{\"type\":0,\"title\":\"t\",\"desc\":\"hello\",\"transaction\":\"tx0\",\"scene\":0}");
        SendMessageToWX.Req text = nextShare();
        assertEquals("tx0", text.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);

        // Type 1 is an image share: thumb is passed on as imagePath rather than read into bytes,
        // and scene 1 picks the timeline.
        wx.sendWXShare("{\"type\":1,\"title\":\"t1\",\"desc\":\"d1\",\"transaction\":\"tx1\",\"scene\":1,\"thumb\":\"" + path + "\"}");
        SendMessageToWX.Req img = nextShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, img.scene);
        assertEquals("t1", img.message.title);
        assertEquals(path, ((WXImageObject) img.message.mediaObject).imagePath);

        // Type 2 is a web page share: url becomes webpageUrl, and the thumb file is read and
        // encoded into thumbData, which must not be empty.
        wx.sendWXShare("{\"type\":2,\"title\":\"t2\",\"desc\":\"d2\",\"transaction\":\"tx2\",\"scene\":0,"
                + "\"url\":\"https://example.com/p\",\"thumb\":\"" + path + "\"}");
        SendMessageToWX.Req web = nextShare();
        assertEquals("tx2", web.transaction);
        assertEquals("d2", web.message.description);
        assertEquals("https://example.com/p", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertTrue(web.message.thumbData.length > 0);
    }

    private String toastOnShare(String path) throws Exception {
        // Shares to the timeline, "1", which is the scene the supported-version check applies to
        // in these tests.
        wx.sendShareToWX("1", "", "", "", path);
        // The toast arrives through the main looper from work off the test thread. The loop
        // therefore polls up to 100 times, 20 ms apart (about 2 s), idling the looper each time,
        // and then returns whatever toast exists.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sendShareToWXSendsImageWithThumb() throws Exception {
        String path = image("photo.png").getPath();
        // The file at path is read into imageData and also yields thumbData, and the transaction
        // starts with "img".
        wx.sendShareToWX("0", "", "", "", path);
        SendMessageToWX.Req session = nextShare();
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertTrue(session.transaction.startsWith("img"));
        assertTrue(((WXImageObject) session.message.mediaObject).imageData.length > 0);
        assertTrue(session.message.thumbData.length > 0);
        wx.sendShareToWX("1", "", "", "", path);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, nextShare().scene);

        // A path that does not exist sends nothing, and no exception reaches the test.
        wx.sendShareToWX("0", "", "", "", path + ".missing");
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void sendShareToWXToastsWhenWeChatIsMissingOrOld() throws Exception {
        String path = image("photo.png").getPath();
        // One level below TIMELINE_API gives the unsupported-version toast, and an uninstalled
        // WeChat gives the not-installed toast. Neither sends a request.
        WeChatApp.install(WeChatApp.TIMELINE_API - 1);
        assertEquals("不支持此版本微信", toastOnShare(path));
        // reset clears the first toast; otherwise the poll would return that old toast at once.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(WeChatApp.PACKAGE);
        assertEquals("未安装微信", toastOnShare(path));
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void saveImgToSDCardCopiesFromFilesDir() throws Exception {
        File source = image("save.png");
        // saveImgToSDCard needs mounted external storage and a file of that name in the files
        // directory. It copies the file byte for byte into PPDownload and returns the new path, or
        // "" when either condition fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String saved = WXManager.saveImgToSDCard("save.png");
        assertEquals(Environment.getExternalStorageDirectory() + "/PPDownload/save.png", saved);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(saved).toPath()));
        assertEquals("", WXManager.saveImgToSDCard("absent.png"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", WXManager.saveImgToSDCard("save.png"));
    }

    @Test
    public void decodeXmlMapsTheReplyElements() {
        Map<String, String> reply = wx.decodeXml(
                "<xml><return_code><![CDATA[SUCCESS]]></return_code><prepay_id>wx201</prepay_id></xml>");
        // Element names map to their text with CDATA stripped. The expected string fixes document
        // order, and XML that is not well formed gives null rather than an exception.
        assertEquals("{return_code=SUCCESS, prepay_id=wx201}", reply.toString());
        assertNull(wx.decodeXml("<xml><return_code>"));
    }
}
