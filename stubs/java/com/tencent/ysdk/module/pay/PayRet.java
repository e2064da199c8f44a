// Stand-in for Tencent YSDK's PayRet (a sign-in and billing service): the result of a recharge.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYUNKOWN = 1;
    public static final int PAYSTATE_PAYCANCEL = 2;
    public static final int PAYSTATE_PAYERROR = 3;

    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int provideState;
    public String msg;
    public String payChannel;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg
                + ", realSaveNum=" + realSaveNum + ", payChannel=" + payChannel + ", provideState=" + provideState
                + ", extendInfo=" + extendInfo + "}";
    }
}
