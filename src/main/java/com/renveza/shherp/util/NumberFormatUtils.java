/*
 * Converts between plain amounts and units of ten thousand (万) with two-decimal rounding, finds a
 * list maximum, and formats money and decimals.
 */
package com.renveza.shherp.util;

import java.text.DecimalFormat;
import java.util.List;

public class NumberFormatUtils {
    public static double parseWanAmount(int value){
        // 123456 gives 12.3456, which is formatted as "12.35" and parsed back to 12.35.
        return Double.parseDouble(new DecimalFormat("#0.00").format(value / 10000d));

    }
    public static float maxValue(List<Float> values)
    {
        // Starting at 0 means an empty or all-negative list returns 0.
        float result=0;
        for(int i=0;i<values.size();i++) {
            if (values.get(i)>result)
                result=values.get(i);
        }
        return result;
    }
    public static int toWanUnits(double num)
    {
        // 1.236 rounds to "1.24" and becomes 12400.
        return (int) Math.round(Double.parseDouble(new DecimalFormat("#.00").format(num)) * 10000);
    }

    public static String formatMoney(long value){
        // 25000 gives "2.50万", and 9999 gives "9999元".
        if(value>=10000)
            return new DecimalFormat("#.00").format(value/10000d)+"万";
        else
            return value+"元";
    }
    public static String formatDecimal(double value){
        return new DecimalFormat("#0.00").format(value);
    }
}
