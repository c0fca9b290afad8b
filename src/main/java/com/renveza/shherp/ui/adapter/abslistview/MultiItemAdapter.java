/*
 * Adapts a list to a ListView and lets registered delegates choose, per item, the row layout and
 * how it is filled.
 */
package com.renveza.shherp.ui.adapter.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renveza.shherp.ui.adapter.abslistview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows are drawn by the first delegate that claims the item.
 */
public class MultiItemAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public MultiItemAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void addItemViewDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so 1 is returned even before any delegate is
        // added.
        return Math.max(1, delegates.size());
    }

    /**
     * Delegates are checked in the order they were added, and the first one that accepts the item
     * wins. Its index is the view type, so the order of addItemViewDelegate calls must not change
     * while rows exist.
     */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(datas.get(position), position)) {
                return i;
            }
        }
        // An item that no delegate accepts throws, so every item needs a delegate that accepts it.
        throw new IllegalArgumentException("No delegate for position " + position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDelegate<T> delegate = delegates.get(getItemViewType(position));
        // A recycled row keeps its ViewHolder in its tag, which the ViewHolder constructor sets.
        // ListView passes back only rows of the same view type, so the holder matches this
        // delegate's layout.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(context).inflate(delegate.getLayoutId(), parent, false))
                : (ViewHolder) convertView.getTag();
        delegate.convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
