package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldevex.jdsdk.jd.LoginDialog;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.yyb.YybPay;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** A game's Activity with an AppCompat theme, the backend stand-in, and waits for the SDK's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static BackendStub backend;
    protected Activity game;
    protected final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    protected final SDKListener listener = answers::add;

    /** The stand-in starts inside the test, once Robolectric's TLS provider is in place (its https needs that). */
    @Before
    public void startGame() throws Exception {
        backend = BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        game.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        YSDKApi.logout();
        YybPay.isPay = false;
    }

    /** Every request went over TLS. */
    @After
    public void stopBackend() {
        backend.stop();
        assertTrue("plain http: " + backend.plain, backend.plain.isEmpty());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Index of the stand-in's last analytics event with that "what", or -1. */
    protected static int event(String what) {
        for (int i = backend.events.size() - 1; i >= 0; i--) {
            if (backend.events.get(i).contains("\"what\":\"" + what + "\"")) return i;
        }
        return -1;
    }

    /** Waits for the next answer to the listener and returns it. */
    protected JSONObject answer() {
        int n = answers.size();
        waitFor(() -> answers.size() > n);
        return answers.get(n);
    }

    /** JDSDK.init against the stand-in with the given toggle; returns init's answer, which comes once its settings are stored. */
    protected JSONObject init(String toggle) {
        backend.platformToggle = toggle;
        JDSDK.init(game, listener);
        JSONObject json = answer();
        answers.remove(json);
        return json;
    }

    /** An account made in the stand-in as if registered elsewhere. */
    protected static BackendStub.Account account(String name, String password, boolean certified, String phone) {
        BackendStub.Account a = new BackendStub.Account();
        a.password = password;
        a.certified = certified;
        a.phone = phone;
        backend.accounts.put(name, a);
        return a;
    }

    protected LoginDialog loginScreen() {
        JDSDK.Login(listener);
        return opened(LoginDialog.class);
    }

    protected static void login(LoginDialog d, String name, String password) {
        type(d, "jd_et_login_username", name);
        type(d, "jd_et_login_password", password);
        click(d, "jd_bt_login");
    }

    /** Logs a certified account with a bound phone in through the JD login screen; returns the listener's answer. */
    protected JSONObject jdLogin(String name) {
        account(name, "pass1234", true, "13800000000");
        init("jd");
        login(loginScreen(), name, "pass1234");
        return answer();
    }

    /** Waits for the screen that the SDK starts next and opens it, as Android would. */
    protected <T extends Activity> T opened(Class<T> screen) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <V extends android.view.View> V view(Activity screen, String id) {
        V v = screen.findViewById(ResourceUtils.getId(screen, id));
        assertNotNull(id, v);
        return v;
    }

    protected static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    protected static void click(Activity screen, String id) {
        view(screen, id).performClick();
    }
}
