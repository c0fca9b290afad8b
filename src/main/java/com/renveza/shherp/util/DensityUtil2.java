/*
 * Converts density-independent pixels to pixels, rounding to the nearest pixel.
 */
package com.renveza.shherp.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil2 {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5,
        // which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
