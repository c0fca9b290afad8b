// Stand-in for MPAndroidChart's IRadarDataSet: the type of a radar chart's data sets.
package com.github.mikephil.charting.interfaces.datasets;

public interface IRadarDataSet {
}
