/*
 * Shows a screen where the account name and password stored in preferences are prefilled, lets the
 * player add a phone number, and posts all three to the quick-register endpoint. onCreate reads
 * app metadata and saved preferences into fields, then initView finds the views and attaches the
 * two button listeners. The send button first validates the phone, then shows a 30-second progress
 * dialog and issues an asynchronous GET whose callback runs its UI steps through the shared
 * main-looper handler. A successful reply and the close button both save a capture of the window
 * to the gallery before finishing the activity.
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.DesUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.PhotoUtils;
import com.eldevex.jdsdk.utils.RegexUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRegisterPhone extends Activity {


    /**
     * Static and bound to the main looper, so the HTTP callback can post dialog and toast work
     * onto the UI thread; every instance of this screen shares it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private Button btSend;
    private Button btGotoGame;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etPhone;
    /**
     * These values are read once in onCreate and appended to the request URL without encoding.
     */
    private String access_token;
    private String game_id;
    private String package_id;
    private String username;
    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "jd_quickregisterphone")); //设置页面主布局的id
        game_id = ParameterUtils.getMetaData(this,"JDAppId");
        package_id = ParameterUtils.getMetaData(this,"JDChannelId");
        access_token = SPUtils.getInstance(this).getString("access_token");
        username = SPUtils.getInstance(this).getString("name");
        // The saved password sits encoded under "pwd" and is decoded through DesUtils with the
        // literal "gamePassWord" as its first argument before it is shown in the password field.
        password = DesUtils.decode("gamePassWord",SPUtils.getInstance(this).getString("pwd"));
        // Must follow setContentView, because findViewById resolves views from that layout, and
        // must follow the field loads above, because initView copies username and password into
        // the inputs.
        initView(this);
    }

    /**
     * Views are looked up by resource name through ResourceUtils, so the layout has to define
     * these exact id names or findViewById returns null and the setText calls below fail.
     */
    private void initView(Context context) {

        etUsername = findViewById(ResourceUtils.getId(context, "jd_bindphone_username"));
        etPassword = findViewById(ResourceUtils.getId(context, "jd_bindphone_password"));
        etPhone = findViewById(ResourceUtils.getId(context, "jd_bindphone_phone"));
        btSend = findViewById(ResourceUtils.getId(context, "jd_bt_send"));
        btGotoGame = findViewById(ResourceUtils.getId(context, "jd_bt_gotogame"));

        etUsername.setText(username);
        etPassword.setText(password);

        btSend.setOnClickListener(onSend);
        btGotoGame.setOnClickListener(onClose);
    }


    //截图后关闭界面
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The capture is taken before finish, while the decor view still shows the account
            // fields.
            screenshots();
            finish();

        }
    };

    //截图保存
    private void screenshots() {

        //获取当前屏幕截图
        View dView = getWindow().getDecorView();
        // Rendering the decor view produces an image of the whole activity window, including the
        // filled-in name and password.
        Bitmap bitmap = PhotoUtils.convertViewToBitmap(dView);
        PhotoUtils.saveImageToGallery(this, bitmap);
    }

    //提交手机号快速注册
    private View.OnClickListener onSend = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // matchingGetCodeEt returns true when the phone is invalid, so the request goes out
            // only when it returns false.
            if (!matchingGetCodeEt()) {

                // Only username and password pass through Uri.encode; the phone has already
                // matched RegexUtils.isPhone, and the token and ids are appended as stored.
                String url = "https://api.gamesdk.example/index.php?r=user/quickRegister" + "&username=" + Uri.encode(etUsername.getText().toString()) + "&password=" + Uri.encode(etPassword.getText().toString()) + "&phone=" + etPhone.getText().toString() + "&access_token=" + access_token + "&game_id=" + game_id + "&package_id=" + package_id;
                CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(QuickRegisterPhone.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        T.showShort(QuickRegisterPhone.this, "连接超时,请检查下网络!");
                    }
                });
                coolProgressBarDialog.show();

                HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code of 1 is treated as success; any other value takes the failure
                            // branch.
                            if (jsonObject.getInt("code") == 1) {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        screenshots();
                                        coolProgressBarDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                final String message = jsonObject.getString("message");
                                // The failure branch requires both "message" and
                                // result.binding_username; if either is absent, getString throws,
                                // the catch below only prints the trace, and nothing in this code
                                // dismisses the progress dialog.
                                final String binding_username = jsonObject.getJSONObject("result").getString("binding_username");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coolProgressBarDialog.dismiss();
                                        T.showShort(QuickRegisterPhone.this, message + "，账号为：" + binding_username);
                                    }
                                });
                            }
                            // Runs after either branch has posted its UI work, so the reply is
                            // logged in both cases.
                            LogUtils.logInfo(QuickRegisterPhone.class, "jsonObject：" + jsonObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Returns true for invalid input, after showing a toast: an empty phone gets its own message
     * first, and a non-empty phone that fails RegexUtils.isPhone gets the format message.
     */
    private boolean matchingGetCodeEt() {
        String phoneCode = etPhone.getText().toString();

        if (phoneCode.length() == 0) {
            T.showShort(QuickRegisterPhone.this, "请输入手机号！");
            return true;
        }

        if (!RegexUtils.isPhone(phoneCode)) {
            T.showShort(QuickRegisterPhone.this, "手机格式有误！");

            return true;
        }

        return false;
    }

}
