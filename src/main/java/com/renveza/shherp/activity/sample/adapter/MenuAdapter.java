/*
 * Shows a list of strings as RecyclerView rows, each inflated from the menu item layout with its
 * string in the title view. The framework's create and bind callbacks only forward to the public
 * inflateViewHolder and bindItem, so those steps can also be called directly.
 */
package com.renveza.shherp.activity.sample.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveza.shherp.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<String> items;

    public MenuAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main, parent, false);
        return new MenuViewHolder(itemView);
    }

    public void bindItem(MenuViewHolder viewHolder, int position) {
        viewHolder.setTitle(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can exist before data arrives; bindItem
        // does no null check of its own.
        return (items == null) ? 0 : items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // The title view is found once per holder, so each later bind only sets text.
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }

        public void setTitle(String s) {
            title.setText(s);
        }
    }
}
