/*
 * Emptiness and blankness checks, plus a shared money formatter and per-thread date formatters.
 */
package com.renveza.shherp.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class ValueUtils {
    public static boolean isEmpty(Object value) {
        // Goes by toString, so "" is empty but " " and the number 0 are not.
        return value == null || value.toString().length() == 0;
    }

    // 只把空格、制表符、回车和换行当作空白
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);
            // "\t \n" counts as blank, while " a " returns false at its second character.
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    private static final NumberFormat moneyFormat = NumberFormat.getNumberInstance();

    static {
        // Always two fraction digits, so 5 formats as 5.00; separators and grouping follow the
        // default locale.
        moneyFormat.setMaximumIntegerDigits(9);
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setMinimumFractionDigits(2);
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance on its first get.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static boolean isNotEmpty(Object val) {
        return !isEmpty(val);
    }
}
