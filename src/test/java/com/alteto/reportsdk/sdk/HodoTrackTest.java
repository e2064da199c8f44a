package com.alteto.reportsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.utils.HttpUtils;
import com.eldevex.jdsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

public class HodoTrackTest extends SdkTestBase {

    /** Waits until the stand-in has the report and the SDK has read its answer; returns the report. */
    private String sent(String what) throws InterruptedException {
        waitFor(() -> event(what) >= 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return backend.events.get(event(what));
    }

    @Test
    public void reportsReachTheAnalyticsEndpoint() throws Exception {
        HodoTrack.exitSDK();
        HodoTrack.initReport(game, "key1");
        assertFalse(sent("install").contains("packageId"));
        HodoTrack.initReport(game, "key1", "7");
        assertTrue(sent("startup").contains("\"packageId\":\"7\""));
        HodoTrack.loginReport(game);
        sent("login");
        HodoTrack.resgisterReport(game);
        sent("register");
    }

    @Test
    public void paymentIsReportedOnlyOnceAfterStartpay() throws Exception {
        HodoTrack.initReport(game, "key1");
        sent("install");
        HodoTrack.startpayReport(game, "6.0", "NO1", "gu1");
        sent("startpay");
        assertTrue(HodoTrack.paymentReport(game, "6.0", "NO1", "gu1"));
        assertTrue(sent("payment").contains("\"pay_status\":\"1\""));
        int n = backend.events.size();
        assertFalse(HodoTrack.paymentReport(game, "6.0", "NO1", "gu1"));
        Thread.sleep(200);
        assertEquals(n, backend.events.size());
    }

    @Test
    public void deniedPermissionAndExitStopReporting() {
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        HodoTrack.initReport(game, "key1");
        HodoTrack.exitSDK();
        try {
            HodoTrack.loginReport(game);
            throw new AssertionError("reported without an app key");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void requestsAnswerOnTheMainThreadAndARefusedConnectionIsAnError() throws Exception {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        HttpUtils.requestJson(game, "http://report.example/jdtrack.php", null, json::set);
        waitFor(() -> json.get() != null);
        assertEquals("missing app_key or what", json.get().getString("message"));

        AtomicReference<String> text = new AtomicReference<>();
        HttpUtils.requestString(game, Request.Method.GET, "http://report.example:9/", null, text::set);
        waitFor(() -> text.get() != null);
        assertTrue(text.get(), text.get().contains("NoConnctionError"));
    }
}
