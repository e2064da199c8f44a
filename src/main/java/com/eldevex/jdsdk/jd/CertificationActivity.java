/*
 * Asks for a real name and an ID card number after login, sends them to the real-name
 * certification endpoint, then completes the login flow. The login reply arrives as a JSON string
 * in the loginJson intent extra. Its result object supplies is_new, username and the access token
 * used in the request. After a success code, is_new picks certificationLogin for 0 or
 * certificationRegister for 1. Each one hands the login JSON to LoginDialog.mLoginListener and
 * closes the screen. The back key does not close this screen.
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.RegexUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends Activity {

    private EditText etCertificationName, etCertificationCard;
    private Button btCertificationDetermine;

    /**
     * Raw login reply passed in by the caller; it is parsed again on every button press.
     */
    private String loginJson;
    private String game_id;
    private String package_id;
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(CertificationActivity.this,"jd_certification_activity"));
        loginJson = getIntent().getStringExtra("loginJson");
        game_id= ParameterUtils.getMetaData(this, "JDAppId");
        package_id= ParameterUtils.getMetaData(this, "JDChannelId");
        initView(CertificationActivity.this);
    }

    private void initView(Context context){
        etCertificationName = findViewById(ResourceUtils.getId(context,"jd_et_certification_name"));
        etCertificationCard = findViewById(ResourceUtils.getId(context,"jd_et_certification_card"));
        btCertificationDetermine = findViewById(ResourceUtils.getId(context,"jd_bt_certification_determine"));
        btCertificationDetermine.setOnClickListener(onCertification);
    }

    private View.OnClickListener onCertification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The three result fields are read before the inputs are checked. A login string
                // without result, is_new, username or access_token throws JSONException here, so
                // the press does nothing, not even a validation toast.
                final JSONObject json = new JSONObject(loginJson);
                final int is_new = json.getJSONObject("result").getInt("is_new");
                final String username = json.getJSONObject("result").getString("username");
                final String token = json.getJSONObject("result").getString("access_token");
                // The name is trimmed but the card number is not. A name of only spaces counts as
                // empty, while a card with a trailing space reaches RegexUtils.isCard as typed.
                final String name = etCertificationName.getText().toString().trim();
                final String card = etCertificationCard.getText().toString();
                if (!matchingCertificationEt(name,card)){
                    // Each value is URL-encoded as UTF-8. The platform always supports UTF-8, so
                    // the UnsupportedEncodingException catch below is needed only because the
                    // exception is checked.
                    String url ="https://api.gamesdk.example/index.php?r=user/realcertification&realname=" + URLEncoder.encode(name,"utf-8") + "&idnumber=" + URLEncoder.encode(card,"utf-8") + "&access_token=" +URLEncoder.encode(token,"utf-8");
                    // Limit of 30*1000L = 30 000 ms; when it passes, a toast asks the user to
                    // check the network.
                    final CoolProgressBarDialog coolProgressBarDialog =CoolProgressBarDialog.createProgressDialog(CertificationActivity.this, 30*1000L, new CoolProgressBarDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CoolProgressBarDialog dialog) {
                            T.showShort(CertificationActivity.this,"连接超时,请检查下网络!");
                        }
                    });
                    coolProgressBarDialog.show();
                    HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            LogUtils.logInfo(CertificationActivity.class,"url_result"+result);
                            try {
                                final JSONObject jsonResult = new JSONObject(result);
                                // Code 1 means certified. is_new was captured from the login JSON
                                // before the request, so the branch depends on the login reply,
                                // not on this one. A value other than 0 or 1 takes neither branch.
                                if (jsonResult.getInt("code")==1){
                                    if (is_new == 0){
                                        certificationLogin(coolProgressBarDialog,json,username);
                                    }else if (is_new ==1){
                                        certificationRegister(coolProgressBarDialog,json);
                                    }
                                }else{
                                    // A code other than 1 closes the dialog and shows the server's
                                    // message, keeping the screen open for corrected input.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            coolProgressBarDialog.dismiss();
                                            try {
                                                String message = jsonResult.getString("message");
                                                T.showShort(CertificationActivity.this,message);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 登录
     */
    private void certificationLogin(final CoolProgressBarDialog coolProgressBarDialog, final JSONObject json, final String username){
        // Posted through mHandler because it is reached from the HTTP callback. finish is
        // requested before LoginUtils.isBindPhone, which still receives this activity as its
        // context.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                coolProgressBarDialog.dismiss();
                LoginDialog.mLoginListener.onComplete(json);
                CertificationActivity.this.finish();
                LoginUtils.isBindPhone(CertificationActivity.this, username, game_id, package_id);
            }
        });

    }

    /**
     * 注册
     */
    private void certificationRegister(final CoolProgressBarDialog coolProgressBarDialog, final JSONObject json){

        // Same order as certificationLogin, but it also sets LoginDialog.isRegist to false before
        // finishing. It then calls LoginUtils.openSendPhone instead of the bind check.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                coolProgressBarDialog.dismiss();
                LoginDialog.mLoginListener.onComplete(json);
                LoginDialog.isRegist =false;
                CertificationActivity.this.finish();
                LoginUtils.openSendPhone(CertificationActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the framework's default handling; every other key returns
        // false, meaning unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false for every key, including back, so no key release here leads to closing the
        // screen.
        return false;
    }

    /**
     * Left empty so a back press cannot close this screen; it closes only through the two success
     * paths that call finish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns true at the first failing check, in the order name present, card present, card
     * format, each with its own toast. Example: a non-empty name with an empty card gives true and
     * the ID-number toast.
     */
    private boolean matchingCertificationEt(String name,String card) {
        boolean isError = false;
        if (name.length() == 0) {
            isError = true;
            T.showShort(CertificationActivity.this,"请输入姓名！");
        }else if (card.length() == 0){
            isError = true;
            T.showShort(CertificationActivity.this,"请输入身份证号！");
        }else  if (!RegexUtils.isCard(card)) {
            isError = true;
            T.showShort(CertificationActivity.this,"身份证格式有误！");
        }
        return isError;
    }
}
