package com.renveza.shherp.activity.sample;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The support library's list divider (orientation 1 = vertical).
 */
public class DividerDecoration extends DividerItemDecoration {
    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
