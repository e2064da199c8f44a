/*
 * Registers accounts at the user/register endpoint, either with a name and password supplied by
 * the caller or, on the one-key path, with a pair first fetched from user/rand. Both paths check
 * the network, show a 30-second progress dialog, then send an asynchronous GET that also carries
 * the device IMEI and a UUID. On code 1 they set LoginDialog.isRegist and pass the same dialog to
 * LoginUtils.login. On any other code the handler posts a dismiss and a toast of the server
 * message. The Callback interface carries the fetched pair from getUserParameter into the register
 * step.
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.DeviceUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.JSONUtils;
import com.eldevex.jdsdk.utils.NetUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistUtils {

    /**
     * The handler is used only on the failure path to dismiss the dialog and show the toast, so it
     * needs to run on the UI thread.
     */
    public static void userRegist(final Activity activity, final Handler mHandler, final String username, final String password, final String game_id, final String package_id, final SDKListener listener) {

        // The URL is built before the network check, so it is assembled even when no request is
        // sent; only username and password are encoded.
        String url = "https://api.gamesdk.example/index.php?r=user/register" + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&game_id=" + game_id + "&package_id=" + package_id
                + "&idfa=" + DeviceUtils.getTelImei(activity) + "&identif=" + DeviceUtils.getUUID();
        if (NetUtils.isNetworkAvailable(activity)) {

            final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(activity, 30000, new CoolProgressBarDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {
                    T.showShort(activity, "连接超时,请检查下网络!");
                }
            });
            coolProgressBarDialog.show();

            HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {

                    LogUtils.logInfo(RegistUtils.class, "jsonResult：" + result);
                    try {
                        final JSONObject json = new JSONObject(result);
                        // "message" is read before the code is checked, so a reply without it
                        // throws into the catch, which only prints the trace and leaves the dialog
                        // showing.
                        final String message = json.getString("message");
                        // JSONUtils.getInt with default 0 turns a missing code into the failure
                        // branch instead of an exception.
                        int code = JSONUtils.getInt(json, "code", 0);
                        if (code == 1) {

                            //注册成功
                            json.put("message", "success");
                            Log.d("TAG", "onRequestComplete: " + json.toString());
                            if (JSONUtils.getString(json, "message", "").equals("success")) {

                                // Sets the static LoginDialog.isRegist flag before
                                // LoginUtils.login is called.
                                LoginDialog.isRegist = true;

                                // The still-showing dialog is handed to LoginUtils.login, and this
                                // method does not dismiss it on success.
                                LoginUtils.login(activity, username, password, game_id, package_id, listener, coolProgressBarDialog);
                            }
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coolProgressBarDialog.dismiss();
                                    T.showShort(activity, message);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without a network, no dialog is shown and no request is made; the player only sees
            // this toast.
            T.showShort(activity, "没有网络！");
        }
    }


    /**
     * Chains two requests: getUserParameter fetches a generated name and password, and its
     * callback sends the register request with them.
     */
    public static void aKeyRegister(final Activity activity, final Handler mHandler, final String game_id, final String package_id, final SDKListener mListener) {


        if (NetUtils.isNetworkAvailable(activity)) {

            final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(activity, 30000, new CoolProgressBarDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {

                    T.showShort(activity, "连接超时,请检查下网络!");
                }
            });
            // Shown before the user/rand request, so a single dialog covers both requests and the
            // login that follows.
            coolProgressBarDialog.show();
            getUserParameter(game_id, package_id, new Callback() {

                @Override
                public void onRequestComplete(String username, final String password) {

                    // The generated pair is saved before the register request is sent, so it stays
                    // stored even when registration then fails.
                    SPUtils.getInstance(activity).put("registUsername", username);
                    SPUtils.getInstance(activity).put("registPassword", password);

                    String url = "https://api.gamesdk.example/index.php?r=user/register" + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&game_id=" + game_id + "&package_id=" + package_id
                            + "&idfa=" + DeviceUtils.getTelImei(activity) + "&identif=" + DeviceUtils.getUUID();

                    HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {

                        @Override
                        public void onRequestComplete(String result) {
                            try {
                                final JSONObject json = new JSONObject(result);
                                final String message = json.getString("message");
                                // Unlike userRegist, getInt here throws on a missing code, which
                                // lands in the catch with the dialog still showing.
                                int code = json.getInt("code");
                                if (code == 1) {

                                    //注册成功
                                    json.put("message", "success");
                                    if (json.getString("message").equals("success")) {
                                        LoginDialog.isRegist = true;

                                        LoginUtils.login(activity, username, password, game_id, package_id, mListener, coolProgressBarDialog);
                                    }
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            coolProgressBarDialog.dismiss();
                                            T.showShort(activity, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });


        } else {
            T.showShort(activity, "没有网络！");

        }
    }

    /**
     * Calls the callback only when the reply parses and holds result.username and result.password;
     * on a JSONException the callback never runs, so the caller's progress dialog is not dismissed
     * by this code.
     */
    private static void getUserParameter(String game_id, String package_id, final Callback callback) {
        String url = "https://api.gamesdk.example/index.php?r=user/rand" + "&game_id=" + game_id + "&package_id=" + package_id;
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String jsonUsername = json.getJSONObject("result").getString("username");
                    String jsonPassword = json.getJSONObject("result").getString("password");
                    LogUtils.logInfo(RegistUtils.class, "username：" + jsonUsername);
                    callback.onRequestComplete(jsonUsername, jsonPassword);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Carries the generated username and password from the user/rand reply to the caller.
     */
    public interface Callback {
        void onRequestComplete(String username, String password);
    }


}
