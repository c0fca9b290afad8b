/*
 * Shows a monthly business report screen with four MPAndroidChart charts: a radar chart that
 * compares two sets of six metrics against standard values, a bar chart of finished versus target
 * counts, and two pie charts built from maps sent by the server. The selected year and month live
 * in two fields that every request reads. onCreate binds the views, turns the title bar's right
 * text into a period button and calls initAll, which styles each chart once and then starts the
 * three loads. Each load sends year and month as query parameters, unwraps the ReturnData response
 * with fastjson and passes the decoded content to its set…Data method, which builds the chart data
 * and redraws. Picking a new month updates the fields and headings and runs the three loads again.
 */
package com.renveza.shherp.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.chartcustom.PercentFormatter;
import com.renveza.shherp.chartcustom.QuantityFormatter;
import com.renveza.shherp.chartcustom.RadarMarkerView;
import com.renveza.shherp.chartcustom.XYMarkerView;
import com.renveza.shherp.model.Operator;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.ToastUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the chart views and the selected period. Charts get data only from the three request
 * callbacks, so a chart changes only when its request returns a usable response.
 */
public class ReportMarketingActivity extends BaseActivity {
    //当前所选年份
    private int year=Calendar.getInstance().get(Calendar.YEAR);
    //当前所选月份
    private int month=Calendar.getInstance().get(Calendar.MONTH)+1;
    //1、经营数据
    private RadarChart radarChart;
    //2、自拓
    private BarChart barChart;
    //3、房客源
    private PieChart housePieChart,customerPieChart;
    //4、信息来源
    private TextView sourceText;
    //5、房客源开发
    private TextView developerText;
    private RelativeLayout rootLayout;

    /**
     * Zero-pads only the month, so month 3 becomes "-03" and month 11 stays "-11"; the result is
     * the text on the title bar's period button.
     */
    private String formatYearMonth(int year,int month){
        return year+"-"+(month<10?"0"+month:month);
    }

