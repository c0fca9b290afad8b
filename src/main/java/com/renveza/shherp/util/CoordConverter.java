/*
 * Converts one latitude/longitude pair by removing fixed offsets, then scaling and rotating in
 * polar form with small sine and cosine corrections.
 */
package com.renveza.shherp.util;

/** 百度坐标(BD-09)转换为火星坐标(GCJ-02) */
public class CoordConverter {
    public static double pi = Math.PI;// π
    public static double x_pi = 52.35987755982988;

    public static double semiMajorAxis = 6378245.0;
    public static double ee = 0.00669342162296594323;

    // 返回 {纬度, 经度}
    public static double[] convertCoordinate(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // Input at lat 0.006, lng 0.0065 gives x = y = 0, so z = 0 and both outputs are 0 whatever
        // theta is.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lat, gg_lng};
    }
}
