// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker), year-month mode: year and month wheels in a dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePicker {
    public static final int YEAR_MONTH = 1;
    private final Activity activity;
    private int gravity = -1;
    private int width;
    private int startYear = 1900;
    private int endYear = 2100;
    private int selectedYear;
    private int selectedMonth = 1;
    private OnYearMonthPickListener listener;

    /**
     * The mode is ignored, so this stub always shows year and month wheels.
     */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        selectedYear = startYear;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Only the year is kept, unlike AndroidPicker, which also bounds the month and day.
     */
    public void setRangeStart(int year, int month, int day) {
        startYear = year;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
    }

    public void setSelectedItem(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
    }

    public void setOnDatePickListener(OnYearMonthPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        final NumberPicker yearWheel = addWheel(layout, startYear, endYear, selectedYear);
        final NumberPicker monthWheel = addWheel(layout, 1, 12, selectedMonth);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        int month = monthWheel.getValue();
                        listener.onDatePicked(String.valueOf(yearWheel.getValue()),
                                (month < 10 ? "0" : "") + month);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        if (gravity != -1) {
            dialog.getWindow().setGravity(gravity);
        }
        if (width > 0) {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker addWheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(value);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }
}
