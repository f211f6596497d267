/*
 * Exercises MachineMgr after a full launch, with the OAID SDK stub refusing every certificate.
 * Results reach the game as JSON, so each test reads Game.messages as well as return values.
 */
package com.drameria.zhuzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MachineMgrTest {
    private MainActivity main;
    private MachineMgr machine;

    @Before
    public void launch() {
        main = Game.launch();
        machine = MachineMgr.getInstance();
    }

    @Test
    public void deviceIdsReportEmptyOaidWhenCertificateIsRefused() {
        // Here the certificate text comes back empty and InitCert refuses. getDeviceIds still
        // answers exactly once, with CallFromReflectBack, func "aaa" and no OAID field.
        assertEquals("", MachineMgr.loadPemFromAssetFile(main, "com.drameria.zhuzhu.cert.pem"));
        machine.getDeviceIds(true, true, true);
        assertEquals(Collections.singletonList("{\"cmd\":\"CallFromReflectBack\",\"func\":\"aaa\"}"), Game.messages());
    }

    @Test
    public void callFromReflectGivesZeroWhileCertificateIsRefused() {
        // While the SDK is refused, CallFromReflect returns 0 and sends the game nothing.
        assertEquals(0, machine.CallFromReflect());
        assertEquals(0, Game.messages().size());
    }

    @Test
    public void imeiOrMeidIsAFreshUuid() {
        // Each call makes a new random UUID after "uuid=", so the id differs between calls;
        // fromString throws if the suffix is not a UUID.
        String first = machine.GetImeiOrMeid();
        assertTrue(first.startsWith("uuid="));
        UUID.fromString(first.substring("uuid=".length()));
        assertNotEquals(first, machine.GetImeiOrMeid());
    }

    @Test
    public void checkAppInstalledReportsWhetherAnAppHandlesTheUrl() {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "com.example.handler.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("handled://open")), handler);
        machine.checkAppInstalled("handled://open");
        machine.checkAppInstalled("nobody://open");
        // ret is the string "1" or "0". Slashes in url come out as \/ because Android's org.json
        // escapes them.
        assertEquals(Arrays.asList(
                "{\"cmd\":\"checkAppInstalledResult\",\"url\":\"handled:\\/\\/open\",\"ret\":\"1\"}",
                "{\"cmd\":\"checkAppInstalledResult\",\"url\":\"nobody:\\/\\/open\",\"ret\":\"0\"}"),
                Game.messages());
    }

    @Test
    public void versionsComeFromTheManifest() {
        // Both values come from the package info of the test manifest: versionCode 1 and target
        // SDK 34.
        assertEquals(1, machine.getVersionCode());
        assertEquals(34, machine.getTargetSdkVersion());
    }
}
