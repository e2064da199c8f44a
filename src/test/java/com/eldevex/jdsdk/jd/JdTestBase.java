/*
 * Helpers for the JD screen tests: register fills the register panel and submits it, text reads a
 * view's text, and toast compares with Robolectric's latest toast, which is null when none has
 * been shown.
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.widget.TextView;

import com.eldevex.jdsdk.SdkTestBase;

import org.robolectric.shadows.ShadowToast;

/** The register panel as a user fills it, and what the screens show. */
abstract class JdTestBase extends SdkTestBase {

    static void register(LoginDialog d, String name, String password, String again) {
        click(d, "jd_bt_login_quick");
        type(d, "jd_et_register_username", name);
        type(d, "jd_et_register_psd", password);
        type(d, "jd_et_register_psdresult", again);
        click(d, "jd_bt_register");
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }
}
