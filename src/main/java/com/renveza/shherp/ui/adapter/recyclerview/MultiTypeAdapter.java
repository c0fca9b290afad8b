/*
 * Adapts a list to a RecyclerView. Registered delegates decide, per item, which layout to inflate
 * and how to bind it.
 */
package com.renveza.shherp.ui.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renveza.shherp.ui.adapter.recyclerview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by the first delegate that claims the item.
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected List<T> datas;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public MultiTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void addItemViewDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
    }

    /**
     * The view type is the index of the first delegate that accepts the item, so the order of
     * addItemViewDelegate calls must not change while the list is shown.
     */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(datas.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No delegate for position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the delegate index from getItemViewType, which selects the layout to
        // inflate.
        return new ViewHolder(LayoutInflater.from(context).inflate(delegates.get(viewType).getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's own view type picks the delegate, so the delegate that binds the row is the
        // one whose layout was inflated.
        delegates.get(holder.getItemViewType()).convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
