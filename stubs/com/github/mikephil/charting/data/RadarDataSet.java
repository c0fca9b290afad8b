// Stand-in for MPAndroidChart's RadarDataSet: the values of one radar series.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<RadarEntry> implements IRadarDataSet {

    private boolean mDrawHighlightCircleEnabled;

    public RadarDataSet(List<RadarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Only stored here; MPAndroidChart draws a circle at the highlighted value when this is
     * enabled.
     */
    public void setDrawHighlightCircleEnabled(boolean enabled) {
        mDrawHighlightCircleEnabled = enabled;
    }
}
