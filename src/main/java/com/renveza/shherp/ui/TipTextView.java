/*
 * Builds the shown text from three pieces: the prefix, the caller's text, then the suffix.
 */
package com.renveza.shherp.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows its text between a prefix (by default the text from the layout) and a suffix,
 * each in its own colour.
 */
public class TipTextView extends TextView {
    private String prefix;
    private String suffix = "";
    private int prefixColor;
    private int suffixColor;

    public TipTextView(Context context) {
        this(context, null);
    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Whatever text the layout sets becomes the default prefix.
        prefix = getText().toString();
    }

    public TipTextView setPrefixText(String text) {
        prefix = text;
        return this;
    }

    public void setPrefixColor(int colorRes) {
        // The colour resource is resolved to a colour value at once. While the value is 0, no
        // colour span is added.
        prefixColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setSuffixText(String text) {
        suffix = text;
    }

    public void setSuffixColor(int colorRes) {
        suffixColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setTextWithTip(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, prefix, prefixColor);
        // Null text becomes an empty string, so only the prefix and suffix show.
        builder.append(text == null ? "" : text);
        append(builder, suffix, suffixColor);
        setText(builder);
    }

    /**
     * Each span starts where the builder ended before this append, so it colours only the piece
     * just added.
     */
    private static void append(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        if (color != 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), 0);
        }
    }
}
