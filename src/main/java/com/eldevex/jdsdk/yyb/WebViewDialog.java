/*
 * Activity that shows a payment page in a WebView and then asks the server whether the order was
 * paid. Callers set the static url, orderNo and sdkListener before starting it, because onCreate
 * loads url and the order check uses the other two. Tapping the complete text shows a 30-second
 * progress dialog and requests the check. The listener gets the parsed response marked "success"
 * for code "1" and "fail" otherwise. The dialog and activity then close on the main thread, and
 * YybPay.isPay is cleared. onDestroy also clears YybPay.isPay and tears down the WebView.
 */
package com.eldevex.jdsdk.yyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldevex.jdsdk.listener.PayListener;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.L;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Activity {
    private WebView webview;
    private TextView tvComplete;
    private String access_token;
    private String game_id;
    private String package_id;
    /**
     * Bound to the main looper, so the HttpUtils callback can close the dialog and finish the
     * activity from whatever thread it runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public static String url;
    public static String code;
    public static String name;
    public static String orderNo;
    /**
     * Static, so it must be set before the check runs; onComplete is called on it directly.
     */
    public static PayListener sdkListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "jd_paywebview_dialog"));
        game_id = ParameterUtils.getMetaData(this, "JDAppId");
        package_id = ParameterUtils.getMetaData(this, "JDChannelId");
        access_token = SPUtils.getInstance(this).getString("access_token");
        initView(url);
    }

    private void initView(String url) {
        webview = findViewById(ResourceUtils.getId(this, "wv_pay"));
        tvComplete = findViewById(ResourceUtils.getId(this, "tv_complete"));
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            /**
             * http(s)页面在当前webview中加载，其他scheme交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    return false;
                }

                // When no package named "com.tencent.mm" is installed, a toast is shown and false
                // is returned, so the WebView tries the weixin: URL itself instead of launching an
                // intent.
                if (url.startsWith("weixin:")) {// 微信scheme
                    if (!isWeixinAvailable(WebViewDialog.this)) {
                        T.showShort(WebViewDialog.this, "手机未安装微信");
                        return false;
                    }
                }

                // 其他自定义的scheme
                try {
                    // Any other scheme, and weixin: when the app is present, goes out as
                    // ACTION_VIEW. Failures to start it are swallowed, and the URL is still
                    // reported as handled.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        });
        webview.loadUrl(url);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built from the static orderNo, the cached access_token and the manifest ids read
                // in onCreate.
                String url = "https://api.sdkhost.example/index.php?r=order/check" +
                        "&order_no=" + orderNo +
                        "&access_token=" + access_token +
                        "&game_id=" + game_id +
                        "&package_id=" + package_id;

                //支付等待框
                final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(WebViewDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        T.showShort(WebViewDialog.this, "连接超时,请检查下网络!");
                    }
                });
                coolProgressBarDialog.show();

                HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        L.d("TAG", "payResult：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            // getString turns a numeric code into text, so both 1 and "1" match
                            // here. The "0" branch and the final branch behave the same: the
                            // message is "fail", the listener is called, and the screen closes.
                            if (code.equals("1")) {
                                jsonObject.put("message", "success");
                                // Called on the HttpUtils callback thread, before the UI work
                                // posted below runs.
                                sdkListener.onComplete(jsonObject);
                                // Dismiss and finish touch views and the activity, so they are
                                // posted to the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coolProgressBarDialog.dismiss();
                                        finish();
                                        YybPay.isPay = false;
                                    }
                                });
                            } else if (code.equals("0")) {
                                jsonObject.put("message", "fail");
                                sdkListener.onComplete(jsonObject);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coolProgressBarDialog.dismiss();
                                        finish();
                                        YybPay.isPay = false;
                                    }
                                });
                            }else {
                                jsonObject.put("message", "fail");
                                sdkListener.onComplete(jsonObject);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coolProgressBarDialog.dismiss();
                                        finish();
                                        YybPay.isPay = false;
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response that is not JSON or has no "code" only prints the stack
                            // trace. The listener is not called, and the progress dialog stays
                            // until its 30-second timeout.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The WebView is detached from its parent before destroy, so the view tree no longer
            // holds it.
            ViewParent viewParent = webview.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webview);
            }

            webview.destroy();
        }
        // a page left without "complete" ends this payment too
        YybPay.isPay = false;
        super.onDestroy();
    }

    /**
     * Scans every installed package for an exact name match; a null list gives false.
     */
    public static boolean isWeixinAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //处理返回键显示

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up event is reported as unhandled.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the default Activity handling; every other key-down is
        // reported as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
