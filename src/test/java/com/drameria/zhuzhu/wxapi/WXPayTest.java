/*
 * Checks WeChat Pay from order to callback. tenpay posts a signed unifiedorder request over HTTPS
 * to WxPayServer, reads prepay_id from the reply and sends WeChat a PayReq signed with the
 * merchant key. sendPayWithSign forwards fields it is given, and WXPayEntryActivity turns WeChat's
 * pay answer into one WxpayCallback for the game. The JVM settings named in WxPayServer must be
 * present so that its host resolves to this machine and its certificate is trusted.
 */
package com.drameria.zhuzhu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drameria.zhuzhu.Game;
import com.drameria.zhuzhu.MainActivity;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import wxpay.WxPayServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {
    private WXManager wx;

    @Before
    public void launch() {
        Game.launch();
        WeChatApp.install(WeChatApp.TIMELINE_API);
        wx = MainActivity.wxManager;
    }

    private static PayReq nextPayReq() {
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.nextRequest());
        return req;
    }

    private void tenpayAgainst(String merchantKey) throws Exception {
        // Each call starts a fresh server on port 443, and finally always stops it so the next
        // call can bind the port again.
        HttpsServer server = WxPayServer.start(merchantKey);
        try {
            // tenpay works in the background and its reply lands in resultunifiedorder. The loop
            // polls for it up to 500 times, 20 ms apart (about 10 s), idling the main looper so
            // that work posted there runs.
            wx.tenpay("T20261216001", "600", "uuid-1", "六元礼包");
            for (int i = 0; i < 500 && wx.resultunifiedorder == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tenpayGetsPrepayIdAndSendsSignedPayReq() throws Exception {
        wx.init("wxappid", "secret", "1900000109", "https://example.com/notify", "merchantkey");
        tenpayAgainst("merchantkey");
        // result_code SUCCESS shows that the server accepted tenpay's MD5 sign under the same key.
        assertEquals("SUCCESS", wx.resultunifiedorder.get("result_code"));
        PayReq req = nextPayReq();
        assertEquals(wx.resultunifiedorder.get("prepay_id"), req.prepayId);
        assertEquals("wxappid", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // Rebuilds the PayReq sign: the six fields in alphabetical key order are joined as
        // key=value with &, then &key= and the merchant key are added, and the result is
        // MD5-hashed and written in uppercase hex. nonceStr and timeStamp are taken from req
        // because tenpay makes them fresh.
        String signed = "appid=wxappid&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + req.prepayId + "&timestamp=" + req.timeStamp + "&key=merchantkey";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(HexFormat.of().withUpperCase().formatHex(md5), req.sign);

        // Clearing the result makes the poll wait for the second call instead of seeing the first
        // reply.
        wx.resultunifiedorder = null;
        // With a different key on the server the sign check fails, so return_code is FAIL and no
        // PayReq reaches WeChat.
        tenpayAgainst("anotherkey");
        assertEquals("FAIL", wx.resultunifiedorder.get("return_code"));
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void sendPayWithSignSendsGivenFields() {
        wx.init("wxappid", "secret", "1900000109", "https://example.com/notify", "merchantkey");
        // The arguments go straight into the PayReq and appId comes from init; nothing is signed
        // or checked on the way.
        wx.sendPayWithSign("1900000109", "wx2016", "Sign=WXPay", "nonce", "1481000000", "SIGN");
        PayReq req = nextPayReq();
        assertEquals(Arrays.asList("wxappid", "1900000109", "wx2016", "Sign=WXPay", "nonce", "1481000000", "SIGN"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
    }

    @Test
    public void payAnswerGivesOneCallback() {
        PayResp paid = new PayResp();
        // A success carries transaction and openId, while a failure carries errStr instead.
        // errCode is a string in both, unlike the number in the share callback.
        paid.errCode = 0;
        paid.transaction = "tx9";
        paid.openId = "openid9";
        // WXPayEntryActivity finishes after each answer, like the other entry activity.
        assertTrue(WeChatApp.answer(WXPayEntryActivity.class, paid).isFinishing());
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        cancelled.errStr = "cancelled";
        WeChatApp.answer(WXPayEntryActivity.class, cancelled);
        assertEquals(Arrays.asList(
                "{\"cmd\":\"WxpayCallback\",\"errCode\":\"0\",\"transaction\":\"tx9\",\"openId\":\"openid9\"}",
                "{\"cmd\":\"WxpayCallback\",\"errCode\":\"-2\",\"errStr\":\"cancelled\"}"), Game.messages());
    }
}
