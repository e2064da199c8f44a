/*
 * Runs the SDK's login screen as one Activity whose layout holds four panels: login, registration,
 * password recovery and customer service. Panels are switched by toggling visibility, so login
 * trades places with one other panel at a time. Only the login panel's views are bound at
 * creation; the other panels' views and listeners are looked up each time their opening handler
 * runs, so those fields stay null until then. Login and registration are handed to LoginUtils and
 * RegistUtils together with the static mLoginListener. Password recovery sends two HTTP GET
 * requests itself and posts their results back to the main thread through mHandler.
 */
package com.eldevex.jdsdk.jd;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.adapter.LoginUserAdapter;
import com.eldevex.jdsdk.listener.IEditTextChangeListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.CountDownTimerUtils;
import com.eldevex.jdsdk.utils.DesUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.RegexUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.utils.WorksSizeCheckUtil;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Activity {

    /**
     * Root views of the four panels. The open and back handlers flip these between VISIBLE and
     * GONE, and etCheck reads the login root's visibility.
     */
    private View login;
    private View register;
    private View findPwd;
    private View customerService;

    /**
     * These flags are static, so their values belong to the class and outlive any single instance
     * of this screen.
     */
    public static boolean isLogin = false;
    public static boolean isRegist = false; // 是否点击快速注册按钮
    public static boolean isRemember = false; // 帐号密码暂存标志
    public static boolean isTheNew = false; // 判断是否点击了新增

    private TextView tvFindPwdBack; // 找回密码返回上一级
    private TextView tvRegisterBack; // 注册返回上一级
    private TextView tvServiceBack; // 客服界面返回上一级
    private TextView tvContactService; // 联系客服
    private TextView tvServiceKF; // 客服QQ
    private TextView tvServiceTelPhone; // 客服电话
    private TextView tvVersionNumber; // 版本号
    private TextView tvDropDown;
    private TextView tvForget; // 忘记密码
    private Button btLogin; // 登录按钮
    private Button btQuick; // 快速注册按钮
    private Button btFindpwdCode; // 获取验证码
    private Button btFind; // 重置密码
    private Button btRegister; // 注册
    private Button btAkeyRegister; // 一键注册
    private EditText etUsername; // 登录用户名
    private EditText etPassword; // 登录密码
    private EditText etFindpwdPhone; // 找回密码手机号
    private EditText etFindpwdCode; // 找回密码验证码
    private EditText etRegisterUsername; // 游戏注册账号
    private EditText etRegisterPsd; // 注册密码
    private EditText etRegisterPsdResult; // 确认密码


    /**
     * Read from the manifest meta-data keys JDAppId and JDChannelId in onCreate, then appended to
     * both recovery requests and passed to the login and register helpers.
     */
    private String game_id;
    private String package_id;

    /**
     * The username field is shared by recovery and registration. findPwdView sets it from the
     * login box, and matchingEt replaces it with the registration input. getCode and onFind use
     * whatever value it holds when they run.
     */
    private String username;
    private String password;
    private String resultPassword;
    private String kf; // QQ客服
    private String savedPassword; // 解密后的注册密码

    /**
     * Saved account names, read once in onCreate and not reloaded anywhere in this class; the
     * drop-down popup is built from this same list.
     */
    private List<String> listUsername;
    private ListPopupWindow listPopupWindow;
    private LoginUserAdapter loginUserAdapter;

    /**
     * A static callback that this class never assigns; whatever value it holds is passed unchanged
     * to LoginUtils and RegistUtils.
     */
    public static SDKListener mLoginListener;

    /**
     * Bound to the main looper, so Runnables posted from the HTTP callbacks run on the UI thread
     * whatever thread delivers the result; it is also passed to RegistUtils.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Links the CALL_PHONE request made in requestPermission to the matching case in
     * onRequestPermissionsResult; the two must use the same value.
     */
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, like every id and drawable below, is resolved by name at run time through
        // ResourceUtils rather than through generated R constants.
        setContentView(ResourceUtils.getLayoutId(this, "jd_login_dialog"));

        game_id = ParameterUtils.getMetaData(LoginDialog.this, "JDAppId");
        package_id = ParameterUtils.getMetaData(LoginDialog.this, "JDChannelId");

        // The list must be non-null here, because toString is called on it right away and size and
        // get are used on it later.
        listUsername = SPUtils.getInstance(LoginDialog.this).getStrListValue(LoginDialog.this, "userList");
        LogUtils.logInfo(LoginDialog.class, "listUsername:" + listUsername.toString()); // 取值

        LogUtils.logInfo(LoginDialog.class, "isTheNew："+ isTheNew);

        // View setup runs last, so game_id, package_id and the saved account list are already
        // loaded before any listener can fire.
        initView(LoginDialog.this);

    }

    /**
     * The four panel roots are looked up before loginView, because etCheck, called inside
     * loginView, reads the login root's visibility.
     */
    private void initView(Context context) {
        login = findViewById(ResourceUtils.getId(context, "jd_login"));
        register = findViewById(ResourceUtils.getId(context, "jd_regist"));
        findPwd = findViewById(ResourceUtils.getId(context, "jd_findpwd"));
        customerService = findViewById(ResourceUtils.getId(context, "jd_servie"));

        loginView(context);

    }


    /**
     * Runs on every opening of the recovery panel. It rebinds the same listeners, replacing the
     * old ones rather than adding to them.
     */
    private void findPwdView(Context context) {
        tvFindPwdBack = findViewById(ResourceUtils.getId(context, "jd_tv_findpsd_back"));
        etFindpwdPhone = findViewById(ResourceUtils.getId(context, "jd_et_findpwd_phone"));
        etFindpwdCode = findViewById(ResourceUtils.getId(context, "jd_et_findpwd_code"));
        btFindpwdCode = findViewById(ResourceUtils.getId(context, "jd_bt_findpwd_code"));
        btFind = findViewById(ResourceUtils.getId(context, "jd_bt_find"));

        // The username is captured from the login box at the moment the panel opens; later edits
        // to the login box are not seen until the panel is opened again.
        username = etUsername.getText().toString();

        tvFindPwdBack.setOnClickListener(onFindPsdBack);
        btFindpwdCode.setOnClickListener(onGetCode);
        btFind.setOnClickListener(onFind);
    }

    /**
     * Runs on every opening of the registration panel and rebinds its buttons; the validation
     * happens in matchingEt when the register button is pressed.
     */
    private void userRegistView(Context context) {
        tvRegisterBack = findViewById(ResourceUtils.getId(context, "jd_tv_register_back"));
        etRegisterUsername = findViewById(ResourceUtils.getId(context, "jd_et_register_username"));
        etRegisterPsd = findViewById(ResourceUtils.getId(context, "jd_et_register_psd"));
        etRegisterPsdResult = findViewById(ResourceUtils.getId(context, "jd_et_register_psdresult"));
        btRegister = findViewById(ResourceUtils.getId(context, "jd_bt_register"));
        btAkeyRegister = findViewById(ResourceUtils.getId(context, "jd_bt_akey_register"));

        tvRegisterBack.setOnClickListener(onRegisterBack);
        btRegister.setOnClickListener(onRegister);
        btAkeyRegister.setOnClickListener(onAkeyRegist);
    }


    private void loginView(Context context) {
        etUsername = findViewById(ResourceUtils.getId(context, "jd_et_login_username"));
        etPassword = findViewById(ResourceUtils.getId(context, "jd_et_login_password"));
        btLogin = findViewById(ResourceUtils.getId(context, "jd_bt_login"));
        tvForget = findViewById(ResourceUtils.getId(context, "jd_tv_login_forget"));
        btQuick = findViewById(ResourceUtils.getId(context, "jd_bt_login_quick"));
        tvDropDown = findViewById(ResourceUtils.getId(context, "jd_login_drop_down"));
        tvContactService = findViewById(ResourceUtils.getId(context, "jd_tv_customerservice"));

        // The button check is installed before the saved credentials are filled in, so whatever it
        // attaches to the two fields is already in place when the text is set.
        etCheck();

        // When the boolean preference "flag" is set, the saved name is restored, and the stored
        // password is passed through DesUtils.decode with a fixed key string before it is shown in
        // the field.
        if (SPUtils.getInstance(context).getBoolean("flag")) {
            etUsername.setText(SPUtils.getInstance(context).getString("name"));
            savedPassword = DesUtils.decode("gamePassWord", SPUtils.getInstance(context).getString("pwd"));
            etPassword.setText(savedPassword); // 使用解密方法
        }

        btQuick.setOnClickListener(mQuickListener); // 快速注册
        etUsername.setOnTouchListener(userList); // 用户列表下拉
        // Because of this listener, a restored password is wiped as soon as the password field
        // gains focus.
        etPassword.setOnFocusChangeListener(clearPwd); // 清空密码
        btLogin.setOnClickListener(mOnLogin); // 登录
        tvForget.setOnClickListener(mFindPwd); // 忘记密码
        tvContactService.setOnClickListener(onService); // 联系客服


    }

    /**
     * Binds the service panel each time it opens. The QQ text comes from the "kf" preference, and
     * this displayed text is exactly what onCopyQQ copies later.
     */
    private void serviceView(Context context) {
        kf = SPUtils.getInstance(context).getString("kf");
        tvServiceBack = findViewById(ResourceUtils.getId(context, "jd_tv_service_back"));
        tvServiceKF = findViewById(ResourceUtils.getId(context, "jd_tv_qq"));
        tvServiceTelPhone = findViewById(ResourceUtils.getId(context, "jd_tv_service_telphone"));
        tvVersionNumber = findViewById(ResourceUtils.getId(context, "jd_version_number"));

        tvServiceKF.setText(kf);
        tvServiceBack.setOnClickListener(onServiceBack);
        tvServiceTelPhone.setOnClickListener(onCallPhone);
        tvServiceKF.setOnClickListener(onCopyQQ);
        // getVerName returns an empty string when the package lookup fails, so the label then
        // shows only its prefix.
        tvVersionNumber.setText("当前版本号："+ getVerName(context));

    }

    /**
     * Submits the password reset. The phone is validated first and the code must not be empty;
     * then one GET request is sent carrying the username, phone, code and both ids.
     */
    private View.OnClickListener onFind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matchingGetCodeEt returns true on error and has already shown its toast, which is
            // why the result is negated here.
            if (!matchingGetCodeEt()) {
                String phone = etFindpwdPhone.getText().toString();
                String code = etFindpwdCode.getText().toString();

                if (code.equals("")) {
                    T.showShort(LoginDialog.this, "请输入验证码");
                } else {
                    // The username and code go through Uri.encode; the phone is used as typed,
                    // after it has passed RegexUtils.isPhone.
                    String url = "https://api.sdk.example/index.php?r=user/forgets&username="+ Uri.encode(username) + "&phone="+ phone + "&value="+ Uri.encode(code)
                            + "&game_id="+ game_id + "&package_id="+ package_id;

                    // The timeout is 30 * 1000L = 30000 ms. If the dialog is still open after
                    // that, the listener shows a connection-timeout toast.
                    CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30 * 1000L,
                            new CoolProgressBarDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(CoolProgressBarDialog dialog) {
                                    T.showShort(LoginDialog.this, "连接超时,请检查下网络!");

                                }
                            });
                    coolProgressBarDialog.show();

                    // The reply is parsed as JSON with an integer "code" and a string "message".
                    // Only code 1 counts as success.
                    HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            LogUtils.logInfo(LoginDialog.class, "result："+ result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // "message" is read before "code" is checked, so a reply without
                                // it goes to the catch block on both the success and the failure
                                // path.
                                final String message = jsonObject.getString("message");
                                if (jsonObject.getInt("code") == 1) {
                                    // On success, the runnable dismisses the spinner, tells the
                                    // user the new password was sent by SMS and switches back to
                                    // the login panel.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            coolProgressBarDialog.dismiss();
                                            T.showLong(LoginDialog.this, "账号及新密码已发送到手机，请确保手机畅通");
                                            login.setVisibility(View.VISIBLE);
                                            findPwd.setVisibility(View.GONE);

                                        }
                                    });

                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            coolProgressBarDialog.dismiss();
                                            T.showShort(LoginDialog.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }
    };

    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Phone validation comes first. The username checked next is the one captured from the
            // login box when this panel opened; an empty one asks the user to go back and enter
            // it.
            if (!matchingGetCodeEt()) {
                if (username.equals("")) {
                    T.showShort(LoginDialog.this, "请返回登录窗口界面输入用户名");
                } else {
                    String phone = etFindpwdPhone.getText().toString();
                    getCode(phone);
                }
            }
        }
    };

    /**
     * Requests an SMS code for the current username and phone. It shows a 30-second progress
     * dialog and, on code 1, starts a countdown on the get-code button.
     */
    private void getCode(String phone) {
        String codeUrl = "https://api.sdk.example/index.php?r=user/forgetsPhone&username="+ Uri.encode(username) + "&phone="+ phone + "&game_id="+ game_id + "&package_id="+ package_id;
        final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30 * 1000L,
                new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                    T.showShort(LoginDialog.this, "连接超时,请检查下网络!");
                    }
                });
        coolProgressBarDialog.show();

        HttpUtils.doGetAsync(codeUrl, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(LoginDialog.class, "result：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coolProgressBarDialog.dismiss();
                                T.showShort(LoginDialog.this, "验证码已发送，请查收！5分钟之内有效！");
                                // The countdown is created with 60000 ms in total and a 1000 ms
                                // interval, which gives 60 one-second ticks on btFindpwdCode.
                                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(LoginDialog.this, btFindpwdCode, 60000, 1000);
                                countDownTimerUtils.start();
                            }
                        });
                    } else {
                        // Unlike onFind, "message" is read only on this failure path, so a
                        // successful reply does not need it.
                        String message = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coolProgressBarDialog.dismiss();
                                T.showShort(LoginDialog.this, message);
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
     * 通过按钮，X坐标在右侧，判断是否点击了下拉，触摸事件
     **/
    private View.OnTouchListener userList = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            LogUtils.logInfo(LoginDialog.class, "motionEvent："+motionEvent.getX());
            LogUtils.logInfo(LoginDialog.class, "etUsername："+etUsername.getWidth());
            LogUtils.logInfo(LoginDialog.class, "tvDropDown："+tvDropDown.getWidth());
            // Only ACTION_UP inside the drop-down strip on the right opens the list. For example,
            // with a 600 px username box and an 80 px drop-down, a release at x ≥ 520 shows the
            // popup and returns true, which consumes the event. Every other event returns false,
            // so the EditText handles focus and typing as usual.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= (etUsername.getWidth() - tvDropDown.getWidth())) {
                showListPopupWindow();
            } else {
                return false;
            }

            return true;
        }
    };

    /**
     * 用户名列表的显示
     */
    private void showListPopupWindow() {
        LogUtils.logInfo(LoginDialog.class, "listUsername："+ listUsername);
        // An empty list only shows a toast. Otherwise a new adapter and a new popup are built on
        // each call, so listPopupWindow always points at the newest popup, which is the one
        // onItemClickListener dismisses.
        if (listUsername.size() == 0) {
            T.showShort(LoginDialog.this, "暂时没有用户，请前往注册！");
        } else {
            loginUserAdapter = new LoginUserAdapter(LoginDialog.this, listUsername);
            listPopupWindow = new ListPopupWindow(LoginDialog.this);
            listPopupWindow.setAdapter(loginUserAdapter);
            listPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(LoginDialog.this, "jd_drop_down")));
            listPopupWindow.setOnItemClickListener(onItemClickListener);
            listPopupWindow.setAnchorView(etUsername);
            // While modal, the popup receives all touch and key input.
            listPopupWindow.setModal(true);
            listPopupWindow.show();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The clicked position is used directly as an index into listUsername, the same list
            // that was handed to the adapter.
            String username = listUsername.get(i);
            etUsername.setText(username);
            listPopupWindow.dismiss();
        }
    };

    /**
     * focus发生变化，清空密码输入框的内容
     */
    private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            LogUtils.logInfo(LoginDialog.class, "b:" + b);
            // The field is cleared only when it gains focus (b is true). Losing focus leaves the
            // text as it is.
            if (b) {
                etPassword.setText("");
            }
        }
    };



    private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back handlers only swap visibility. The panel's views stay bound, and its fields
            // keep their input for the next time it opens.
            login.setVisibility(View.VISIBLE);
            findPwd.setVisibility(View.GONE);
        }
    };

    /**
     * One-key registration skips local validation and passes the activity, handler, ids and
     * listener straight to RegistUtils.
     */
    private View.OnClickListener onAkeyRegist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RegistUtils.aKeyRegister(LoginDialog.this, mHandler, game_id, package_id, mLoginListener);
        }
    };

    private View.OnClickListener onRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matchingEt returns true on error after showing its toast, so RegistUtils is called
            // only with input that passed every check.
            if (!matchingEt()) {
                RegistUtils.userRegist(LoginDialog.this, mHandler, etRegisterUsername.getText().toString(), etRegisterPsd.getText().toString(), game_id, package_id, mLoginListener);
            }
        }
    };

    private View.OnClickListener onRegisterBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches back to the login panel; as with the other back handlers, the registration
            // fields keep whatever was typed.
            login.setVisibility(View.VISIBLE);
            register.setVisibility(View.GONE);
        }
    } ;

    // 复制到粘贴板
    private View.OnClickListener onCopyQQ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("label", tvServiceKF.getText());
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            // The copied text is whatever tvServiceKF shows, which serviceView set from the "kf"
            // preference.
            T.showShort(LoginDialog.this, "已复制到粘贴板。");
        }
    };

    // 打电话
    private View.OnClickListener onCallPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A call is never started directly from here; it always goes through the runtime
            // permission check in requestPermission.
            requestPermission();
        }
    };
    private View.OnClickListener onServiceBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.VISIBLE);
            customerService.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener onService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The panel is made visible before serviceView binds it, and each opening binds it
            // again, replacing the listeners rather than stacking them.
            login.setVisibility(View.GONE);
            customerService.setVisibility(View.VISIBLE);
            serviceView(LoginDialog.this);
        }
    };

    private View.OnClickListener mFindPwd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.GONE);
            findPwd.setVisibility(View.VISIBLE);
            // findPwdView runs after the switch and copies the current login username into the
            // shared username field.
            findPwdView(LoginDialog.this);

        }
    };

    private View.OnClickListener mOnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // LoginUtils receives the two EditText views rather than their text, along with the
            // listener and both ids.
            LoginUtils.login(LoginDialog.this, mLoginListener, etUsername, etPassword, game_id, package_id);

        }
    };

    private View.OnClickListener mQuickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.GONE);
            register.setVisibility(View.VISIBLE);
            // The registration views are bound only at this point, so their fields stay null until
            // the quick-register button is pressed for the first time.
            userRegistView(LoginDialog.this);
        }
    };



    /**
     * ACTION_CALL places the call without a confirmation dialer, using the phone number shown on
     * the service panel. It is reached only after CALL_PHONE has been granted or on Android
     * versions below M.
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tvServiceTelPhone.getText().toString());
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 用户名和密码不能为空，每输入一个字符都会执行
     */
    private void etCheck() {
        // The check is installed only if the login panel is visible at that moment.
        // WorksSizeCheckUtil is given the button and both fields, and its callback is registered
        // through a static setter.
        if (login.getVisibility() == View.VISIBLE) {
            WorksSizeCheckUtil.textChangeListener loginCheck = new WorksSizeCheckUtil.textChangeListener(btLogin);
            loginCheck.addAllEditText(etUsername, etPassword);
            WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
                @Override
                public void buttonColorChange(boolean isHasContent) {
                    // When there is content, the button is enabled with the "jd_bt_true"
                    // background; otherwise it is disabled with the "jd_bt_login" background.
                    if (isHasContent) {
                        btLogin.setEnabled(true);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_true"));
                    } else {
                        btLogin.setEnabled(false);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_login"));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns true when the input is invalid, after showing the toast for the first check that
     * fails; only one message is ever shown. It also stores the three inputs in fields. For
     * example, an account "abc12" (5 characters) stops at the minimum-length check.
     */
    private boolean matchingEt() {
        boolean isError = true;
        username = etRegisterUsername.getText().toString();
        password = etRegisterPsd.getText().toString();
        resultPassword = etRegisterPsdResult.getText().toString();

        // The username must be 6 to 15 characters and the password 6 to 30 characters, both bounds
        // inclusive.
        if (username.length() == 0) {
            T.showShort(LoginDialog.this, "请输入账号！");
        } else if (username.length() < 6) {
            T.showShort(LoginDialog.this, "账号不能小于6位！");
        } else if ( username.length() > 15) {
            T.showShort(LoginDialog.this, "账号不能大于15位！");
        } else if (password.length() == 0) {
            T.showShort(LoginDialog.this, "请输入密码！");
        } else if (password.length() < 6) {
            T.showShort(LoginDialog.this, "密码不能小于6位！");
        } else if (password.length() > 30) {
            T.showShort(LoginDialog.this, "密码不能大于30位！");
        } else if (resultPassword.length()== 0) {
            T.showShort(LoginDialog.this, "请输入确认密码！");
        } else if (!password.equals(resultPassword)) {
            T.showShort(LoginDialog.this, "密码和确认密码不相同！");
        } else if (password.equals(username)) {
            T.showShort(LoginDialog.this, "账号和密码不能相同！");
        } else if (!RegexUtils.isUserName(username)) {
            T.showShort(LoginDialog.this, "账号只能输入字母和数字！");
        } else if (!RegexUtils.isPassWord(password)) {
            T.showShort(LoginDialog.this, "密码只能输入字母和数字！");
        }
        else {
            isError = false;
        }
        return isError;
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否已经赋予权限
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE);
            // Below Android M, permissions are granted at install time, so the call proceeds
            // directly. From M on, a missing grant triggers a request whose answer arrives in
            // onRequestPermissionsResult.
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // grantResults is empty when the request is cancelled, so the length check comes
                // before reading the first element.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    // Permission Denied
                    Toast.makeText(LoginDialog.this, "CALL_PHONE Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                // Any other request code is passed on to the Activity's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    /**
     * Uses the same true-on-error convention as matchingEt. An empty phone and a phone that fails
     * RegexUtils.isPhone each get their own toast.
     */
    private boolean matchingGetCodeEt() {
        boolean isError = true;
        String phone = etFindpwdPhone.getText().toString();
        if (phone.length() == 0) {
            T.showShort(LoginDialog.this, "请输入手机号！");
        } else if (!RegexUtils.isPhone(phone)) {
            T.showShort(LoginDialog.this, "手机格式有误！");
        }
        else {
            isError = false;
        }
        return isError;
    }

    /**
     * 得到客户端当前版本号
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            // The flags argument 0 asks for basic package info. If the package is not found, the
            // exception is caught and the empty default is returned.
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
