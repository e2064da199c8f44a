/*
 * Robolectric tests of JDSDK.init against the BackendStub server: init fetches the game's
 * settings, stores them through SPUtils, sets login flags from the platform toggle, and answers
 * success or fail. They also check which analytics event init triggers, how a missing phone-state
 * permission or ReportAppKey changes that, and the application class.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.app.JDApplication;
import com.eldevex.jdsdk.jd.LoginDialog;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.yyb.YybAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class InitTest extends SdkTestBase {

    @Test
    public void initReportsInstallThenStartupAndStoresTheGameSettings() throws Exception {
        // A custom kf value shows that the stored setting comes from the backend's answer.
        backend.kf = "80099";
        JSONObject json = init("ysdk");
        assertEquals("success", json.getString("message"));
        assertEquals("80099", SPUtils.getInstance(game).getString("kf"));
        assertEquals(backend.download, SPUtils.getInstance(game).getString("download"));
        // The ysdk toggle clears YybAuth.isJDLogin and sets LoginDialog.isTheNew; the jd toggle
        // below flips both.
        assertFalse(YybAuth.isJDLogin);
        assertTrue(LoginDialog.isTheNew);
        waitFor(() -> event("install") >= 0);
        // The tracking stub is started with the sample app key.
        assertTrue(ShadowLog.getLogsForTag("TrackingIO-stub").get(0).msg.contains("sample_ry_appkey"));

        // A second init is reported as startup.
        init("jd");
        assertTrue(YybAuth.isJDLogin);
        assertFalse(LoginDialog.isTheNew);
        waitFor(() -> event("startup") >= 0);
    }

    @Test
    public void initBeforePhoneStateIsGrantedAsksForItAndReportsTheInstallOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("success", init("jd").getString("message"));
        // init asks for phone-state, and a denial leaves the install unreported.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(backend.events.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the next init reports install as the only event, not
        // startup.
        init("jd"); // the next start
        waitFor(() -> backend.events.size() == 1);
        assertEquals(0, event("install"));
    }

    @Test
    public void initAnswersFailWhenTheSettingsCannotBeHad() throws Exception {
        // With the backend down, the settings cannot be fetched, so init answers fail.
        backend.stop();
        JDSDK.init(game, listener);
        assertEquals("fail", answer().getString("message"));
    }

    @Test
    public void initWithoutReportAppKeyStillAnswers() throws Exception {
        // Removing ReportAppKey from the manifest metadata turns reporting and tracking off, yet
        // init still succeeds.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("ReportAppKey");
        assertEquals("success", init("jd").getString("message"));
        assertTrue(backend.events.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TrackingIO-stub").isEmpty());
    }

    @Test
    public void theApplicationClassIsJDApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JDApplication);
    }
}
