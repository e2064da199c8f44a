// Stand-in for Tencent YSDK's ePlatform (a sign-in and billing service): the login platforms; number = ordinal.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX;

    public static ePlatform getEnum(int number) {
        return values()[number];
    }
}
