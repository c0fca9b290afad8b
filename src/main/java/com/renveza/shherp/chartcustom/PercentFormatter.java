/*
 * Labels chart axis values as percentages by appending " %" to the raw float, so 50 shows as "50.0
 * %".
 */
package com.renveza.shherp.chartcustom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 比例显示
 */

public class PercentFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float v, AxisBase axis) {
        return v + " %";
    }
}
