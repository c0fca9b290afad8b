package com.renveza.shherp.ui.divider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Coloured gaps between the cells of a GridLayoutManager list: right of every column but the last,
 * and below every row.
 */
public class GridDividerDecoration extends SomePosBlankDecoration {
    public GridDividerDecoration(Context context) {
        super(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        boolean lastColumn = (parent.getChildAdapterPosition(view) + 1) % spanCount == 0;
        outRect.set(0, 0, lastColumn ? 0 : blankSize, blankSize);
    }
}
