/*
 * Serves as the shared harness of the test suites. launch must run first in each test so that
 * MainActivity's statics exist. messages depends on the stub UnityPlayer's log format, so changing
 * its tag or the "object.method: " prefix breaks every check that reads the game's messages.
 */
package com.drameria.zhuzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays the game's side in tests: launches the app as its launcher does and reads what the game got. */
public class Game {
    /** Launches FirstActivity, which must start MainActivity and finish, and that MainActivity. */
    public static MainActivity launch() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // getNextStartedActivity pops the recorded intent, so FirstActivity's start is read
        // exactly once here.
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // MainActivity is built from the very intent FirstActivity sent, so any extras on it reach
        // onCreate.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** The JSON messages that reached the Unity stand-in, in order. */
    public static List<String> messages() {
        String prefix = MainActivity.UNITY_OBJECT + "." + MainActivity.UNITY_METHOD + ": ";
        List<String> messages = new ArrayList<>();
        // Robolectric resets ShadowLog between tests, so only this test's messages appear. Each
        // one must start with the prefix, or the assert fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            assertEquals(prefix, item.msg.substring(0, prefix.length()));
            messages.add(item.msg.substring(prefix.length()));
        }
        return messages;
    }
}
