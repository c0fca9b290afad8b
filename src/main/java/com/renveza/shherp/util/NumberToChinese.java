/*
 * Spells an integer of one to five digits in Chinese numerals. It takes the leading digit with its
 * unit, adds 零 when the remainder has fewer digits than its place needs, and recurses on the
 * remainder. Numbers with six or more digits return "".
 */
package com.renveza.shherp.util;

public class NumberToChinese {
    //数字转换成中文
    public static String toChinese(int number) {
        String result = "";
        // A lone 0 maps to "" because digitToChinese has no case for 0, so a zero remainder adds
        // nothing to the recursion.
        if (String.valueOf(number).length() == 1) {
            result = result + digitToChinese(number);
        } else if (String.valueOf(number).length() == 2) {
            // Teens drop the leading 一: 10 gives "十" and 15 gives "十五", while 25 gives "二十五".
            if (String.valueOf(number).substring(0, 1).equals("1")) {
                result = result + "十";
            } else {
                result = result + digitToChinese(number / 10) + "十";
            }
            result = result + toChinese(number % 10);


        } else if (String.valueOf(number).length() == 3) {
            result = result + digitToChinese(number / 100) + "百";
            // 105 gets 零 and becomes "一百零五". Remainders 10 to 19 get an explicit 一, so 115 becomes
            // "一百一十五", and 100 stays "一百".
            if (number % 100 != 0 && String.valueOf(number % 100).length() < 2) {
                result = result + "零";
            } else if (number % 100 / 10 == 1) {
                result = result + "一";
            }
            result = result + toChinese(number % 100);
        } else if (String.valueOf(number).length() == 4) {
            result = result + digitToChinese(number / 1000) + "千";
            // 1005 gives "一千零五", 1015 gives "一千零一十五", and 1234 gives "一千二百三十四".
            if (number % 1000 != 0 && String.valueOf(number % 1000).length() < 3) {
                result = result + "零";
            }
            if (number % 1000 / 10 == 1) {
                result = result + "一";
            }
            result = result + toChinese(number % 1000);
        } else if (String.valueOf(number).length() == 5) {
            result = result + digitToChinese(number / 10000) + "万";
            // Same pattern with 万: 10001 gives "一万零一" and 20000 gives "二万".
            if (number % 10000 != 0 && String.valueOf(number % 10000).length() < 4) {
                result = result + "零";
            }
            if (number % 10000 / 10 == 1) {
                result = result + "一";
            }
            result = result + toChinese(number % 10000);
        }
        return result;
    }

    //数字转换成单个中文
    private static String digitToChinese(int num) {
        String numStr = "";
        switch (num) {
            case 1:
                numStr = "一";
                break;
            case 2:
                numStr = "二";
                break;
            case 3:
                numStr = "三";
                break;
            case 4:
                numStr = "四";
                break;
            case 5:
                numStr = "五";
                break;
            case 6:
                numStr = "六";
                break;
            case 7:
                numStr = "七";
                break;
            case 8:
                numStr = "八";
                break;
            case 9:
                numStr = "九";
                break;
            default:
                break;
        }
        return numStr;
    }
}
