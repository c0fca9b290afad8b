/*
 * Clips the image to a hexagon as large as the view's shorter half-side allows.
 */
package com.renveza.shherp.ui.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a hexagon with a point at the top.
 */
public class HexagonImageView extends ImageView {
    private final Path path = new Path();

    public HexagonImageView(Context context) {
        super(context);
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using the smaller half-side keeps the whole hexagon inside the view.
        float radius = Math.min(cx, cy);
        path.reset();
        for (int i = 0; i < 6; i++) {
            // The corners are 60 degrees apart, starting at minus 90 degrees. For i = 0 that gives
            // the top point (cx, cy - radius), and for i = 1 the point at minus 30 degrees, to the
            // upper right.
            double angle = Math.PI / 3 * i - Math.PI / 2;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // Saving and restoring the canvas keeps the clip from affecting anything drawn after the
        // image.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
