/*
 * Boots GameActivity in a Robolectric test against BackendStub and waits for a login screen to
 * appear. It grants the phone-state permission and builds the activity. Then, up to 200 times, it
 * runs the main looper and checks for a started Activity or a dialog of class YybLoginDialog. The
 * first one found ends the test with a printed line. If none turns up, the test fails and reports
 * the value stored under kf. The backend is stopped either way.
 */
package com.eldevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.eldevex.jdsdk.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendStub;

/**
 * The start: runs GameActivity under Robolectric (the SDK's manifest and JDApplication) against the backend
 * stand-in, and prints init's answer and the login screen that opens. `mvn test -Dtest=StartGame` (see README);
 * -Dtoggle=ysdk asks the stand-in for the YSDK login instead of the JD one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout so that SDK logs show in the test run.
        ShadowLog.stream = System.out;
        BackendStub backend = BackendStub.start();
        // The toggle system property sets the backend's platformToggle and defaults to jd.
        backend.platformToggle = System.getProperty("toggle", "jd");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granting READ_PHONE_STATE lets telephony lookups such as getDeviceId return instead
            // of throwing SecurityException.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // setup drives create, start, resume and visible, so JDSDK.init is called here.
            Robolectric.buildActivity(GameActivity.class).setup();
            // 200 rounds with a 50 ms sleep each give background work roughly 10 seconds, plus
            // looper time.
            for (int i = 0; i < 200; i++) {
                // idle runs every task queued on the main looper, delivering callbacks that other
                // threads posted there.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the Intent it returns, so each started Activity
                // is seen once.
                Intent next = shadowOf(app).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (next != null) {
                    // The started class is loaded by name and built with its Intent, so its own
                    // onCreate runs before the line is printed.
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                    System.out.println("Login screen opened: " + next.getComponent().getShortClassName());
                    return;
                }
                // Dialogs are matched by simple class name only.
                if (dialog != null && dialog.getClass().getSimpleName().equals("YybLoginDialog")) {
                    System.out.println("Login screen opened: YSDK QQ/WeChat dialog " + dialog.isShowing());
                    return;
                }
                // The pause lets worker threads, such as network calls to the backend, make
                // progress before the next idle.
                Thread.sleep(50);
            }
            throw new AssertionError("no login screen opened; kf stored: " + SPUtils.getInstance(app).getString("kf"));
        } finally {
            backend.stop();
        }
    }
}
