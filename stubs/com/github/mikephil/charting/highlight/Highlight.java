// Stand-in for MPAndroidChart's Highlight: a placeholder for a highlighted value.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
