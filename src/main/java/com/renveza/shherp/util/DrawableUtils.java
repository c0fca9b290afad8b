/*
 * Loads a drawable resource and tints a separate copy, so other holders of the same resource keep
 * their color.
 */
package com.renveza.shherp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtils {
    public static Drawable tintDrawable(Context context,int drawableRes, int color)
    {
        Drawable tinted = copyDrawable(ContextCompat.getDrawable(context,drawableRes));
        android.support.v4.graphics.drawable.DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    private static Drawable copyDrawable(Drawable drawable) {
        // A drawable without constant state cannot be cloned and is wrapped directly. wrap plus
        // mutate gives the tint its own state in both cases.
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable drawableCopy = null;
        if (constantState != null) {
            drawableCopy = constantState.newDrawable();
        } else {
            drawableCopy = drawable;
        }
        return android.support.v4.graphics.drawable.DrawableCompat.wrap(drawableCopy).mutate();
    }
}
