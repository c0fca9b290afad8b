package com.renveza.shherp.chartcustom;

import android.content.Context;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 */

public class XYMarkerView extends MarkerView {

	private TextView valueText;
	private IAxisValueFormatter axisFormatter;
	private DecimalFormat decimalFormat;

	/**
	 * The layout is always custom_marker_view. axisFormatter must not be null, because
	 * refreshContent calls it on every redraw.
	 */
	public XYMarkerView(Context context, IAxisValueFormatter axisFormatter) {
		super(context, R.layout.custom_marker_view);

		this.axisFormatter = axisFormatter;
		valueText = (TextView) findViewById(R.id.tvContent);
		// "###.0" always keeps one decimal and needs no leading zero, so 42.66 gives "42.7" and
		// 0.5 gives ".5".
		decimalFormat = new DecimalFormat("###.0");
	}

	// runs every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		// The axis argument is null, so the formatter must not depend on it. With
		// QuantityFormatter, x = 1 and y = 42.66 give "完成数量: 42.7 %".
		valueText.setText(axisFormatter.getFormattedValue(e.getX(), null) + ": " +
				decimalFormat.format(e.getY()) + " %");

		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// centering the marker horizontally, placed above the entry
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}

}
