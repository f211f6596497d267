/*
 * Pins KwaiMgr's choice of channel and the guard on its TurboAgent start-up, each after a normal
 * launch.
 */
package com.drameria.zhuzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class KwaiMgrTest {
    private KwaiMgr kwai;

    @Before
    public void launch() {
        Game.launch();
        kwai = KwaiMgr.getInstance();
    }

    @Test
    public void channelIsKwaiChannelElseManifestChannel() {
        // With kwai_channel empty, as after launch, GetChannel falls back to "official". A set
        // kwai_channel wins, and null falls back again.
        assertEquals("official", kwai.GetChannel());
        kwai.kwai_channel = "kwai_123";
        assertEquals("kwai_123", kwai.GetChannel());
        kwai.kwai_channel = null;
        assertEquals("official", kwai.GetChannel());
    }

    @Test
    public void turboAgentIsInitedOnlyWithAllKeys() throws Exception {
        // kuaishouInited is a private static flag, so it is reached by reflection and reset to
        // false, which keeps the test from depending on what ran before.
        Field inited = KwaiMgr.class.getDeclaredField("kuaishouInited");
        inited.setAccessible(true);
        inited.set(null, false);
        // JSON without "channel" and text that is not JSON must both leave the flag false without
        // throwing. Only appid, appname and channel together set it.
        kwai.InitTurboAgent("{\"appid\":\"1\",\"appname\":\"zhuzhu\"}");
        kwai.InitTurboAgent("not json");
        assertFalse((Boolean) inited.get(null));
        kwai.InitTurboAgent("{\"appid\":\"1\",\"appname\":\"zhuzhu\",\"channel\":\"c\"}");
        assertTrue((Boolean) inited.get(null));
        // TurboReport is only checked not to throw, with a cmd and without one.
        kwai.TurboReport("{\"cmd\":\"pay\"}");
        kwai.TurboReport("{}");
    }
}
