/*
 * Shows a prompt that offers to bind a phone number to the current account. On request it swaps to
 * an input panel that sends the number to the binding endpoint. onCreate reads the game and
 * channel ids and the stored access token, and setBind later places all three in the request URL.
 * initView wires only the first panel, and bindphoneinitView wires the input panel once
 * openBindPhone has made it visible. onBind checks the input with matchingGetCodeEt before setBind
 * starts the async request, whose callback posts its UI work to the main-thread handler.
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.RegexUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhoneActivity extends Activity{
    private TextView tvClose;
    private Button btNotBind,btBindPhone;
    private View ll_sweet,ll_bind;
    private TextView tvBindphoneTitle;
    private EditText etPhone;
    private Button btBindPhoneOK;
    /**
     * Filled in onCreate and sent unchanged as query parameters by setBind.
     */
    private String game_id;
    private String package_id;
    private String access_token;
    /**
     * Shared by every instance and bound to the main looper, so the HTTP callback can dismiss the
     * dialog, show toasts and finish the activity on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by resource name at runtime through ResourceUtils,
        // not through generated R constants.
        setContentView(ResourceUtils.getLayoutId(BandPhoneActivity.this,"jd_bindphone_dialog"));
        game_id= ParameterUtils.getMetaData(this, "JDAppId");
        package_id= ParameterUtils.getMetaData(this, "JDChannelId");
        access_token = SPUtils.getInstance(this).getString("access_token");
        initView(BandPhoneActivity.this);
    }

    /**
     * Only the first panel's buttons get listeners here; the close label gets its listener later,
     * in bindphoneinitView.
     */
    private void initView(Context context){
        ll_sweet = findViewById(ResourceUtils.getId(context, "ll_sweet"));
        ll_bind = findViewById(ResourceUtils.getId(context, "ll_bind"));
        tvBindphoneTitle = findViewById(ResourceUtils.getId(context,"jd_tv_bindphone_title"));
        btNotBind = findViewById(ResourceUtils.getId(context,"jd_bt_laterbind"));
        btBindPhone = findViewById(ResourceUtils.getId(context,"jd_bt_immediatelybind"));
        tvClose = findViewById(ResourceUtils.getId(context,"jd_tv_bindphone_close"));
        btNotBind.setOnClickListener(onClose);
        btBindPhone.setOnClickListener(openBindPhone);
    }

    /**
     * Must run after the input panel is shown. etPhone stays null until then, and onBind, which
     * reads it, is attached only here.
     */
    private void bindphoneinitView(Context context){
        etPhone = findViewById(ResourceUtils.getId(context,"jd_et_bindphone_phonenum"));
        btBindPhoneOK =findViewById(ResourceUtils.getId(context,"jd_bt_bindphone_determine"));
        btBindPhoneOK.setOnClickListener(onBind);
        tvClose.setOnClickListener(onClose);
    }

    // 关闭界面
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onClick(View v) {
            BandPhoneActivity.this.finish();
        }
    };

    // 打开绑定手机界面
    private View.OnClickListener openBindPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding the prompt panel and showing the input panel swaps the content in place
            // instead of opening another screen.
            ll_sweet.setVisibility(View.GONE);
            ll_bind.setVisibility(View.VISIBLE);
            tvBindphoneTitle.setText(ResourceUtils.getStringId(BandPhoneActivity.this,"jd_tv_bindphonecode_title"));
            tvClose.setVisibility(View.VISIBLE);
            bindphoneinitView(BandPhoneActivity.this);
        }
    };

    private View.OnClickListener onBind = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //这里做个正则匹配
            if(!matchingGetCodeEt()){
                String bindPhone = etPhone.getText().toString();
                setBind(bindPhone);
            }
        }
    };

    private void setBind(String bindPhone){
        String url = "https://api.gamesdk.example/index.php?r=user/binding&type=phone&value="+bindPhone+"&access_token="+access_token+"&game_id="+game_id+"&package_id="+package_id;
        // The dialog gets a limit of 30*1000L = 30 000 ms and a listener that shows a
        // connection-timeout toast when that limit passes.
        final CoolProgressBarDialog coolProgressBarDialog =CoolProgressBarDialog.createProgressDialog(BandPhoneActivity.this, 30*1000L, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
                T.showShort(BandPhoneActivity.this,"连接超时,请检查下网络!");
            }
        });
        coolProgressBarDialog.show();
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(BandPhoneActivity.class,"result："+result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 means success: the dialog closes, a toast confirms and the
                    // activity finishes. Any other code shows the server's message field and
                    // leaves the input panel open for another try.
                    if (jsonObject.getInt("code")==1){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coolProgressBarDialog.dismiss();
                                T.showShort(BandPhoneActivity.this,"绑定成功");
                                BandPhoneActivity.this.finish();
                            }
                        });
                    }else{
                        final String msg = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coolProgressBarDialog.dismiss();
                                T.showShort(BandPhoneActivity.this,msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 验证手机号码 , 如果有错提示
     */
    private boolean matchingGetCodeEt() {
        // Example: an empty field gives true with the enter-number toast, and text failing
        // RegexUtils.isPhone gives true with the format toast. A number that passes gives false
        // and shows no toast.
        boolean isError = false;
        String phone = etPhone.getText().toString();
        if (phone.length() == 0) {
            isError = true;
            T.showShort(BandPhoneActivity.this,"请输入手机号！");
        }  else if (!RegexUtils.isPhone(phone)) {
            isError = true;
            T.showShort(BandPhoneActivity.this,"手机格式有误！");
        }
        return isError;
    }
}
