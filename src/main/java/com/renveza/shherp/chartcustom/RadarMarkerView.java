package com.renveza.shherp.chartcustom;

import android.content.Context;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 * 雷达图点击Marker
 */

public class RadarMarkerView extends MarkerView {

	/**
	 * Shows the highlighted y value as a whole percentage.
	 */
	private TextView valueText;
	private DecimalFormat decimalFormat;

	public RadarMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);

		valueText = (TextView) findViewById(R.id.tvContent);
		// "##0" keeps no decimals, so 42.6 is shown as "43 %".
		decimalFormat = new DecimalFormat("##0");
	}

	// runs every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		valueText.setText(decimalFormat.format(e.getY()) + " %");
		// super runs after the text is set, so the marker is laid out with the new text.
		super.refreshContent(e, highlight);
	}

	/**
	 * The offset is 10 px higher than in XYMarkerView.
	 */
	@Override
	public MPPointF getOffset() {
		// centering the marker horizontally, placed above the entry
		return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
	}
}
