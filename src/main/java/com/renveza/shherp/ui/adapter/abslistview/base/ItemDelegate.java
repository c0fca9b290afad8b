package com.renveza.shherp.ui.adapter.abslistview.base;

import com.renveza.shherp.ui.adapter.adapter.ViewHolder;

/**
 * One row type of a MultiItemAdapter.
 */
public interface ItemDelegate<T> {
    int getLayoutId();

    void convert(ViewHolder holder, T item, int position);

    boolean isForViewType(T item, int position);
}
