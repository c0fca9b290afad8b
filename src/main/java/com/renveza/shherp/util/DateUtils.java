/*
 * Static date helpers built on SimpleDateFormat and Calendar: formatting and strict parsing that
 * return null on failure, whole-hour differences, end of day, and a relative "time ago" label in
 * Chinese.
 */
package com.renveza.shherp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static int hoursBetween(Date from, Date to) {
        long diff = (to.getTime() - from.getTime());
        // Integer division truncates toward zero, so 90 minutes gives 1 and a negative span of 90
        // minutes gives -1.
        return (int) (diff / 1000 / 60 / 60);
    }

    public static String formatDate(long time, String format) {
        // The pattern is compiled outside the try, so an invalid pattern throws to the caller;
        // only formatting failures return null.
        SimpleDateFormat df = new SimpleDateFormat(format);
        String dateStr = null;
        try {
            dateStr = df.format(new Date(time));
        } catch (Exception e) {
        }
        return dateStr;
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        String dateStr = null;
        try {
            dateStr = df.format(date);
        } catch (Exception e) {
        }
        return dateStr;
    }

    public static Date parseDate(String dateStr, String dateStyle) {
        SimpleDateFormat format = new SimpleDateFormat(dateStyle);
        Date date = null;
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over. Any failure, including a null string, yields null.
            format.setLenient(false);
            date = format.parse(dateStr);
        } catch (Exception e) {
        }
        return date;
    }

    public static Date endOfDay(Date day) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(day);
        cd.set(Calendar.HOUR_OF_DAY, 23);
        cd.set(Calendar.MINUTE, 59);
        // Milliseconds are not reset and carry over from the input.
        cd.set(Calendar.SECOND, 59);
        return cd.getTime();
    }

    public static String timeAgo(Date date) {
        // The delta is in seconds, and a future or current date falls back to its yyyy-MM-dd form.
        // The checks use 365-day years, 30-day months and 7-day weeks. So 100000 seconds passes
        // none of them until days and returns "1天前", and anything under 60 seconds gives "刚刚".
        long delta = (new Date().getTime() - date.getTime()) / 1000;
        if (delta <= 0) {
            return formatDate(date, "yyyy-MM-dd");
        }

        if (delta / 31536000 > 0) {// 年
            return (delta / 31536000) + "年前";
        }
        if (delta / 2592000 > 0) {// 月
            return (delta / 2592000) + "个月前";
        }
        if (delta / 604800 > 0) {// 周
            return delta / 604800 + "周前";
        }
        if (delta / 86400 > 0) {// 天
            return delta / 86400 + "天前";
        }
        if (delta / 3600 > 0) {// 小时
            return delta / 3600 + "小时前";
        }
        if (delta / 60 > 0) {// 分钟
            return delta / 60 + "分钟前";
        }

        return "刚刚";
    }

    public static int hoursToEndOfDay(Date date) {
        // At 10:30:00 the end of day is 23:59:59, a gap of 13 h 29 min 59 s, which truncates to
        // 13.
        return hoursBetween(date, endOfDay(date));
    }

}
