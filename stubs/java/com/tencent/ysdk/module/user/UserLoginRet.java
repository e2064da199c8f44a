// Stand-in for Tencent YSDK's UserLoginRet (a sign-in and billing service): a login record, filled by YSDKApi.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String msg;
    public String access_token;
    public String pay_token;
    public String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getPayToken() {
        return pay_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
