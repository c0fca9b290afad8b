// Stand-in for StepView's VerticalStepView: shows the step texts as rows, those up to the completing position in the completed color.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VerticalStepView extends LinearLayout {

    private List<String> mTexts = new ArrayList<>();
    private int mComplectingPosition;
    private boolean mReverseDraw;
    private float mLinePaddingProportion;
    private int mComplectedTextColor = 0xff000000;
    private int mUnComplectedTextColor = 0xff999999;
    private int mCompletedLineColor;
    private int mUnCompletedLineColor;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    public VerticalStepView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public VerticalStepView setStepsViewIndicatorComplectingPosition(int position) {
        mComplectingPosition = position;
        return refresh();
    }

    /**
     * Stored but unused; rows always run first to last, unlike StepView, which can draw them in
     * reverse.
     */
    public VerticalStepView reverseDraw(boolean isReverSe) {
        mReverseDraw = isReverSe;
        return this;
    }

    public VerticalStepView setStepViewTexts(List<String> texts) {
        mTexts = texts;
        return refresh();
    }

    public VerticalStepView setLinePaddingProportion(float proportion) {
        mLinePaddingProportion = proportion;
        return this;
    }

    public VerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        return this;
    }

    public VerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        return this;
    }

    public VerticalStepView setStepViewComplectedTextColor(int color) {
        mComplectedTextColor = color;
        return refresh();
    }

    public VerticalStepView setStepViewUnComplectedTextColor(int color) {
        mUnComplectedTextColor = color;
        return refresh();
    }

    public VerticalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        return this;
    }

    public VerticalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        return this;
    }

    public VerticalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        return this;
    }

    /**
     * Text rows only, with no indicator line or icons, so line color, padding and icon settings
     * have no effect.
     */
    private VerticalStepView refresh() {
        removeAllViews();
        for (int i = 0; i < mTexts.size(); i++) {
            TextView text = new TextView(getContext());
            text.setTextColor(i <= mComplectingPosition ? mComplectedTextColor : mUnComplectedTextColor);
            text.setText(mTexts.get(i));
            addView(text);
        }
        return this;
    }
}
