// Stand-in for Tencent YSDK's UserListener (a sign-in and billing service): hears the login result from YSDKApi.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
