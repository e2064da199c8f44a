/*
 * Chooses between two login paths. If isJDLogin, set by Initialize.sdkInt from the server toggle,
 * is true, action starts LoginDialog as a new task with the caller's listener. Otherwise it
 * registers a YSDKCallBack and checks the stored YSDK login record. A valid QQ or WX record logs
 * in automatically through YSDKCallBack.YYBJdLogin, using the stored open id and token. Any other
 * record shows YybLoginDialog so the user can pick QQ or WX. whoLogin, isAutoLogin and ret are
 * public static and keep their last values for later reads.
 */
package com.eldevex.jdsdk.yyb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.jd.LoginDialog;
import com.eldevex.jdsdk.listener.SDKListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YybAuth {
    /**
     * Set by the constructor and used by action for the YSDK callback, toasts and the dialog, so
     * construct before calling action.
     */
    static Activity me;
    public static boolean isJDLogin = false;
    public static UserLoginRet ret;
    /**
     * Set to "qq" or "wx" once the path is known; it starts as "qq".
     */
    public static String whoLogin = "qq";
    public static boolean isAutoLogin = false;


    public YybAuth(Activity me) {
        YybAuth.me = me;
    }

    public void action(final SDKListener listener) {

        //toggle值返回true的时候走京点的登录，反之走 yysdk的登录
        if (isJDLogin){
            //调用京点登录
            LoginDialog.mLoginListener = listener;
            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK;
            // JDSDK.mActivity must already be set.
            Intent i = new Intent(JDSDK.mActivity.getApplicationContext(),
                    LoginDialog.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JDSDK.mActivity.getApplicationContext().startActivity(i);
        }else {

            //ysdk的登录回调监听
            YSDKApi.setUserListener(new YSDKCallBack(me, listener));

            //判断是否已经登录过，登录过的话自动登录，否则弹窗登录
            if (getPlatform() == ePlatform.QQ || getPlatform() == ePlatform.WX) {
                //自动登录
                isAutoLogin=true;
                // The record is read into the shared ret, so its open id and access token can be
                // passed on and stay readable afterwards.
                ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                String openId = ret.open_id;
                String openKey = ret.getAccessToken();
                LogUtils.logInfo(YybAuth.class,"ret:" + ret);
                LogUtils.logInfo(YybAuth.class,"ret:" + ret.getAccessToken());
                if (getPlatform() == ePlatform.QQ) {
                    LogUtils.logInfo(YybAuth.class, "QQ?" + (getPlatform() == ePlatform.QQ));
                    whoLogin = "qq";
                } else {
                    LogUtils.logInfo(YybAuth.class, "WX?" + (getPlatform() == ePlatform.WX));
                    whoLogin = "wx";
                }

                YSDKCallBack.YYBJdLogin(openId, openKey, whoLogin);
                Toast.makeText(me, "自动登录" + whoLogin + "欢迎回来", Toast.LENGTH_SHORT).show();
            } else {
                //dialog弹窗登录
                isAutoLogin = false;
                Log.d("TAG", "YSDK dialog login");
                YybLoginDialog loginDialog = new YybLoginDialog.Builder(me)
                        .setQqLoginListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login result reaches the YSDKCallBack registered above;
                                // whoLogin records which button was chosen.
                                YSDKApi.login(ePlatform.QQ);
                                whoLogin = "qq";
                                dialog.dismiss();
                            }
                        }).setWxLoginListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YSDKApi.login(ePlatform.WX);
                                whoLogin = "wx";
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows.
                loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                loginDialog.show();

            }
            // On the dialog path this runs before the user chooses, so it logs the previous or
            // default value.
            LogUtils.logInfo(YybAuth.class, "whoLogin：" + whoLogin);
        }


    }

    /**
     * 获取当前登录的平台，若未登录，返回ePlatform.None
     */
    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // Any other flag, such as when no login is stored, yields ePlatform.None, which sends
        // action to the dialog.
        if (ret.flag == 0) { //flag==0，即成功登录
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }
}
