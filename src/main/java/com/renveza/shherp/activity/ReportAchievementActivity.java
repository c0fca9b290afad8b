/*
 * Displays performance figures for a chosen year and month. A two-bar chart compares the month's
 * achieved amount with its target, both as percentages of the target, and a line chart plots the
 * achieved and target amounts for each month of the year. onCreate binds the views, turns the
 * title bar's right text into a year-month picker button, styles both charts, then sends two HTTP
 * requests whose callbacks feed updateBarChart and updateLineChart. The year and month fields are
 * shared state: the picker rewrites them, refreshes the titles and sends both requests again.
 * monthLabels is refilled by updateLineChart and read by the line chart's x-axis formatter.
 */
package com.renveza.shherp.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.chartcustom.ChartStyler;
import com.renveza.shherp.chartcustom.XYMarkerView;
import com.renveza.shherp.chartcustom.PerformanceFormatter;
import com.renveza.shherp.chartcustom.PercentFormatter;
import com.renveza.shherp.model.ReturnData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportAchievementActivity extends BaseActivity {

    /**
     * Month numbers taken from the first element of each trend row, indexed by x position, so the
     * x-axis formatter can turn position 0, 1, 2… into month labels; cleared and refilled on every
     * trend update.
     */
    private List<Integer> monthLabels = new ArrayList<>();
    private BarChart barChart;
    private LineChart lineChart;
    private TextView monthTitle;
    private TextView yearTitle;
    /**
     * Defaults to the current year and is sent as the year query parameter of both requests.
     */
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, so adding 1 keeps this field in the 1–12 range that the server
     * request, the titles and the picker's setSelectedItem all use.
     */
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private RelativeLayout rootLayout;

    /**
     * Pads the month to two digits but prints the year unchanged: month 3 becomes "03" and month
     * 11 stays "11".
     */
    private String formatYearMonth(int year, int month) {
        return year + "-" + (month < 10 ? ("0" + month) : month);
    }

    /**
     * Only styles the bar chart; data arrives later through updateBarChart. Both y axes start at 0
     * and use PercentFormatter because the bar values are percentages of the target.
     */
    private void initBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);

        barChart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be drawn
        barChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);

        PerformanceFormatter xAxisFormatter = new PerformanceFormatter();
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole positions, which matches the bar x values 1 and 2
        // used in updateBarChart.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(xAxisFormatter);

        PercentFormatter custom = new PercentFormatter();

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Reserves 15% of headroom above the tallest bar, so the value labels drawn above the bars
        // are not clipped.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(custom);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(custom);

        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // The marker shares the x-axis formatter, so a highlighted bar is labelled the same way as
        // its axis tick.
        XYMarkerView mv = new XYMarkerView(this, xAxisFormatter);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

        barChart.animateXY(2000, 2000);
    }

    /**
     * Scales both bars against the target, so the target bar is always 100 when the target is
     * non-zero: an achievement of 8000 against a target of 10000 gives bars of 80 and 100. A zero
     * target draws two zero bars instead of dividing by zero. The legend labels keep the raw
     * amounts.
     */
    private void updateBarChart(float achievement, float target) {
        ArrayList<BarEntry> values1 = new ArrayList<>();
        ArrayList<BarEntry> values2 = new ArrayList<>();

        if (target == 0f) {
            values1.add(new BarEntry(1, 0));
            values2.add(new BarEntry(2, 0));
        } else {
            values1.add(new BarEntry(1, achievement / target * 100));
            values2.add(new BarEntry(2, target / target * 100));
        }

        // Later calls reuse the two data sets at indexes 0 and 1, which the else branch creates on
        // the first call, and swap in their values and labels instead of rebuilding the chart.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            BarDataSet set2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
            set1.setValues(values1);
            set2.setValues(values2);
            set1.setLabel("完成业绩:" + achievement);
            set2.setLabel("目标业绩:" + target);
            // Order matters: the data recomputes its min and max first, then the chart
            // recalculates its axes from them, then invalidate redraws.
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        } else {
            BarDataSet set1 = new BarDataSet(values1, "完成业绩:" + achievement);
            set1.setColors(new int[]{
                    ContextCompat.getColor(this, R.color.bg_color_green)});

            BarDataSet set2 = new BarDataSet(values2, "目标业绩:" + target);
            set2.setColors(new int[]{
                    ContextCompat.getColor(this, R.color.bg_color_orange)});

            ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Bar width is in x-axis units, so bars centred at 1 and 2 with width 0.55 leave a gap
            // of 0.45 between them.
            data.setBarWidth(.55f);

            barChart.setData(data);
        }
    }


    /**
     * Each trend row is read as [month, achieved, target]. A row with fewer than three elements
     * throws IndexOutOfBoundsException, which loadTrend's catch turns into a toast.
     */
    private void updateLineChart(List<List<Float>> data) {
        List<Float> achievementAmounts = new ArrayList<>();
        List<Float> targetValues = new ArrayList<>();

        monthLabels.clear();
        for (int i = 0; i < data.size(); i++) {
            monthLabels.add(data.get(i).get(0).intValue());
            achievementAmounts.add(data.get(i).get(1));
            targetValues.add(data.get(i).get(2));
        }

        // Both y axes get the same maximum, 110% of the largest value returned by
        // NumberFormatUtils.maxValue over either series. For example, peaks of 5000 and 6000 give
        // 6600, so the lines stay comparable even though they hang on different axes.
        float maxAchievementAmount = Math.max(NumberFormatUtils.maxValue(achievementAmounts),
                NumberFormatUtils.maxValue(targetValues)) * 1.1f;

        lineChart.getAxisRight().setAxisMaximum(maxAchievementAmount);
        lineChart.getAxisLeft().setAxisMaximum(maxAchievementAmount);
        // Entries sit at x = 0 … n-1, so a maximum of n leaves one empty slot on the right; the
        // formatter returns an empty label there.
        lineChart.getXAxis().setAxisMaximum((float) data.size());

        // The x position is the row index, not the month number; the month is shown only through
        // monthLabels.
        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i < achievementAmounts.size(); i++) {
            values1.add(new Entry(i, achievementAmounts.get(i)));
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < targetValues.size(); i++) {
            values2.add(new Entry(i, targetValues.get(i)));
        }

        LineDataSet set1, set2;

        // Same reuse pattern as the bar chart: existing data sets 0 (achieved) and 1 (target) get
        // new values, and the chart is notified and redrawn.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(values1);
            set2.setValues(values2);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values1, "完成业绩");
            // Achieved amounts follow the left axis, and target amounts follow the right axis;
            // updateLineChart gives both axes the same maximum.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ContextCompat.getColor(this, R.color.bg_color_green));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ContextCompat.getColor(this, R.color.bg_color_green));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            // create a dataset and give it a type
            set2 = new LineDataSet(values2, "目标业绩");
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(ContextCompat.getColor(this, R.color.bg_color_orange));
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ContextCompat.getColor(this, R.color.bg_color_orange));
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            // create a data object with the data sets
            LineData data1 = new LineData(set1, set2);
            data1.setValueTextSize(9f);

            // set data
            lineChart.setData(data1);
        }

    }

    /**
     * Only styles the line chart. The x labels depend on monthLabels, which stays empty until the
     * first trend response arrives.
     */
    private void initLineChart() {
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        lineChart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        lineChart.animateX(2000);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        ChartStyler chartStyler = new ChartStyler();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setDrawGridLines(false);
        // labels the x axis with the month numbers of the trend data
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Casting truncates the position to an index. With monthLabels [1, 2, 3], value 2
                // gives "3月", and value 3 (the extra slot added by setAxisMaximum) gives "".
                return value > monthLabels.size() - 1 ? "" :
                        monthLabels.get((int) value) + "月";
            }
        });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(false);
        // Both axes start at 0, and updateLineChart sets their maximum on every update.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setAxisMinimum(0f);
    }

    /**
     * Requests the achieved and target amounts for the selected year and month. Content is parsed
     * as a float array: two or more elements update the bar chart from the first two, exactly one
     * shows a format error, and an empty or null result or an unsuccessful response changes
     * nothing. Any parse error is shown as a toast with the exception's message.
     */
    private void loadPerformance() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("year", year + "");
        requestParams.put("month", month + "");
        HttpHelper.getWithQuery("https://erp.example/h/outlet/performance/report", requestParams,
                new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            ReturnData returnData = JSONObject.parseObject(response,
                                    ReturnData.class);
                            if (returnData.isSuccess()) {
                                List<Float> data = JSONObject.parseArray(returnData.getContent(),
                                        Float.class);
                                if (data != null && data.size() >= 2) {
                                    updateBarChart(data.get(0), data.get(1));
                                } else if (data != null && data.size() != 0) {
                                    ToastUtils.showShort(R.string.data_format_error);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Requests the whole year's trend; only the year is sent. Content is parsed as a list of float
     * lists, one per month, and any non-null result is handed to updateLineChart.
     */
    private void loadTrend() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("year", year + "");
        HttpHelper.getWithQuery("https://erp.example/h/outlet/performance/report/trend", requestParams,
                new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            ReturnData returnData = JSONObject.parseObject(response,
                                    ReturnData.class);
                            if (returnData.isSuccess()) {
                                List<List<Float>> data = JSONObject.parseObject(returnData.getContent(),
                                        new TypeReference<List<List<Float>>>() {
                                        });
                                if (data != null) {
                                    updateLineChart(data);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The views must be bound before the charts are initialised, and both charts must be
     * initialised before the requests go out, so that the callbacks update fully configured
     * charts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_achievement);
        lineChart = (LineChart) findViewById(R.id.chart2);
        yearTitle = (TextView) findViewById(R.id.tv_year);
        monthTitle = (TextView) findViewById(R.id.tv_month);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_report_achievement);
        barChart = (BarChart) findViewById(R.id.chart1);

        // 顶栏
        setTitleText("业绩报表");
        initTitleBar();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.unfold);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set here
        // to the drawable's minimum size or the arrow would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getRightTextView().setCompoundDrawables(null, null, drawable, null);
        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        getRightTextView().setText(formatYearMonth(year, month));
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));

        // Pins the year-month text to the right edge of the title bar, vertically centred, with
        // the arrow drawable to its right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        getRightTextView().setLayoutParams(layoutParams);
        getRightTextView().setCompoundDrawablePadding(DensityUtil2.dip2px(this, 5.0F));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthPicker(v);
            }
        });

        initBarChart();
        initLineChart();

        loadPerformance();
        loadTrend();

        // The titles use the unpadded month, unlike the "yyyy-MM" text in the title bar.
        monthTitle.setText(year + "年" + month + "月完成业绩");
        yearTitle.setText(year + "年业绩走势");
    }

    /**
     * Opens a year-month picker limited to 2000-01 through 2099-12, preselected on the current
     * fields and 60% of the screen wide.
     */
    public void onYearMonthPicker(View view) {
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setGravity(Gravity.CENTER);
        picker.setWidth((int) (picker.getScreenWidthPixels() * 0.6));
        picker.setRangeStart(2000, 1, 1);
        picker.setRangeEnd(2099, 12, 31);
        picker.setSelectedItem(year, month);

        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // The callback's String parameters shadow the fields, so the fields are reached
                // through the qualified this; parseInt turns a padded value such as "03" into 3.
                ReportAchievementActivity.this.year = Integer.parseInt(year);
                ReportAchievementActivity.this.month = Integer.parseInt(month);
                getRightTextView().setText(formatYearMonth(ReportAchievementActivity.this.year,
                        ReportAchievementActivity.this.month));
                monthTitle.setText(ReportAchievementActivity.this.year + "年" + ReportAchievementActivity.this.month + "月完成业绩");
                yearTitle.setText(ReportAchievementActivity.this.year + "年业绩走势");
                // Both requests are sent again with the new values. Their responses arrive
                // independently and update the charts in place through the reuse branches.
                loadPerformance();
                loadTrend();
            }
        });
        picker.show();
    }
}
