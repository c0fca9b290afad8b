// Stand-in for MPAndroidChart's IPieDataSet: the type of a pie chart's data sets.
package com.github.mikephil.charting.interfaces.datasets;

public interface IPieDataSet {
}
