/*
 * Reports a role rename to the upGradeGameUserRoles endpoint with route "rename", sending the
 * saved access token, the player and server ids, the new name and the device IMEI, and only logs
 * the reply.
 */
package com.eldevex.jdsdk.report;

import android.content.Context;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.DeviceUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePlayerName {

    public static void report(Context context, String player_id, String server_id, String player_name) {
        String route = "rename";
        // Every value is run through URLEncoder.encode, which throws NullPointerException on null,
        // and the catch below handles only UnsupportedEncodingException.
        String access_token = SPUtils.getInstance(context).getString("access_token");
        String imei = DeviceUtils.getTelImei(context);

        // Starts empty, so if encoding failed the GET would still be issued with an empty URL.
        String url = "";

        try {
            url = "https://api.gamesdk.example/index.php?r=pay/upGradeGameUserRoles" +
                    "&access_token=" + URLEncoder.encode(access_token, "utf-8") +
                    "&route=" + URLEncoder.encode(route, "utf-8") +
                    "&player_id=" + URLEncoder.encode(player_id, "utf-8") +
                    "&server_id=" + URLEncoder.encode(server_id, "utf-8") +
                    "&player_name=" + URLEncoder.encode(player_name, "utf-8") +
                    "&device_id=" + URLEncoder.encode(imei, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Nothing is returned and nothing reaches the caller: the reply is only logged, with no
        // retry and no check of its content.
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {

                LogUtils.logInfo(ChangePlayerName.class, "角色改名上报结果：" + result);
            }
        });
    }
}
