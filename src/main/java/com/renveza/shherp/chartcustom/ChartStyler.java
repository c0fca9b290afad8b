package com.renveza.shherp.chartcustom;

/**
 * Chart styling holder; ReportAchievementActivity only creates one.
 */
public class ChartStyler {
}
