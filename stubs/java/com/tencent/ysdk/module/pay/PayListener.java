// Stand-in for Tencent YSDK's PayListener (a sign-in and billing service): hears the recharge result from YSDKApi.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
