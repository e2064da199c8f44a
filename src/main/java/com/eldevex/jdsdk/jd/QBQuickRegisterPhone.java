/*
 * Screen for binding a phone number to the account that just logged in. It fills the username and
 * password fields from values LoginUtils saved, decoding the password with the same key. A valid
 * phone number triggers a quickRegister GET carrying the saved access token. On success it saves a
 * screenshot of the window to the gallery and closes; on failure it shows the server message with
 * the bound account name. When a "download" address is stored, a QR code for it is drawn. That
 * bitmap is recycled in onStop and onDestroy and rebuilt in onRestart.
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
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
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

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also reached from openSendPhone only on its first call while LoginDialog.isTheNew is true.
 */
public class QBQuickRegisterPhone extends Activity {
    private EditText etUsername;
    private EditText etPassword;
    private EditText etPhone;
    private Button btSend;
    private Button btGotoGame;
    private String game_id;
    private String package_id;
    private String token;
    private String username;
    private String password;
    private View rlQb;
    private ImageView imageView;
    private Bitmap qbBitmap;
    private String download;
    /**
     * Static, so all instances share one main-thread handler for posting work back from HTTP
     * callbacks.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The screenshot is taken before finish so it captures the window as shown, including the
     * filled-in fields and any QR code.
     */
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            screenshots();
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this,"jd_qbquickregisterphone"));
        game_id = ParameterUtils.getMetaData(this,"JDAppId");
        package_id = ParameterUtils.getMetaData(this,"JDChannelId");
        // These keys are the ones LoginUtils writes after a successful login; "download" is read
        // from the same store.
        token = SPUtils.getInstance(this).getString("access_token");
        username = SPUtils.getInstance(this).getString("name");
        password = DesUtils.decode("gamePassWord",SPUtils.getInstance(this).getString("pwd"));
        download = SPUtils.getInstance(this).getString("download");
        initView(this);
    }

    /**
     * Returns null for an empty or null address or when encoding fails. Otherwise it encodes as
     * UTF-8 and paints each set module opaque black, leaving the rest 0, which is fully
     * transparent. Example: widthAndHeight 500 gives a 500x500 matrix and a 250,000-entry pixel
     * array.
     */
    public  Bitmap createQRCode(String url, int widthAndHeight) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new MultiFormatWriter().encode(url,
                    BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
            // The bitmap is sized from the matrix that was returned rather than from the requested
            // size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row, so row y starts at y * width.
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The QR view is looked up only when a download address exists, so imageView stays null
     * otherwise; onRestart uses that to skip rebuilding.
     */
    private void initView(final Context context){
        rlQb = findViewById(ResourceUtils.getId(context,"jd_rl_qb"));
        etUsername = findViewById(ResourceUtils.getId(context,"jd_qb_bindphone_username"));
        etPassword = findViewById(ResourceUtils.getId(context,"jd_qb_bindphone_password"));
        etPhone = findViewById(ResourceUtils.getId(context,"jd_qb_bindphone_phone"));
        btSend = findViewById(ResourceUtils.getId(context,"jd_qb_bt_send"));
        btGotoGame = findViewById(ResourceUtils.getId(context,"jd_qb_bt_gotogame"));

        etUsername.setText(username);
        etPassword.setText(password);
        btSend.setOnClickListener(onSend);
        btGotoGame.setOnClickListener(onClose);
        LogUtils.logInfo(QBQuickRegisterPhone.class,"游戏下载地址："+download);
        if(download.equals("")){
            rlQb.setVisibility(View.GONE);
        }else{
            rlQb.setVisibility(View.VISIBLE);
            imageView = findViewById(ResourceUtils.getId(this,"jd_iv_qb"));
            // The bitmap is kept in a field so the lifecycle methods can recycle it and draw it
            // again.
            qbBitmap = createQRCode(download, 500);
            imageView.setImageBitmap(qbBitmap);
        }
    }

    /**
     * matchingGetCodeEt returns true on error, so the request goes out only when it returns false.
     * The phone is appended as entered, since it has already passed RegexUtils.isPhone.
     */
    private View.OnClickListener onSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!matchingGetCodeEt()){
                String url = "https://api.sdkhost.example/index.php?r=user/quickRegister&username="+Uri.encode(etUsername.getText().toString())+"&password="+Uri.encode(etPassword.getText().toString())
                        +"&phone="+etPhone.getText().toString()+"&access_token="+ token+"&game_id="+game_id+"&package_id="+package_id;
                final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(QBQuickRegisterPhone.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        T.showShort(QBQuickRegisterPhone.this,"连接超时,请检查下网络!");
                    }
                });
                coolProgressBarDialog.show();
                HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("code")==1){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        screenshots();
                                        coolProgressBarDialog.dismiss();
                                        finish();
                                    }
                                });
                            }else{
                                // Both fields are read before posting, so a failure reply without
                                // result.binding_username throws here and the progress dialog is
                                // never dismissed.
                                final String message = jsonObject.getString("message");
                                final String binding_username = jsonObject.getJSONObject("result").getString("binding_username");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coolProgressBarDialog.dismiss();
                                        T.showShort(QBQuickRegisterPhone.this,message+"，账号为："+binding_username);
                                    }
                                });

                            }
                            // Runs after the post is queued, for both outcomes.
                            LogUtils.logInfo(QBQuickRegisterPhone.class,"jsonObject："+jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Renders the activity's decor view into a bitmap and saves it to the gallery. It is used both
     * by the close button and after a successful bind.
     */
    private void screenshots() {
        View decorview = getWindow().getDecorView();
        Bitmap bmp = PhotoUtils.convertViewToBitmap(decorview);
        PhotoUtils.saveImageToGallery(this, bmp);
    }

    /**
     * Returns true when the input is wrong, after showing a toast. Example: "" asks for a number,
     * a string rejected by RegexUtils.isPhone reports a bad format, and only a valid number
     * returns false.
     */
    private boolean matchingGetCodeEt(){
        boolean isError = true;
        String phoneNum = etPhone.getText().toString();
        if(phoneNum.length()==0){
            T.showShort(this, "请输入手机号！");
        }else if(!RegexUtils.isPhone(phoneNum)){
            T.showShort(this,"手机格式有误！");
        } else{
            isError = false;
        }
        return isError;
    }

    @Override
    protected void onStop() {
        // Frees the QR bitmap while the screen is not visible; onRestart creates a new one.
        if(qbBitmap!=null && !qbBitmap.isRecycled()){
            qbBitmap.recycle();
            qbBitmap = null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-null only when the QR area was shown, so no code is generated for an empty address.
        if (imageView != null) {
            qbBitmap = createQRCode(download, 500);
            imageView.setImageBitmap(qbBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if(qbBitmap!=null && !qbBitmap.isRecycled()){
            qbBitmap.recycle();
            qbBitmap = null;
        }
        super.onDestroy();
    }
}
