/*
 * Robolectric tests of HodoTrack's analytics reports and HttpUtils' requests, run against the
 * BackendStub server and, for a cut reply, a local socket. Replies are handled on the main looper,
 * so each check waits for the backend to record an event and then idles the looper. Cases cover
 * install versus startup, once-only payment, retry limits, reports held for the phone-state
 * permission, exitSDK, and error callbacks.
 */
package com.alteto.reportsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.utils.HttpUtils;
import com.eldevex.jdsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class HodoTrackTest extends SdkTestBase {

    /** Waits until the stand-in has the report and the SDK has read its answer; returns the report. */
    private String sent(String what) throws InterruptedException {
        // The fixed 500 ms sleep gives the worker thread time to read the reply before idling runs
        // the code that handles it.
        waitFor(() -> event(what) >= 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return backend.events.get(event(what));
    }

    @Test
    public void reportsReachTheAnalyticsEndpoint() throws Exception {
        HodoTrack.exitSDK();
        HodoTrack.initReport(game, "key1");
        // The first init reports install, and with no package id that field is left out.
        assertFalse(sent("install").contains("packageId"));
        // A later init reports startup and carries package id "7".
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
        HodoTrack.loginReport(game); // answered after startpay's answer is read
        sent("startpay");
        // After startpay for order NO1, the first paymentReport returns true and reports
        // pay_status 1.
        assertTrue(HodoTrack.paymentReport(game, "6.0", "NO1", "gu1"));
        assertTrue(sent("payment").contains("\"pay_status\":\"1\""));
        int n = backend.events.size();
        // A repeat for the same order returns false, and the 200 ms wait confirms nothing more was
        // sent.
        assertFalse(HodoTrack.paymentReport(game, "6.0", "NO1", "gu1"));
        Thread.sleep(200);
        assertEquals(n, backend.events.size());
    }

    @Test
    public void aFailedInstallReportIsSentAgainAFewTimesOnly() throws Exception {
        backend.stop();
        HodoTrack.initReport(game, "key1");
        // With the backend stopped, each install attempt fails; tries counts attempts by their log
        // lines, and a count of 4 that is still 4 after another 300 ms means the first send plus
        // three retries.
        waitFor(() -> tries("install") == 4);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, tries("install"));
    }

    private static long tries(String what) {
        return ShadowLog.getLogsForTag("JDSDKLOG --> TAG").stream().filter(l -> l.msg.endsWith("当前的行为：" + what)).count();
    }

    @Test
    public void aReportThatWaitedForThePermissionIsTheOneSentOnceGranted() throws Exception {
        HodoTrack.initReport(game, "key1");
        sent("install");
        // With phone-state denied, the login report is held instead of sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HodoTrack.loginReport(game);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The granted result releases the held login; event("startup") staying -1 shows it is not
        // replaced by a startup report.
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_GRANTED});
        sent("login");
        assertEquals(-1, event("startup"));
        HodoTrack.onRequestPermissionsResult(game, new int[0]); // an interrupted request
    }

    @Test
    public void deniedPermissionAndExitStopReporting() {
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        HodoTrack.initReport(game, "key1");
        // exitSDK drops the app key set by initReport, so loginReport throws
        // IllegalArgumentException.
        HodoTrack.exitSDK();
        try {
            HodoTrack.loginReport(game);
            throw new AssertionError("reported without an app key");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static JSONObject json(String url) {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        // Answers arrive on the main looper, which waitFor idles until the reference is set.
        HttpUtils.requestJson(RuntimeEnvironment.getApplication(), url, null, json::set);
        waitFor(() -> json.get() != null);
        return json.get();
    }

    private static String text(int method, String url, Map<String, String> params) {
        AtomicReference<String> text = new AtomicReference<>();
        HttpUtils.requestString(RuntimeEnvironment.getApplication(), method, url, params, text::set);
        waitFor(() -> text.get() != null);
        return text.get();
    }

    @Test
    public void requestsAnswerOnTheMainThreadAndEveryErrorReachesTheCallback() throws Exception {
        // Without params, jdtrack.php names what is missing; an unknown path answers not found.
        assertEquals("missing app_key or what", json("https://report.example/jdtrack.php").getString("message"));
        assertEquals("not found", json("https://report.example/gone").getString("message"));
        // Nothing answers on port 9, so the refusal arrives as JSON with code 0 and
        // NoConnctionError in its message.
        JSONObject refused = json("https://report.example:9/");
        assertEquals(0, refused.getInt("code"));
        assertTrue(refused.getString("message").contains("NoConnctionError"));
        assertTrue(text(Request.Method.GET, "https://report.example:9/", null).contains("NoConnctionError"));

        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                for (int i = 0; i < 2; i++) { // the request and its one retry
                    try (Socket s = server.accept()) {
                        // Reads the request headers through the blank line before replying.
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!request.readLine().isEmpty()) ;
                        // The chunk header promises 0x10 = 16 bytes, but only 7 follow before the
                        // socket closes, so the body ends early.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n{\"code\"".getBytes());
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            String cut = text(Request.Method.GET, "http://localhost:" + server.getLocalPort() + "/", null);
            // Both tries fail, and the callback receives an error text ending in .HodoError.
            assertTrue(cut, cut.endsWith(".HodoError"));
        }
    }

    @Test
    public void aPostSendsItsParams() {
        String params = "{\"app_key\":\"key1\",\"what\":\"posted\"}";
        assertTrue(text(Request.Method.POST, "https://report.example/jdtrack.php", Collections.singletonMap("params", params)).contains("success"));
        // The backend records the posted params value verbatim as its first event.
        assertEquals(params, backend.events.get(0));
    }
}
