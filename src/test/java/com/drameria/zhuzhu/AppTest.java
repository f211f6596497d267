/*
 * Checks the app's start through Game.launch. The launched MainActivity is the one the static
 * fields hold, the helpers and WXManager exist, and the Kwai channel is empty. A JSON string then
 * reaches the game unchanged.
 */
package com.drameria.zhuzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launchStartsMainActivityAndFinishes() {
        MainActivity main = Game.launch();
        assertSame(main, MainActivity.sActivity);
        assertSame(main, MainActivity.sContext);
        assertNotNull(MachineMgr.getInstance());
        assertEquals("", KwaiMgr.getInstance().kwai_channel);
        assertNotNull(MainActivity.wxManager);
    }

    @Test
    public void callToUnityHandsJsonUnchanged() {
        Game.launch();
        // The escaped quotes and Chinese text show that nothing is re-encoded on the way to Unity.
        String json = "{\"cmd\":\"ping\",\"text\":\"你好 \\\"x\\\"\"}";
        MainActivity.CallToUnity(json);
        assertEquals(Collections.singletonList(json), Game.messages());
    }
}
