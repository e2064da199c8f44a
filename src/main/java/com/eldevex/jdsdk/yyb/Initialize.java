/*
 * Reads the app and channel identifiers from manifest metadata into static fields, then fetches
 * the game settings from the server and caches them. init must run before sdkInt, because sdkInt
 * uses the stored Activity and identifiers. On a response with code 1, it saves the service
 * contact, the user list and the download address to SPUtils, and it sets YybAuth.isJDLogin from
 * the platform toggle. The response then goes back to the listener marked "success". Other codes
 * and parse errors reach the listener marked "fail".
 */
package com.eldevex.jdsdk.yyb;

import android.app.Activity;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.DeviceUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {
    private static Initialize instance = null;
    private static String game_id;
    private static String package_id;
    /**
     * Static and shared by both methods; sdkInt reads it for preferences and device identifiers,
     * so init must set it first.
     */
    private static Activity me;

    public Initialize(Activity context){
        me = context;
        //获取AppId、channel_id
        game_id = ParameterUtils.getMetaData(me, "JDAppId");
        package_id = ParameterUtils.getMetaData(me, "JDChannelId");
        LogUtils.logInfo(Initialize.class, "game_id：" + game_id);
    }

    /**
     * Each call replaces the previous instance and overwrites all static fields.
     */
    public static Initialize init(Activity context){
        instance = new Initialize(context);
        return instance;
    }

    /**
     *  sdk 初始化
     */

    public static void sdkInt(final SDKListener listener){

        LogUtils.logInfo(Initialize.class, "yybOrder：" + SPUtils.getInstance(me).getString("yybJdOrderID"));
        LogUtils.logInfo(Initialize.class, "yybOrder：" + SPUtils.getInstance(me).getString("yybOrderFailUser"));

        //toggle 初始化
        //请求游戏配置  设置开关
        final String url = "https://api.sdkhost.example/index.php?r=game/setting" +
                "&game_id=" + game_id +
                "&package_id=" + package_id +
                "&idfa=" + DeviceUtils.getTelImei(me) +
                "&identif=" + DeviceUtils.getUUID();

        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // Only code 1 counts as success; the server's own object goes to the listener,
                    // with a "message" key added.
                    if (code == 1){
                        // From here on, any missing key makes getJSONObject or getString throw
                        // JSONException. The catch then reports "fail", even when earlier values
                        // were already cached.
                        json.put("message","success");

                        //缓存游戏的客服号
                        SPUtils.getInstance(me).put("kf",json.getJSONObject("result").getString("kf"));

                        //获取toggle开关
                        String toggle = json.getJSONObject("result").getJSONObject("setting").getString("platform_toggle");
                        LogUtils.logInfo(Initialize.class, "toggle:" + toggle);
                        // Only the exact string "jd" sends YybAuth.action to LoginDialog; any
                        // other value sends it to the YSDK path.
                        if (toggle.equals("jd")) {
                            YybAuth.isJDLogin = true;
                        } else {
                            YybAuth.isJDLogin = false;
                        }

                        //存储返回的用户列表
                        JSONArray jsonArray = json.getJSONObject("result").getJSONArray(
                                "userlists");
                        List<String> userList = new ArrayList<>();

                        // Copies each array entry as a string; an empty array stores an empty
                        // list.
                        for(int i=0;i < jsonArray.length();i++){
                            userList.add(jsonArray.getString(i));
                        }

                        //储存配置用户
                        SPUtils.getInstance(me).putStrListValue(me,"userList",userList);
                        LogUtils.logInfo(Initialize.class, "userList：" + userList);


                        //缓存安装地址
                        String download = json.getJSONObject("result").getJSONObject("game_package").getString("download");
                        SPUtils.getInstance(me).put("download", download);

                        //初始化成功回调
                        listener.onComplete(json);

                    }else {
                        LogUtils.logInfo(Initialize.class, "初始化失败，请检查参数");
                        json.put("message","fail");
                        // Non-1 codes still call the listener once, with the server object marked
                        // "fail".
                        listener.onComplete(json);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Input that is not valid JSON, or lacks a field, still calls the listener
                    // once, with a new object holding only "message": "fail".
                    listener.onComplete(new JSONObject(Collections.singletonMap("message", "fail")));
                }

            }
        });
    }
}
