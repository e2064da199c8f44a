/*
 * Drives a button through a countdown, which the inline comment ties to a verification-code
 * request. While the timer runs, the button stays disabled with the "jd_bt_login" drawable and
 * shows the whole seconds left. When the timer finishes, the button is enabled again with the
 * "jd_bt_true" drawable and a fixed prompt text. Callers start it with the inherited start().
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 *  获取验证码倒计时
 * */

public class CountDownTimerUtils extends CountDownTimer {
    private Button mButton;
    private Context mContext;
    public CountDownTimerUtils(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
        this.mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "jd_bt_login"));
        // Integer division drops the remainder, so 4999 ms left shows as "4s".
        mButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mButton.setText("获取验证码");
        mButton.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "jd_bt_true"));
        mButton.setEnabled(true);
    }
}
