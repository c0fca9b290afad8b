package com.renveza.shherp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtils {
    public static Drawable tintDrawable(Context context,int drawable, int color)
    {
        Drawable customComplete = copyDrawable(ContextCompat.getDrawable(context,drawable));
        android.support.v4.graphics.drawable.DrawableCompat.setTint(customComplete, color);
        return customComplete;
    }

    private static Drawable copyDrawable(Drawable drawable) {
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
