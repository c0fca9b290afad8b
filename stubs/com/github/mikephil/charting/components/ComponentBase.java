// Stand-in for MPAndroidChart's ComponentBase: keeps the text settings shared by chart parts.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected int mTextColor;
    protected float mXOffset;
    protected float mYOffset;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        // Stored as given; the library clamps it to 6 through 24 and converts dp to pixels.
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }
}
