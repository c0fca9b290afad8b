/*
 * Lets a subclass that fills one row layout use the delegate machinery by implementing only
 * convert.
 */
package com.renveza.shherp.ui.adapter.adapter;

import android.content.Context;

import com.renveza.shherp.ui.adapter.abslistview.MultiItemAdapter;
import com.renveza.shherp.ui.adapter.abslistview.base.ItemDelegate;

import java.util.List;

/**
 * ListView adapter with one row layout; subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemAdapter<T> {
    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // The one delegate accepts every item, so it always gets view type 0 and the layout passed
        // in.
        addItemViewDelegate(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // Sends each row to the subclass's convert.
                CommonAdapter.this.convert(holder, item, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
