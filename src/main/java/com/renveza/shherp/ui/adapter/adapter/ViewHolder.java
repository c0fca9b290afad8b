/*
 * Keeps a row view and remembers the child views looked up in it, so each id is searched at most
 * once.
 */
package com.renveza.shherp.ui.adapter.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of the ListView adapters: caches the row's views by id.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        // The tag is how MultiItemAdapter gets this holder back from a recycled row.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view class fails where the result is used. An
     * id that is not found stores null, so it is searched again on every call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
