// Stand-in for MPAndroidChart's RadarEntry: one radar value, kept as y.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0f, value);
    }
}
