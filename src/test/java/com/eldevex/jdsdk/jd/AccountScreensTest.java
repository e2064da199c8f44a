package com.eldevex.jdsdk.jd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

public class AccountScreensTest extends JdTestBase {
    /**
     * An 18-character identity number; the certification test also submits it without its last
     * digit, 17 characters, and expects the format toast.
     */
    private static final String CARD = "110101199003077777";

    @Test
    public void oneKeyRegisterLogsInAndAfterCertificationOffersTheQuickPhoneBind() throws Exception {
        init("jd");
        init("jd"); // not a fresh install: the plain quick phone-bind screen
        LoginDialog login = loginScreen();
        // Switches the dialog to its register panel, then uses the one-key button there, which
        // needs no typed name or password.
        click(login, "jd_bt_login_quick");
        click(login, "jd_bt_akey_register");
        certify(opened(CertificationActivity.class), CARD);
        // The login answer arrives only after certification is submitted, and the quick phone-bind
        // screen is started after it.
        assertEquals("success", answer().getString("message"));
        QuickRegisterPhone quick = opened(QuickRegisterPhone.class);
        // The generated name and password are read from the screen and matched against the
        // backend's record, which must also be certified by now.
        String name = text(quick, "jd_bindphone_username");
        assertTrue(backend.accounts.get(name).certified);
        assertEquals(backend.accounts.get(name).password, text(quick, "jd_bindphone_password"));
    }

    @Test
    public void certificationChecksTheCardThenCompletesTheLogin() throws Exception {
        // Uncertified and without a phone, so login has to pass through certification first and
        // phone binding after it.
        account("cert8a", "pass8a", false, "");
        init("jd");
        login(loginScreen(), "cert8a", "pass8a");
        opened(CertificationActivity.class);
        login(loginScreen(), "cert8a", "pass8a"); // is_new 0 now
        CertificationActivity cert = opened(CertificationActivity.class);
        certify(cert, "11010119900307777");
        // A rejected card toasts right away and leaves the screen open, so the same activity takes
        // the second try.
        assertTrue(toast("身份证格式有误！"));
        certify(cert, CARD);
        assertEquals("success", answer().getString("message"));
        // Success answers the listener, finishes the screen and, because the account has no phone
        // yet, starts the bind-phone screen.
        assertTrue(cert.isFinishing());
        assertTrue(backend.accounts.get("cert8a").certified);
        opened(BandPhoneActivity.class);
    }

    @Test
    public void bindPhoneLaterClosesNowBindsTheFreePhone() throws Exception {
        // bind9b already owns the phone that bind9a tries first, so the backend must refuse that
        // number.
        account("bind9a", "pass9a", true, "");
        account("bind9b", "pass9b", true, "13900000009");
        init("jd");
        login(loginScreen(), "bind9a", "pass9a");
        assertEquals("success", answer().getString("message"));
        BandPhoneActivity bind = opened(BandPhoneActivity.class);
        click(bind, "jd_bt_laterbind");
        assertTrue(bind.isFinishing());

        // Built directly rather than through opened(), so no started intent is needed for this
        // second bind screen.
        BandPhoneActivity now = Robolectric.buildActivity(BandPhoneActivity.class).setup().get();
        click(now, "jd_bt_immediatelybind");
        // Binding now reveals the bind panel and swaps the title for the code title string.
        assertEquals(View.VISIBLE, view(now, "ll_bind").getVisibility());
        assertEquals(now.getString(ResourceUtils.getStringId(now, "jd_tv_bindphonecode_title")), text(now, "jd_tv_bindphone_title"));
        type(now, "jd_et_bindphone_phonenum", "13900000009");
        click(now, "jd_bt_bindphone_determine");
        // The refusal comes from the server, so the toast is waited for instead of checked at
        // once.
        waitFor(() -> toast("该手机号已绑定其他账号"));
        type(now, "jd_et_bindphone_phonenum", "13900000019");
        click(now, "jd_bt_bindphone_determine");
        // A free number finishes the screen, toasts success and is stored on bind9a in the
        // backend.
        waitFor(now::isFinishing);
        assertTrue(toast("绑定成功"));
        assertEquals("13900000019", backend.accounts.get("bind9a").phone);
    }

