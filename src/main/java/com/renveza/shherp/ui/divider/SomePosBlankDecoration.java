/*
 * Leaves a gap below each list item and paints it with a flat colour. getItemOffsets decides each
 * gap's size, and onDraw calls it again to learn where to paint. A subclass that changes the
 * offsets, such as GridDividerDecoration, therefore has its gaps painted too.
 */
package com.renveza.shherp.ui.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renveza.shherp.util.DensityUtil2;

/**
 * Coloured gap below each item of a vertical list; Mode.LAST leaves the last item without one.
 */
public class SomePosBlankDecoration extends RecyclerView.ItemDecoration {
    public enum Mode { NONE, LAST }

    private final Context context;
    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();
    /**
     * This is protected so that subclasses can size their own gaps; it defaults to 1 dp in pixels.
     */
    protected int blankSize;
    private Mode mode = Mode.NONE;

    public SomePosBlankDecoration(Context context) {
        this.context = context;
        blankSize = DensityUtil2.dip2px(context, 1);
        paint.setColor(Color.rgb(0xee, 0xee, 0xee));
    }

    public SomePosBlankDecoration setBlankSize(int blankSize) {
        this.blankSize = blankSize;
        return this;
    }

    public SomePosBlankDecoration setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public SomePosBlankDecoration setDividerColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item is found from the adapter position and the state's item count, not from
        // the children on screen.
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        outRect.set(0, 0, 0, mode == Mode.LAST && last ? 0 : blankSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The offsets are worked out again for each visible child and put in a reused Rect, so
            // that nothing is allocated while drawing.
            getItemOffsets(offsets, child, parent, state);
            int right = child.getRight() + offsets.right;
            int bottom = child.getBottom() + offsets.bottom;
            // Paints the strip to the right of the child, from its top down through the bottom
            // gap. For a child with right edge 100 and bottom 200, and offsets of 3, this covers x
            // from 100 to 103 and y from its top to 203.
            c.drawRect(child.getRight(), child.getTop(), right, bottom, paint);
            // Paints the strip below the child, stretched across the right gap as well, so the
            // corner is filled.
            c.drawRect(child.getLeft(), child.getBottom(), right, bottom, paint);
        }
    }
}
