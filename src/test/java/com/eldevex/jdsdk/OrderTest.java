/*
 * Robolectric tests of JDSDK.order on both payment paths: a QQ-signed-in YSDK account pays through
 * the YSDK recharge, which the backend then confirms, and a JD account pays on a WebViewDialog
 * page whose complete button checks the order. YybPay.isPay marks an order in progress and is
 * cleared when the order ends.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.yyb.WebViewDialog;
import com.eldevex.jdsdk.yyb.YSDKCallBack;
import com.eldevex.jdsdk.yyb.YybPay;
import com.tencent.ysdk.module.pay.PayRet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class OrderTest extends SdkTestBase {
    /**
     * The six text fields an order needs; the first test blanks each in turn.
     */
    private static final String[] F = {"gem", "60 gems", "c1", "http://game.example/notify", "s1", "p1"};
    private YSDKCallBack payCallBack;

    private void order() {
        JDSDK.order(6, F[0], F[1], F[2], F[3], F[4], F[5], "ext", listener);
    }

    private void qqLogin() {
        init("ysdk");
        JDSDK.Login(listener);
        // Waiting for login_user_id makes sure the QQ account is stored before any order is
        // placed.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(game, "qq_login_button")).performClick();
        answer();
        waitFor(() -> SPUtils.getInstance(game).contains("login_user_id"));
        // YSDKCallBack's listener is static: each order's recharge callback (made by YybPay) replaces this null
        payCallBack = new YSDKCallBack(game, null);
    }

    /** An order paid through the YSDK recharge, which the stand-in answers unpaid; returns its order number. */
    private String ysdkOrder() throws Exception {
        order();
        JSONObject unpaid = answer();
        assertEquals("fail", unpaid.getString("message"));
        // result.order_no identifies the order for later markPaid or failDelivery calls.
        return unpaid.getJSONObject("result").getString("order_no");
    }

    /** YSDK reports the recharge paid; returns the answer given after the backend's confirmation. */
    private JSONObject paid() {
        PayRet ret = new PayRet();
        ret.payState = PayRet.PAYSTATE_PAYSUCC;
        payCallBack.OnPayNotify(ret);
        return answer();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static long starts() {
        // Each order that gets past the checks logs one setPaymentStart line, so this counts
        // orders actually started.
        return ShadowLog.getLogsForTag("TrackingIO-stub").stream().filter(l -> l.msg.startsWith("setPaymentStart")).count();
    }

    @Test
    public void anOrderWithAnEmptyFieldOrWhileOneIsInProgressIsDropped() throws Exception {
        init("ysdk");
        // An amount of 0 is dropped like an empty field, with no answer and no payment start.
        JDSDK.order(0, F[0], F[1], F[2], F[3], F[4], F[5], "ext", listener);
        for (int i = 0; i < F.length; i++) {
            String[] f = F.clone();
            f[i] = "";
            JDSDK.order(6, f[0], f[1], f[2], f[3], f[4], f[5], "ext", listener);
        }
        assertFalse(YybPay.isPay);
        assertEquals(0, starts());
        // The second order arrives while the first is in progress and is dropped, so starts is 1
        // and neither has answered yet.
        order();
        order();
        assertEquals(1, starts());
        assertTrue(answers.isEmpty());
        assertEquals(0, answer().getInt("code")); // refused: nobody is signed in
        assertFalse(YybPay.isPay);
    }

    @Test
    public void ysdkOrderIsRechargedThenConfirmedByTheBackend() throws Exception {
        qqLogin();
        backend.events.clear();
        String no = ysdkOrder();
        assertTrue(event("startpay") >= 0);
        // An amount of 6 becomes saveValue=60, and ysdkExt is the order number.
        assertTrue(ShadowLog.getLogsForTag("YSDK-stub").stream().anyMatch(l -> l.msg.equals(
                "recharge zoneId=1 saveValue=60 isCanChange=false ysdkExt=" + no)));
        backend.markPaid(no);
        JSONObject json = paid();
        assertEquals("success", json.getString("message"));
        assertEquals("1", json.getString("code"));
        waitFor(() -> event("payment") > event("startpay"));
        // jd_orderId is static, so setting it redirects the next pay notice to that order.
        YSDKCallBack.jd_orderId = "JD0"; // an order the backend does not know
        assertEquals("fail", paid().getString("message"));
    }

    @Test
    public void aPaidYsdkOrderTheBackendDidNotDeliverFailsAndIsRedeliveredAtTheNextLogin() throws Exception {
        qqLogin();
        String no = ysdkOrder();
        // Paid through YSDK but not marked paid in the backend, so confirmation fails, an alert
        // says "充值未到账" and the order number is saved for later delivery.
        assertEquals("fail", paid().getString("message"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("充值未到账"));
        assertEquals(no, SPUtils.getInstance(game).getString("yybJdOrderID"));

        String undelivered = ysdkOrder();
        // failDelivery makes the backend's delivery step fail, giving the "发货失败" alert.
        backend.failDelivery(undelivered);
        assertEquals("fail", paid().getString("message"));
        waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("发货失败"));

        // Once the backend has the order paid, the next Login answers success and removes
        // yybJdOrderID, showing the saved order was handled at sign-in.
        backend.markPaid(undelivered);
        JDSDK.Login(listener);
        assertEquals("success", answer().getString("message"));
        waitFor(() -> !SPUtils.getInstance(game).contains("yybJdOrderID"));
    }

    private WebViewDialog webPay() {
        order();
        return opened(WebViewDialog.class);
    }

    @Test
    public void jdAccountPaysOnTheWebPageAndCompleteChecksTheOrder() throws Exception {
        assertEquals("success", jdLogin("webpayer").getString("message"));

        WebViewDialog page = webPay();
        // The page loads the backend's pay page for this order number.
        assertTrue(WebViewDialog.url.endsWith("r=pay/page&order_no=" + WebViewDialog.orderNo));
        assertEquals(WebViewDialog.url, shadowOf((WebView) view(page, "wv_pay")).getLastLoadedUrl());
        click(page, "tv_complete");
        // Completing before payment answers fail and ends the order.
        assertEquals("fail", answer().getString("message"));
        waitFor(() -> !YybPay.isPay);

        page = webPay();
        backend.markPaid(WebViewDialog.orderNo);
        click(page, "tv_complete");
        assertEquals("success", answer().getString("message"));
        // A paid order answers success and is reported as payment after startpay.
        waitFor(() -> event("payment") > event("startpay"));

        webPay();
        Robolectric.buildActivity(WebViewDialog.class).setup().destroy(); // the page is left with the back key
        // Destroying the page also clears isPay.
        assertFalse(YybPay.isPay);
    }
}