    @Test
    public void quickPhoneBindScreensShowTheAccountBindThePhoneAndSaveAPicture() throws Exception {
        // Certified and with a phone, so the login answers success and the quick screens can be
        // built directly on the stored login.
        account("quick10", "pass10", true, "13700000010");
        init("jd");
        login(loginScreen(), "quick10", "pass10");
        assertEquals("success", answer().getString("message"));
        QuickRegisterPhone quick = Robolectric.buildActivity(QuickRegisterPhone.class).setup().get();
        assertEquals("quick10", text(quick, "jd_bindphone_username"));
        assertEquals("pass10", text(quick, "jd_bindphone_password"));
        type(quick, "jd_bindphone_phone", "13700000110");
        click(quick, "jd_bt_send");
        waitFor(quick::isFinishing);
        assertEquals("13700000110", backend.accounts.get("quick10").phone);
        // Each of the three quick-screen exits in this test adds one saved picture, so the count
        // goes 1, 2, 3.
        assertEquals(1, pictures());

        // The pause, stop, restart cycle makes the screen redraw, and the assertions below check
        // that the QR bitmap shown afterwards is still readable and not recycled.
        QBQuickRegisterPhone qb = Robolectric.buildActivity(QBQuickRegisterPhone.class).setup().pause().stop().restart().start().resume().get();
        assertEquals("pass10", text(qb, "jd_qb_bindphone_password"));
        // The QR code must decode to the backend's download link.
        assertEquals(backend.download, qrText(view(qb, "jd_iv_qb")));
        assertFalse(((BitmapDrawable) ((ImageView) view(qb, "jd_iv_qb")).getDrawable()).getBitmap().isRecycled());
        type(qb, "jd_qb_bindphone_phone", "13700000210");
        click(qb, "jd_qb_bt_send");
        waitFor(qb::isFinishing);
        assertEquals("13700000210", backend.accounts.get("quick10").phone);
        assertEquals(2, pictures());

        // With the stored download value emptied, the QR block is hidden entirely.
        SPUtils.getInstance(game).put("download", "");
        qb = Robolectric.buildActivity(QBQuickRegisterPhone.class).setup().get();
        assertEquals(View.GONE, view(qb, "jd_rl_qb").getVisibility());
        // Going to the game closes the screen and still saves a picture, the third.
        click(qb, "jd_qb_bt_gotogame");
        assertTrue(qb.isFinishing());
        assertEquals(3, pictures());
    }

    @Test
    public void aFreshRegistrationIsReportedAsRegisterALaterLoginAsLogin() {
        init("jd");
        LoginDialog login = loginScreen();
        // Cleared after the dialog is up, so only events from the registration onward are
        // searched.
        backend.events.clear();
        register(login, "report1", "pass11", "pass11");
        opened(CertificationActivity.class);
        // A fresh name must be reported as register and never as login; the second half checks the
        // reverse for a later login.
        waitFor(() -> event("register") >= 0);
        assertFalse(event("login") >= 0);

        backend.events.clear();
        login(loginScreen(), "report1", "pass11");
        opened(CertificationActivity.class);
        waitFor(() -> event("login") >= 0);
        assertFalse(event("register") >= 0);
    }

    /**
     * Fills a fixed name and the given card, then submits.
     */
    private static void certify(CertificationActivity cert, String card) {
        type(cert, "jd_et_certification_name", "张三");
        type(cert, "jd_et_certification_card", card);
        click(cert, "jd_bt_certification_determine");
    }

    /**
     * Counts regular files in the Pictures folder and all its subfolders; Files.walk throws
     * NoSuchFileException if the folder does not exist yet, and the try block closes the stream.
     */
    private static long pictures() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    /**
     * Reads the ImageView's bitmap into an ARGB array, w times h ints, and decodes it with ZXing;
     * decode throws when no QR code is found, which fails the test.
     */
    private static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i]; // clear = white
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
