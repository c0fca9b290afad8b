// Stand-in for Android-PickerView 3.2's TimePickerView (com.bigkoo.pickerview): date/time wheels chosen by setType.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder builder;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected View createWheels() {
        LinearLayout layout = new LinearLayout(context);
        int[] min = {builder.startYear, 1, 1, 0, 0, 0};
        // The day wheel always spans 1 to 31 whatever the month, unlike the library, which resizes
        // it for the chosen month and year; returnData clamps instead, so 31 with April gives
        // April 30.
        int[] max = {builder.endYear, 12, 31, 23, 59, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = null;
            if (builder.type[i]) {
                int value = builder.date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
                wheels[i] = addWheel(layout, min[i], max[i], value);
            }
        }
        return layout;
    }

    @Override
    protected void returnData() {
        Calendar calendar = (Calendar) builder.date.clone();
        int day = wheels[2] != null ? wheels[2].getValue() : calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i != 2 && wheels[i] != null) {
                calendar.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Passes null as the view, unlike the library, which passes the view that was clicked.
        builder.listener.onTimeSelect(calendar.getTime(), null);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private int startYear = 1900;
        private int endYear = 2100;
        private Calendar date = Calendar.getInstance();

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
