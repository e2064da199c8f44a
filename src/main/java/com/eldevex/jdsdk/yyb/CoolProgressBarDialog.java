/*
 * Wraps a loading dialog built by WeiboDialogUtils inside a BaseDialog that can time out.
 * setTimeOut stores a delay and a listener, and it must be called before show, because onStart
 * reads the delay to schedule a java.util.Timer task. When that task fires, it posts a message to
 * mHandler. If a listener is set, the handler then runs it and closes both the inner loading
 * dialog and this dialog. onStop cancels the timer, and a timeout of 0 schedules nothing.
 */
package com.eldevex.jdsdk.yyb;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldevex.jdsdk.utils.WeiboDialogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带超时处理的ProgressDialog实现
 */
public class CoolProgressBarDialog extends BaseDialog {

    /**
     * 超时时间，单位:ms，0表示不超时
     */
    private long mTimeOut = 0;

    /**
     * 声明超时监听回调对象
     */
    private OnTimeOutListener mTimeOutListener = null;
    /**
     * Created in onStart and cancelled and cleared in onStop, so each showing gets its own timer.
     */
    private Timer mTimer = null;

    /**
     * Separate dialog that gives the visible loading display; dismiss closes it along with this
     * dialog.
     */
    private Dialog loadingDialog;

    public CoolProgressBarDialog(Context context) {
        super(context);
        loadingDialog = WeiboDialogUtils.createLoadingDialog(context, "加载中......");
        setCancelable(true);
    }

    @Override
    public void dismiss(){
        WeiboDialogUtils.closeDialog(loadingDialog);
        super.dismiss();
    }

    /**
     * 设置定时监听
     *
     * @param ms       定时/毫秒
     * @param listener 监听回调对象
     */
    public void setTimeOut(long ms, CoolProgressBarDialog.OnTimeOutListener listener) {
        mTimeOut = ms;
        // A null listener keeps any earlier one; with no listener at all, the timeout still fires
        // but the handler does nothing.
        if (listener != null) {
            mTimeOutListener = listener;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                // Runs on the Timer's own thread, so it only posts a message and leaves the
                // listener and dismiss calls to mHandler's thread.
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            };
            // One-shot task that fires once, mTimeOut ms after the dialog starts; for example,
            // 30000 ms for the payment wait in WebViewDialog.
            mTimer.schedule(timerTask, mTimeOut);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(CoolProgressBarDialog.this);
                WeiboDialogUtils.closeDialog(loadingDialog);
                dismiss();
            }
        }
    };

    /**
     * 定义超时监听接口
     */
    public interface OnTimeOutListener {
        public void onTimeOut(CoolProgressBarDialog dialog);
    }

    /**
     * 静态方法创建超时处理的dialog
     *
     * @param timeout       超时时间/毫秒
     */
    public static CoolProgressBarDialog createProgressDialog(Context context, long timeout, CoolProgressBarDialog.OnTimeOutListener timeOutListener) {
        CoolProgressBarDialog dialog = new CoolProgressBarDialog(context);
        // With timeout 0 the listener is never stored and mTimeOut stays 0, so onStart schedules
        // nothing and the dialog waits until dismissed.
        if (timeout != 0) {
            dialog.setTimeOut(timeout, timeOutListener);
        }
        return dialog;
    }

}
