package com.drameria.zhuzhu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches FirstActivity as the launcher does,
 * plays the game's first calls and prints what reached the Unity stand-in. Run by the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Game.launch();
        MachineMgr.getInstance().getDeviceIds(true, true, true);
        System.out.println("channel: " + KwaiMgr.getInstance().GetChannel());
        System.out.println("device id: " + MachineMgr.getInstance().GetImeiOrMeid());
        MachineMgr.getInstance().checkAppInstalled(System.getProperty("url", "weixin://"));
        for (String message : Game.messages()) {
            System.out.println("game got: " + message);
        }
    }
}
