package com.mitanor.sdk.utils;

import android.text.TextUtils;

/**
 * 输入校验
 */
public class Validate {

    /** 大陆手机号：1开头的11位数字 */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 18位身份证：17位数字加一位数字或X */
    public static boolean is18ByteIdCard(String idCard) {
        return idCard != null && idCard.matches("\\d{17}[\\dXx]");
    }

    /** 密码6~16位 */
    public static boolean isValidatePassword(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * Masks each digit that has at least m digits before it and n digits after it inside a run of
     * digits. With m=2 and n=2, "123456" becomes "12**56". Null or empty input returns null.
     */
    public static String replaceWithStar(String origin, int m, int n) {
        return origin != null && !origin.isEmpty() ? origin.replaceAll("(?<=\\d{" + m + "})\\d(?=\\d{" + n + "})", "*") : null;
    }
}
