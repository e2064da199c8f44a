/*
 * Login-choice dialog with two buttons, built from the "yyb_login" layout found by name in the
 * app's resources. Builder collects the two click actions and the cancel settings. create then
 * builds the dialog with the "noBackDialog" style and attaches them. The layout is inflated in the
 * constructor but only set as content in onCreate, when the dialog is first shown. Builder wraps
 * each DialogInterface.OnClickListener in a View.OnClickListener that passes back the created
 * dialog, so callers can dismiss it from the click.
 */
package com.eldevex.jdsdk.yyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class YybLoginDialog extends AlertDialog {
    // 窗口解析后的视图
    private final View view;

    // QQ登录的button
    private Button qqLoginButton;

    // 微信登录的button
    private Button wxLoginButton;

    /**
     * Used by Builder.create. Looks up the layout and both button ids by name at runtime, so they
     * must exist in the host package. Inflates with no parent view.
     */
    protected YybLoginDialog(Context context, int dialogTheme) {
        super(context, dialogTheme);
        String packName = context.getPackageName();
        //填充Dialog布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int xmlId = context.getResources().getIdentifier("yyb_login", "layout", packName);
        view = inflater.inflate(xmlId, null);

        //初始化QQ微信登录按钮
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packName));
    }


    /**
     * Same setup with the default theme, reachable only from inside this class.
     */
    private YybLoginDialog(Context context) {
        super(context);
        String packName = context.getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int xmlId = context.getResources().getIdentifier("yyb_login", "layout", packName);
        view = inflater.inflate(xmlId, null);
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packName));
    }

    /**
     * 设置微信登录按钮的监听
     */
    private void setWxLoginListener(View.OnClickListener wxLogin) {
        // A null listener, which happens when Builder never set one, leaves the button with no
        // click action.
        wxLoginButton.setOnClickListener(wxLogin);
    }

    /**
     * 设置QQ登录按钮的监听
     */
    private void setQqLoginListener(View.OnClickListener qqLogin) {
        qqLoginButton.setOnClickListener(qqLogin);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view inflated in the constructor becomes the content here, once the dialog is shown.
        setContentView(view);
        // Touches outside never close the dialog; the back key still follows setCancelable.
        setCanceledOnTouchOutside(false);
    }


    /**
     * 定义一个Builder，决定YybLoginDialog弹窗的样式内容
     * */
    public static class Builder{
        private Context context;
        private boolean cancelable;
        private DialogInterface.OnCancelListener onCancelListener;
        private View.OnClickListener qqLoginListener;
        private View.OnClickListener wxLoginListener;

        /**
         * Assigned by create; the wrapped click listeners read it only when clicked, so they pass
         * the dialog from the latest create call.
         */
        private YybLoginDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 微信登录
         */
        public Builder setWxLoginListener(final DialogInterface.OnClickListener wxLoginListener) {
            this.wxLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BUTTON_POSITIVE in the which argument marks the WX choice; the QQ wrapper
                    // below passes BUTTON_NEGATIVE.
                    wxLoginListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            };
            return this;
        }

        /**
         * QQ授权登录
         */
        public Builder setQqLoginListener(final DialogInterface.OnClickListener qqLoginListener) {
            this.qqLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qqLoginListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            };
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // Defaults to false, so without setCancelable(true) the back key does not close the
            // dialog.
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public YybLoginDialog create() {
            String packName = context.getPackageName();
            // getIdentifier returns 0 when the style is missing, and a theme id of 0 makes
            // AlertDialog use its default theme.
            int styleId = context.getResources().getIdentifier("noBackDialog", "style", packName);
            dialog = new YybLoginDialog(context,styleId);
            dialog.setWxLoginListener(wxLoginListener);
            dialog.setQqLoginListener(qqLoginListener);
            dialog.setCancelable(cancelable);
            // A null cancel listener, the default, means nothing is told when the dialog is
            // cancelled.
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }

    }
}
