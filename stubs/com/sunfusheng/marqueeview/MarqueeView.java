// Stand-in for MarqueeView (com.sunfusheng.marqueeview): a ViewFlipper that cycles one TextView per notice.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The interval is fixed at 3 s and XML attributes are not read, whereas MarqueeView reads
        // its interval and text styling from its declared attributes.
        setFlipInterval(3000);
    }

    public void startWithList(List<? extends CharSequence> notices, @AnimRes int inAnimResId,
                              @AnimRes int outAnimResId) {
        stopFlipping();
        removeAllViews();
        setInAnimation(getContext(), inAnimResId);
        setOutAnimation(getContext(), outAnimResId);
        for (CharSequence notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView);
        }
        if (notices.size() > 1) {
            startFlipping();
        }
    }
}