    /**
     * Opens a year-month dialog from the period button. The selection is written back to the
     * fields, and every chart is reloaded for the new period.
     */
    public void onYearMonthPicker(View view) {
        final DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setGravity(Gravity.CENTER);
        // Makes the dialog 60% of the screen width.
        picker.setWidth((int) (picker.getScreenWidthPixels() * 0.6));
        // Limits choices to the years 2000 through 2099.
        picker.setRangeStart(2000, 1, 1);
        picker.setRangeEnd(2099, 12, 31);
        // Preselects the stored period so the dialog opens on the month currently shown.
        picker.setSelectedItem(year, month);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // The picker delivers strings. parseInt also accepts a zero-padded value such as
                // "03", so the fields stay plain numbers.
                ReportMarketingActivity.this.year=Integer.parseInt(year);
                ReportMarketingActivity.this.month=Integer.parseInt(month);
                // The fields are assigned before the loads below because each load reads year and
                // month when it builds its query.
                getRightTextView().setText(formatYearMonth(ReportMarketingActivity.this.year,ReportMarketingActivity.this.month));
                sourceText.setText(ReportMarketingActivity.this.month+"月信息来源分析报告");
                developerText.setText(ReportMarketingActivity.this.month+ "月房客源开发统计");
                // Runs all three loads, because every chart depends on the selected period.
                loadOperatingData();
                loadDevelopData();
                loadSourceData();
            }
        });
        picker.show();
    }

    /**
     * Styles every chart before any load runs, so the first data set lands on charts that are
     * already configured.
     */
    private void initAll(){
        initRadarChart();
        initBarChart();
        initHousePieChart();
        initCustomerPieChart();
        loadOperatingData();
        loadDevelopData();
        loadSourceData();
    }

    /**
     * Expects at least three operators, which the caller checks. Index 0 holds the standard
     * values, index 1 fills the set labeled 上月 and index 2 fills the set labeled 当月. Each holds
     * six metrics.
     */
    private void setRadarData(List<Operator> operators){
        List<Float> dealStandardData=new ArrayList<>();
        List<Float> lastMetricsData =new ArrayList<>();
        List<Float> currentMetricsData=new ArrayList<>();

        // The six metrics are added in the same order as the axis labels in initRadarChart. Entry
        // i is drawn under labels[i], so the two lists must be reordered together.
        dealStandardData.add(operators.get(0).getDeal());
        dealStandardData.add(operators.get(0).getHouseFollowup());
        dealStandardData.add(operators.get(0).getDeposit());
        dealStandardData.add(operators.get(0).getTakeToSee());
        dealStandardData.add(operators.get(0).getSole());
        dealStandardData.add(operators.get(0).getCustomerFollowup());

        lastMetricsData.add(operators.get(1).getDeal());
        lastMetricsData.add(operators.get(1).getHouseFollowup());
        lastMetricsData.add(operators.get(1).getDeposit());
        lastMetricsData.add(operators.get(1).getTakeToSee());
        lastMetricsData.add(operators.get(1).getSole());
        lastMetricsData.add(operators.get(1).getCustomerFollowup());

        currentMetricsData.add(operators.get(2).getDeal());
        currentMetricsData.add(operators.get(2).getHouseFollowup());
        currentMetricsData.add(operators.get(2).getDeposit());
        currentMetricsData.add(operators.get(2).getTakeToSee());
        currentMetricsData.add(operators.get(2).getSole());
        currentMetricsData.add(operators.get(2).getCustomerFollowup());

        // the standard values are divisors below
        if(dealStandardData.contains(0f)){
            // Returning here leaves whatever the radar chart showed before, and nothing is divided
            // by zero.
            ToastUtils.showShort(R.string.standard_data_zero);
            return;
        }


        // ratio to the standard in percent, capped at 100
        ArrayList<RadarEntry> entries1 = new ArrayList<>();
        ArrayList<RadarEntry> entries2 = new ArrayList<>();

        // Float division with a cap. For example, 3 against a standard of 4 gives 0.75, which
        // becomes 75, and 6 against 4 gives 1.5, which is above 1 and becomes 100.
        entries1.add(new RadarEntry(
                lastMetricsData.get(0)/dealStandardData.get(0)>1?100:lastMetricsData.get(0)/dealStandardData.get(0)*100));
        entries1.add(new RadarEntry(
                lastMetricsData.get(1)/dealStandardData.get(1)>1?100:lastMetricsData.get(1)/dealStandardData.get(1)*100));
        entries1.add(new RadarEntry(
                lastMetricsData.get(2)/dealStandardData.get(2)>1?100:lastMetricsData.get(2)/dealStandardData.get(2)*100));
        entries1.add(new RadarEntry(
                lastMetricsData.get(3)/dealStandardData.get(3)>1?100:lastMetricsData.get(3)/dealStandardData.get(3)*100));
        entries1.add(new RadarEntry(
                lastMetricsData.get(4)/dealStandardData.get(4)>1?100:lastMetricsData.get(4)/dealStandardData.get(4)*100));
        entries1.add(new RadarEntry(
                lastMetricsData.get(5)/dealStandardData.get(5)>1?100:lastMetricsData.get(5)/dealStandardData.get(5)*100));

        entries2.add(new RadarEntry(
                currentMetricsData.get(0)/dealStandardData.get(0)>1?100:currentMetricsData.get(0)/dealStandardData.get(0)*100));
        entries2.add(new RadarEntry(
                currentMetricsData.get(1)/dealStandardData.get(1)>1?100:currentMetricsData.get(1)/dealStandardData.get(1)*100));
        entries2.add(new RadarEntry(
                currentMetricsData.get(2)/dealStandardData.get(2)>1?100:currentMetricsData.get(2)/dealStandardData.get(2)*100));
        entries2.add(new RadarEntry(
                currentMetricsData.get(3)/dealStandardData.get(3)>1?100:currentMetricsData.get(3)/dealStandardData.get(3)*100));
        entries2.add(new RadarEntry(
                currentMetricsData.get(4)/dealStandardData.get(4)>1?100:currentMetricsData.get(4)/dealStandardData.get(4)*100));
        entries2.add(new RadarEntry(
                currentMetricsData.get(5)/dealStandardData.get(5)>1?100:currentMetricsData.get(5)/dealStandardData.get(5)*100));

        // A fill alpha of 180 out of 255 keeps each filled area translucent, so the two
        // overlapping shapes stay visible.
        RadarDataSet set1 = new RadarDataSet(entries1, "上月");
        set1.setColor(ContextCompat.getColor(this,R.color.bg_color_blue_dark));
        set1.setFillColor(ContextCompat.getColor(this,R.color.bg_color_blue_dark));
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);


        RadarDataSet set2 = new RadarDataSet(entries2, "当月");
        set2.setColor(ContextCompat.getColor(this,R.color.bg_color_red_dark));
        set2.setFillColor(ContextCompat.getColor(this,R.color.bg_color_red_dark));
        set2.setDrawFilled(true);
        set2.setFillAlpha(180);
        set2.setLineWidth(2f);
        set2.setDrawHighlightCircleEnabled(true);
        set2.setDrawHighlightIndicators(false);

        // The order here only sets the legend and drawing order. Each set already carries its own
        // label.
        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.WHITE);

        // setData alone does not repaint, so invalidate forces the redraw.
        radarChart.setData(data);
        radarChart.invalidate();

    }

    /**
     * Requests the radar chart's data for the selected period. The response content is a JSON
     * array of operators.
     */
    private void loadOperatingData(){
        Map<String,String> params=new HashMap<>();
        params.put("year",""+year);
        params.put("month",""+month);
        HttpHelper.getWithQuery("https://www.erp-server.example/h/outlet/operating/data", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // ReturnData is an envelope. Its content field is itself JSON text and is
                    // parsed a second time below.
                    ReturnData returnData= JSONObject.parseObject(content,ReturnData.class);
                    if(returnData.isSuccess()){
                        List<Operator> operators=JSONObject.parseArray(returnData.getContent(),Operator.class);
                        // setRadarData reads indices 0 to 2, so a null list or one with fewer than
                        // three items is ignored and the chart keeps its previous data.
                        if(operators!=null&&operators.size()>=3){
                            setRadarData(operators);
                        }
                    }
                }catch (Exception e){
                    // Any exception in parsing or drawing, including a null envelope, shows only
                    // as a short toast with the exception's message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Reads element 0 as the finished count and element 1 as the target, and shows both as a
     * percentage of the target.
     */
    private void setBarData(List<Float> data){
        float finishedNum=data.get(0);
        float targetNum=data.get(1);

        ArrayList< BarEntry > group7 = new ArrayList<>();
        ArrayList< BarEntry > group8 = new ArrayList<>();

        // A zero target would make the division give Infinity or NaN, so both bars are drawn at 0
        // instead.
        if (targetNum==0){
            group7.add(new BarEntry(1,0));
            group8.add(new BarEntry(2,0));
        }else{
            // For example, finished 30 and target 40 give bars of 75 and 100. The target bar is
            // 100 whenever the target is not zero.
            group7.add(new BarEntry(1,finishedNum/targetNum*100));
            group8.add(new BarEntry(2,targetNum/targetNum*100));
        }

        // After the first call the chart already has two data sets. They are updated in place, and
        // this relies on index 0 being the finished set and index 1 the target set, as created
        // below.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() >0) {
            BarDataSet set7 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            BarDataSet set8 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
            set7.setValues(group7);
            set8.setValues(group8);
            // The legend labels carry the raw counts because the bars only show percentages.
            set7.setLabel("完成数量:"+finishedNum);
            set8.setLabel("目标数量:"+targetNum);
            // Both notify calls are needed so that the data and then the chart recompute their
            // value ranges. Without them the new bars can be scaled against the old ranges.
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        } else {
            // First call: the data sets are created in the order finished, then target, which is
            // the index order the update branch above reads back.
            BarDataSet set7 = new BarDataSet(group7, "完成数量:"+finishedNum);
            set7.setColors(new int[]{ContextCompat.getColor(this,R.color.bg_color_green)});

            BarDataSet set8 = new BarDataSet(group8, "目标数量:"+targetNum);
            set8.setColors(new int[]{ContextCompat.getColor(this,R.color.bg_color_orange)});

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set7);
            dataSets.add(set8);

            BarData dataSet = new BarData(dataSets);
            dataSet.setValueTextSize(10f);
            // Bars sit at x = 1 and x = 2. A width of 0.55 leaves a gap of 0.45 between them.
            dataSet.setBarWidth(0.55f);
            barChart.setData(dataSet);
            barChart.invalidate();
        }
    }

    /**
     * Requests the bar chart's two numbers for the selected period. A null list or one with fewer
     * than two values is ignored.
     */
    private void loadDevelopData(){
        Map<String,String> params=new HashMap<>();
        params.put("year",""+year);
        params.put("month",""+month);
        HttpHelper.getWithQuery("https://www.erp-server.example/h/outlet/operating/hc/develop", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData= JSONObject.parseObject(content,ReturnData.class);
                    if(returnData.isSuccess()){
                        List<Float> data=JSONObject.parseArray(returnData.getContent(),Float.class);
                        if(data!=null&&data.size()>=2){
                            setBarData(data);
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds one slice for each map key, with the key as the slice label and its value as the
     * size. Slice order follows the map's iteration order. A null map throws at keySet, and the
     * caller's try block turns that into a toast.
     */
    private void setHousePieData(Map<String,Float> data){
        ArrayList<PieEntry> entries = new ArrayList<>();

        for (String key : data.keySet()) {
            entries.add(new PieEntry(data.get(key), key));
        }
        PieDataSet dataSet = new PieDataSet(entries, "新增房源");

        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);

        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        // Eleven colors are listed. If there are more slices, the data set reuses the colors from
        // the start of the list.
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this,R.color.bg_color_blue));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_blue_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_red_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_red));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_orange));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_gray));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_green));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_purple));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_lavender));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_orange_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_yellow));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        // The fully qualified name picks the library's formatter rather than the imported
        // chartcustom PercentFormatter. Because the chart uses percent values, slices of 1 and 3
        // show as 25.0 % and 75.0 %.
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        housePieChart.setData(pieData);

        // undo all highlights
        housePieChart.highlightValues(null);

        housePieChart.invalidate();
    }

    /**
     * Mirrors setHousePieData for customerPieChart, using the same colors and formatting. A change
     * to one usually has to be made to the other as well.
     */
    private void setCustomerPieData(Map<String,Float> data){
        ArrayList<PieEntry> entries = new ArrayList<>();

        for (String key : data.keySet()) {
            entries.add(new PieEntry(data.get(key), key));
        }
        PieDataSet dataSet = new PieDataSet(entries, "新增客源");

        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);

        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this,R.color.bg_color_blue));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_blue_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_red_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_red));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_orange));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_gray));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_green));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_purple));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_lavender));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_orange_dark));
        colors.add(ContextCompat.getColor(this,R.color.bg_color_yellow));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        customerPieChart.setData(pieData);

        // undo all highlights
        customerPieChart.highlightValues(null);

        customerPieChart.invalidate();
    }

    /**
     * Requests both pie charts' data in one call. The content is a JSON object of two named maps
     * from label to value.
     */
    private void loadSourceData(){
        Map<String,String> params=new HashMap<>();
        params.put("year",""+year);
        params.put("month",""+month);
        HttpHelper.getWithQuery("https://www.erp-server.example/h/outlet/operating/info/source", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData= JSONObject.parseObject(content,ReturnData.class);
                    if(returnData.isSuccess()){
                        // A TypeReference is needed because a class literal cannot describe the
                        // nested generic map type that fastjson must build.
                        Map<String,Map<String,Float>> data=JSONObject.parseObject(returnData.getContent(),
                                new TypeReference<Map<String,Map<String,Float>>>(){});

                        // The size check only counts entries. The two named keys are read
                        // directly, and if one is missing its setter receives null.
                        if(data!=null&&data.size()>=2){
                            setHousePieData(data.get("house"));
                            setCustomerPieData(data.get("customer"));
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Styles the radar chart once. The data from setRadarData replaces only the data sets, not
     * these settings.
     */
    private void initRadarChart(){
        radarChart.getDescription().setEnabled(false);
        radarChart.setWebLineWidth(1f);
        radarChart.setWebColor(Color.LTGRAY);
        radarChart.setWebLineWidthInner(1f);
        radarChart.setWebColorInner(Color.LTGRAY);
        radarChart.setWebAlpha(100);

        MarkerView mv = new RadarMarkerView(this, R.layout.radar_markerview);
        // The marker needs the chart so it can keep itself inside the chart's bounds when shown.
        mv.setChartView(radarChart); // For bounds control
        radarChart.setMarker(mv); // Set the marker to the chart

        radarChart.animateXY(1400, 1400, Easing.EasingOption.EaseInOutQuad,Easing.EasingOption.EaseInOutQuad);

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        // Maps each spoke's index to a short label, in the same order in which setRadarData adds
        // the metrics.
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private String[] labels = new String[]{
                    "成交", "房跟", "意向","陪看","独家","客跟"
            };

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The modulo wraps indices, so 6 maps back to labels[0], and a cast to int
                // truncates fractional positions.
                return labels[(int) value % labels.length];
            }
        });
        xAxis.setTextColor(Color.BLACK);

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setLabelCount(6, false);
        yAxis.setTextSize(9f);
        // A fixed range of 0 to 100 matches the capped percentages, so a metric at or above its
        // standard reaches the outer web.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setDrawLabels(false);

        Legend l = radarChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setTextColor(Color.BLACK);
    }

    /**
     * Styles the bar chart once. setBarData later adds or updates only its two data sets.
     */
    private void initBarChart(){
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);

        barChart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        barChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);

        barChart.setDrawGridBackground(false);

        QuantityFormatter quantityFormatter=new QuantityFormatter();

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Granularity 1 keeps the x labels on whole positions, where the two bars are placed.
        xAxis.setValueFormatter(quantityFormatter);

        PercentFormatter percentFormatter=new PercentFormatter();

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Starting both y axes at 0 makes a zero bar sit on the baseline instead of shrinking the
        // axis.
        leftAxis.setAxisMinimum(0f);
        // Both y axes use the app's PercentFormatter because every bar value is a percentage of
        // the target.
        leftAxis.setValueFormatter(percentFormatter);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(percentFormatter);

        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // The marker shares the x-axis formatter, so it describes a tapped bar the same way as the
        // axis labels.
        XYMarkerView mv = new XYMarkerView(this,quantityFormatter);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

        barChart.animateXY(2000,2000);
    }

    /**
     * Percent values make each slice's displayed value its share of the total rather than the raw
     * number sent by the server.
     */
    private void initHousePieChart(){
        housePieChart.setUsePercentValues(true);
        housePieChart.getDescription().setEnabled(false);
        housePieChart.setExtraOffsets(5, 10, 5, 5);
        housePieChart.setDragDecelerationFrictionCoef(0.95f);
        housePieChart.setDrawHoleEnabled(false);
        housePieChart.setTransparentCircleColor(Color.WHITE);
        housePieChart.setTransparentCircleAlpha(110);
        housePieChart.setHoleRadius(58f);
        housePieChart.setTransparentCircleRadius(61f);

        housePieChart.setDrawCenterText(false);

        housePieChart.setRotationAngle(0);
        // enable rotation of the housePieChart by touch
        housePieChart.setRotationEnabled(true);
        // Tapping a slice highlights it, and setHousePieData clears that highlight on reload.
        housePieChart.setHighlightPerTapEnabled(true);

        housePieChart.animateY(2000, Easing.EasingOption.EaseInOutQuad);

        // The legend sits outside the pie at the top right and lists the slice labels vertically.
        Legend l = housePieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        housePieChart.setEntryLabelColor(Color.WHITE);
        housePieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Uses the same settings as initHousePieChart on the customer chart, and the two are kept
     * identical.
     */
    private void initCustomerPieChart(){
        customerPieChart.setUsePercentValues(true);
        customerPieChart.getDescription().setEnabled(false);
        customerPieChart.setExtraOffsets(5, 10, 5, 5);
        customerPieChart.setDragDecelerationFrictionCoef(0.95f);
        customerPieChart.setDrawHoleEnabled(false);
        customerPieChart.setTransparentCircleColor(Color.WHITE);
        customerPieChart.setTransparentCircleAlpha(110);
        customerPieChart.setHoleRadius(58f);
        customerPieChart.setTransparentCircleRadius(61f);

        customerPieChart.setDrawCenterText(false);

        customerPieChart.setRotationAngle(0);
        // enable rotation of the customerPieChart by touch
        customerPieChart.setRotationEnabled(true);
        customerPieChart.setHighlightPerTapEnabled(true);

        customerPieChart.animateY(2000, Easing.EasingOption.EaseInOutQuad);

        Legend l = customerPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        customerPieChart.setEntryLabelColor(Color.WHITE);
        customerPieChart.setEntryLabelTextSize(12f);
    }

    /**
     * The view lookups must come before initAll, because every init and set method dereferences
     * the chart fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_marketing);

        sourceText=(TextView)findViewById(R.id.tv_source);
        developerText=(TextView)findViewById(R.id.tv_developer);
        customerPieChart=(PieChart)findViewById(R.id.chart4);
        housePieChart=(PieChart)findViewById(R.id.chart3);
        barChart=(BarChart)findViewById(R.id.chart2);
        radarChart=(RadarChart)findViewById(R.id.chart1);

        rootLayout=(RelativeLayout)findViewById(R.id.activity_report_marketing);


        setTitleText("星河经纪经营数据分析");

        initTitleBar();

        Drawable drawable= ContextCompat.getDrawable(this,R.drawable.unfold);
        // setCompoundDrawables uses the drawable's own bounds, and without setBounds the arrow
        // would be drawn with zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        getRightTextView().setCompoundDrawables(null,null,drawable,null);
        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        // Shows the initial period in the same format that the picker callback writes later.
        getRightTextView().setText(formatYearMonth(year,month));
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));

        // Places the period button at the right edge of its parent and centers it vertically.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        getRightTextView().setLayoutParams(layoutParams);
        // Converts 5 dp to pixels for the gap between the text and the arrow.
        getRightTextView().setCompoundDrawablePadding(DensityUtil2.dip2px(this, 5.0f));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthPicker(v);
            }
        });

        // Sets the headings' initial text in the same form that onYearMonthPicker writes after a
        // new pick.
        sourceText.setText(month+"月信息来源分析报告");
        developerText.setText(month+ "月房客源开发统计");

        // Called last, once the views, the title bar and the headings are ready.
        initAll();
    }
}
