package com.eldevex.jdsdk.jd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class LoginDialogTest extends JdTestBase {

    @Test
    public void loginByNameAndPasswordAnswersThenAsksToBindAPhone() throws Exception {
        // The '+' makes the password one that form or URL encoding could alter; a success answer
        // shows it arrived unchanged.
        account("login2a", "pass+2a", true, "");
        init("jd");
        login(loginScreen(), "login2a", "pass+2a");
        JSONObject json = answer();
        assertEquals("success", json.getString("message"));
        assertEquals("login2a", json.getJSONObject("result").getString("username"));
        // Certified but without a phone, so the bind-phone screen follows the success answer.
        opened(BandPhoneActivity.class);
    }

    @Test
    public void wrongPasswordFailsUncertifiedGoesToCertificationBoundPhoneIsNotAsked() throws Exception {
        account("login2b", "pass2b", true, "13800000002");
        account("login2c", "pass2c", false, "");
        init("jd");
        LoginDialog login = loginScreen();
        // A wrong password answers fail, toasts and keeps the dialog open for another try.
        login(login, "login2b", "wrong2b");
        assertEquals("fail", answer().getString("message"));
        assertTrue(toast("用户名或密码错误"));
        assertFalse(login.isFinishing());

        // Had this success started a bind screen, opened(LoginDialog) on the next line would meet
        // it first and fail, so a bound phone is shown not to be asked.
        login(login, "login2b", "pass2b");
        assertEquals("success", answer().getString("message"));
        login(loginScreen(), "login2c", "pass2c");
        opened(CertificationActivity.class);
        // Once certification is open nothing else is queued, and only two answers exist, login2b's
        // fail and success; the uncertified login2c has not answered yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(2, answers.size());
    }

    @Test
    public void loginButtonNeedsBothFieldsAndTheNextDialogHoldsTheStoredAccount() throws Exception {
        account("login2d", "pass2d", true, "13800000012");
        init("jd");
        LoginDialog login = loginScreen();
        // The button enables only once both fields hold text, and clearing the name disables it
        // again.
        Button button = view(login, "jd_bt_login");
        assertFalse(button.isEnabled());
        type(login, "jd_et_login_username", "login2d");
        assertFalse(button.isEnabled());
        type(login, "jd_et_login_password", "pass2d");
        assertTrue(button.isEnabled());
        type(login, "jd_et_login_username", "");
        assertFalse(button.isEnabled());

        login(login, "login2d", "pass2d");
        assertEquals("success", answer().getString("message"));
        // A new dialog comes prefilled with the last successful account, its button already
        // enabled.
        login = loginScreen();
        assertEquals("login2d", text(login, "jd_et_login_username"));
        assertEquals("pass2d", text(login, "jd_et_login_password"));
        assertTrue(view(login, "jd_bt_login").isEnabled());
    }

    @Test
    public void registerByNameAndPasswordThenLogsIn() throws Exception {
        init("jd");
        LoginDialog login = loginScreen();
        register(login, "regist3a", "pass3a", "pass3a");
        // The register panel stays shown after submitting while certification opens.
        assertEquals(View.VISIBLE, view(login, "jd_regist").getVisibility());
        CertificationActivity cert = opened(CertificationActivity.class);
        assertEquals("pass3a", backend.accounts.get("regist3a").password);
        // The certification screen receives the login JSON in its loginJson extra, naming the new
        // account.
        assertTrue(cert.getIntent().getStringExtra("loginJson").contains("\"username\":\"regist3a\""));
        // A different password fails, so the stored password is the one typed at registration.
        login(loginScreen(), "regist3a", "other3a");
        assertEquals("fail", answer().getString("message"));
    }

    @Test
    public void registerChecksEachInputAndATakenName() {
        account("taken3b", "pass3b", false, "");
        init("jd");
        LoginDialog login = loginScreen();
        // Each row: name, password, confirmation, expected toast. 'abc3b' has 5 characters,
        // 'abcdefghijklmn3b' has 16 and the long password has 31. That row also has a wrong
        // confirmation but expects the length toast, so length is checked before matching.
        String[][] cases = {
                {"", "pass3b", "pass3b", "请输入账号！"},
                {"abc3b", "pass3b", "pass3b", "账号不能小于6位！"},
                {"abcdefghijklmn3b", "pass3b", "pass3b", "账号不能大于15位！"},
                {"name3b", "", "", "请输入密码！"},
                {"name3b", "p3b", "p3b", "密码不能小于6位！"},
                {"name3b", "p123456789012345678901234567890", "x", "密码不能大于30位！"},
                {"name3b", "pass3b", "", "请输入确认密码！"},
                {"name3b", "pass3b", "pass3c", "密码和确认密码不相同！"},
                {"name3b", "name3b", "name3b", "账号和密码不能相同！"},
                {"name_3b", "pass3b", "pass3b", "账号只能输入字母和数字！"},
                {"name3b", "pass_3b", "pass_3b", "密码只能输入字母和数字！"}};
        for (String[] c : cases) {
            register(login, c[0], c[1], c[2]);
            // The message names the failing row by its name and password.
            assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // The taken name is refused by the server, so the toast is awaited, and the existing
        // account keeps its password.
        register(login, "taken3b", "pass3c", "pass3c");
        waitFor(() -> toast("用户名已存在"));
        assertEquals("pass3b", backend.accounts.get("taken3b").password);
    }

    @Test
    public void findPasswordWithTheCodeSentToTheBoundPhone() {
        BackendStub.Account a = account("find5a", "pass5a", true, "13600000005");
        init("jd");
        LoginDialog login = loginScreen();
        // The name is typed before Forget, since recovery checks the phone against that account.
        type(login, "jd_et_login_username", "find5a");
        click(login, "jd_tv_login_forget");
        assertEquals(View.VISIBLE, view(login, "jd_findpwd").getVisibility());
        type(login, "jd_et_findpwd_phone", "13600000005");
        Button code = view(login, "jd_bt_findpwd_code");
        code.performClick();
        // After sending, the code button disables and counts down as digits followed by 's'.
        waitFor(() -> !code.isEnabled());
        assertTrue(code.getText().toString().matches("\\d+s"));

        type(login, "jd_et_findpwd_code", backend.codes.get("13600000005"));
        click(login, "jd_bt_find");
        // Success returns to the login panel and the backend password is no longer the old one.
        waitFor(() -> view(login, "jd_login").getVisibility() == View.VISIBLE);
        assertFalse(a.password.equals("pass5a"));
    }

    @Test
    public void findPasswordChecksThePhoneAndShowsTheServerRefusals() {
        account("find5b", "pass5b", true, "13600000015");
        init("jd");
        LoginDialog login = loginScreen();
        type(login, "jd_et_login_username", "find5b");
        click(login, "jd_tv_login_forget");
        // An empty phone stops the code request and a 10-digit phone stops the submit; both toast
        // on the click itself.
        click(login, "jd_bt_findpwd_code");
        assertTrue(toast("请输入手机号！"));
        type(login, "jd_et_findpwd_phone", "1360000001");
        click(login, "jd_bt_find");
        assertTrue(toast("手机格式有误！"));

        type(login, "jd_et_findpwd_phone", "13600000016");
        click(login, "jd_bt_findpwd_code");
        // A phone other than the account's is refused by the server.
        waitFor(() -> toast("手机号与账号不匹配"));
        type(login, "jd_et_findpwd_phone", "13600000015");
        click(login, "jd_bt_find");
        // An empty code is caught locally; a wrong code is refused by the server and the password
        // stays as it was.
        assertTrue(toast("请输入验证码"));
        type(login, "jd_et_findpwd_code", "000000");
        click(login, "jd_bt_find");
        waitFor(() -> toast("验证码错误"));
        assertEquals("pass5b", backend.accounts.get("find5b").password);
    }

    @Test
    public void customerServiceShowsAndCopiesTheQQCallsTheServiceAndShowsTheVersion() {
        init("jd");
        LoginDialog login = loginScreen();
        click(login, "jd_tv_customerservice");
        assertEquals(View.VISIBLE, view(login, "jd_servie").getVisibility());
        // The QQ field shows the backend's kf value, and clicking it copies that value to the
        // clipboard.
        assertEquals(backend.kf, text(login, "jd_tv_qq"));
        assertTrue(text(login, "jd_version_number").contains("1.0.0"));
        click(login, "jd_tv_qq");
        ClipboardManager clipboard = login.getSystemService(ClipboardManager.class);
        assertEquals(backend.kf, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without CALL_PHONE the first click only asks for it; once granted, a second click starts
        // ACTION_CALL to the number shown.
        click(login, "jd_tv_service_telphone");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(login, "jd_tv_service_telphone");
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(login, "jd_tv_service_telphone"), call.getDataString());
    }

    @Test
    public void storedUsersDropDownFromTheUsernameFieldEnd() {
        backend.accounts.clear(); // no name registered from this device yet
        init("jd");
        LoginDialog login = loginScreen();
        // A touch at the field's left edge does nothing, while one at its right end with no stored
        // users toasts.
        touch(login, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(login, true);
        assertTrue(toast("暂时没有用户，请前往注册！"));
        register(login, "drop7a", "pass7a", "pass7a");
        opened(CertificationActivity.class);

        // After a registration from this device the drop-down lists the name; picking it fills the
        // field and closes the popup.
        init("jd");
        login = loginScreen();
        touch(login, true);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals("drop7a", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("drop7a", text(login, "jd_et_login_username"));
        assertFalse(popup.isShowing());
    }

    /**
     * Idles the looper first so pending layout runs and getWidth is set, then sends a lone
     * ACTION_UP at y=1 and x=0 or the last pixel, width minus one.
     */
    private static void touch(LoginDialog login, boolean onDropDown) {
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = view(login, "jd_et_login_username");
        float x = onDropDown ? name.getWidth() - 1 : 0;
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }
}
