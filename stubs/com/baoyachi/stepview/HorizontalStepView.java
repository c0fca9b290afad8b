// Stand-in for StepView's HorizontalStepView: shows the step names side by side, colored by whether each step is done.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

public class HorizontalStepView extends LinearLayout {

    private List<StepBean> mSteps = new ArrayList<>();
    private int mTextSize = 14;
    private int mComplectedTextColor = 0xffffffff;
    private int mUnComplectedTextColor = 0xffcccccc;
    private int mCompletedLineColor;
    private int mUnCompletedLineColor;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    public HorizontalStepView(Context context) {
        super(context);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        mSteps = steps;
        return refresh();
    }

    public HorizontalStepView setTextSize(int textSize) {
        mTextSize = textSize;
        return refresh();
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        mComplectedTextColor = color;
        return refresh();
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        mUnComplectedTextColor = color;
        return refresh();
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        return this;
    }

    /**
     * Shows only text labels; unlike StepView, no line or icons are drawn, so the line color and
     * icon setters change nothing.
     */
    private HorizontalStepView refresh() {
        removeAllViews();
        for (StepBean step : mSteps) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            text.setTextColor(step.getState() == -1 ? mUnComplectedTextColor : mComplectedTextColor);
            text.setText(step.getName());
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }
}
