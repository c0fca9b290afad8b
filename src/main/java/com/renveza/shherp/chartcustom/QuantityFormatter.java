/*
 * Turns chart axis positions into bar labels: 1 becomes completed quantity, 2 becomes target
 * quantity, and any other value gets an empty label.
 */
package com.renveza.shherp.chartcustom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 1 -> 完成数量, 2 -> 目标数量
 */

public class QuantityFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float v, AxisBase axis) {
        String label = "";
        // The float is compared exactly, so a value such as 1.5 falls through and gets the empty
        // label.
        if(v == 1f){
            label = "完成数量";
        }else if(v == 2f){
            label = "目标数量";
        }
        return label;
    }
}
