// Stand-in for Android-PickerView 3.2's OptionsPickerView (com.bigkoo.pickerview): up to three independent option wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final List<?>[] options = new List<?>[3];
    private final NumberPicker[] wheels = new NumberPicker[3];

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        this.listener = builder.listener;
    }

    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        options[0] = options1Items;
        options[1] = options2Items;
        options[2] = options3Items;
    }

    @Override
    protected View createWheels() {
        LinearLayout layout = new LinearLayout(context);
        for (int i = 0; i < options.length; i++) {
            wheels[i] = null;
            if (options[i] != null && !options[i].isEmpty()) {
                String[] labels = new String[options[i].size()];
                for (int j = 0; j < labels.length; j++) {
                    labels[j] = String.valueOf(options[i].get(j));
                }
                wheels[i] = addWheel(layout, 0, labels.length - 1, 0);
                wheels[i].setDisplayedValues(labels);
            }
        }
        return layout;
    }

    @Override
    protected void returnData() {
        int[] selected = new int[3];
        for (int i = 0; i < wheels.length; i++) {
            selected[i] = wheels[i] != null ? wheels[i].getValue() : 0;
        }
        // Always passes null as the view, whereas Android-PickerView hands over the view given to
        // show.
        listener.onOptionsSelect(selected[0], selected[1], selected[2], null);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
