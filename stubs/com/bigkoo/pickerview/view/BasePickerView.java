// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.view): shows the wheels in a dialog with OK/cancel.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {
    protected final Context context;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    protected abstract View createWheels();

    protected abstract void returnData();

    protected NumberPicker addWheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(value);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public BasePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        // Shows the wheels in an AlertDialog, unlike the library, which adds its own picker layout
        // with its own buttons to the activity's window.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(createWheels())
                .setPositiveButton("确定", (d, which) -> returnData())
                .setNegativeButton("取消", null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(BasePickerView.this);
            }
        });
        dialog.show();
    }
}
