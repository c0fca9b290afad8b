package com.renveza.shherp.ui.adapter.recyclerview.base;

/**
 * One row type of a MultiTypeAdapter.
 */
public interface ItemDelegate<T> {
    int getLayoutId();

    void convert(ViewHolder holder, T item, int position);

    boolean isForViewType(T item, int position);
}
