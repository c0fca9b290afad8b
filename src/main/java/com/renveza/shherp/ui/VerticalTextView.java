/*
 * Loops through a list of lines, showing one every 3 seconds and sliding each in from below.
 */
package com.renveza.shherp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that shows a list of lines one after another, each sliding in from below.
 */
public class VerticalTextView extends TextView implements Runnable {
    private List<String> textList = new ArrayList<>();
    private int index;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextList(ArrayList<String> textList) {
        this.textList = textList;
    }

    /**
     * Cancels any pending step and restarts from the first line; changing the list does not
     * restart the loop on its own.
     */
    public void startScroll() {
        removeCallbacks(this);
        index = 0;
        run();
    }

    @Override
    public void run() {
        if (textList.isEmpty()) {
            setText("");
            return;
        }
        setText(textList.get(index++ % textList.size()));
        // A single line is shown once without animation, and no next step is posted.
        if (textList.size() > 1) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            startAnimation(animation);
            postDelayed(this, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the posted step so the loop stops once the view has left the window.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
