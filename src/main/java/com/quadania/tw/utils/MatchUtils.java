package com.quadania.tw.utils;

import java.util.regex.Pattern;

/**
 * 号码格式校验
 */
public class MatchUtils {

    /** 手机号: 1 开头的 11 位数字 **/
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 电话: 手机号, 或 区号(0 开头 3-4 位, 可带 -) + 7-8 位号码, 可带 - 分机号 **/
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

    public static boolean isMobilePhoneNumberValid(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isPhoneNumberValid(String number) {
        if (number == null) {
            return false;
        }
        String n = number.trim();
        return MOBILE.matcher(n).matches() || PHONE.matcher(n).matches();
    }
}
