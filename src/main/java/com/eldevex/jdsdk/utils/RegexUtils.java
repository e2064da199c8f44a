/*
 * Validates input with whole-string regex matches; String.matches anchors both ends, so an empty
 * or partly matching string fails.
 */
package com.eldevex.jdsdk.utils;

/**
 * 输入格式校验
 */
public class RegexUtils {

    // 字母和数字
    public static boolean isUserName(String s) {
        return s.matches("[A-Za-z0-9]+");
    }

    public static boolean isPassWord(String s) {
        return s.matches("[A-Za-z0-9]+");
    }

    // 大陆手机号
    public static boolean isPhone(String s) {
        // Eleven digits, with the second from 3 to 9.
        return s.matches("1[3-9]\\d{9}");
    }

    // 居民身份证号：15位，或18位（末位可为X）
    public static boolean isCard(String s) {
        return s.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
