/*
 * Shows strings as swipeable rows with a delete button, on a swipe-aware adapter whose inherited
 * item manager tracks which rows are open. The create and bind callbacks forward to
 * inflateViewHolder and bindItem. bindItem wires the double-click and delete listeners, fills in
 * the number and text, and then registers the row with the manager. Deleting removes the string
 * from the shared list, notifies the RecyclerView and closes every open row; tapping a row logs
 * and toasts its text.
 */
package com.renveza.shherp.activity.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renveza.shherp.R;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class SwipeAdapter extends RecyclerSwipeAdapter<SwipeAdapter.SwipeViewHolder> {
    private Context context;
    private ArrayList<String> items;

    public SwipeAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position returns the same SwipeLayout id, which the base adapter uses to find the
        // swipe layout inside each row.
        return R.id.swipe;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public SwipeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe, parent, false);
        return new SwipeViewHolder(itemView);
    }

    public void bindItem(final SwipeViewHolder viewHolder, final int position) {
        final String item = items.get(position);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        viewHolder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout swipeLayout, boolean b) {
                Toast.makeText(context, "DoubleClick", Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves the manager's shown set before the list changes. The removal is
                // then announced, and the rows from that position on are re-bound so they show
                // their new numbers; removing index 1 of four items leaves three and re-binds
                // starting at index 1.
                mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
                mItemManger.closeAllItems();
                // The name comes from the row's text view rather than the list, because the list
                // no longer holds the deleted string at this point.
                Toast.makeText(v.getContext(), "Deleted " + viewHolder.text.getText().toString() + "!", Toast.LENGTH_SHORT).show();
            }
        });

        // Displayed numbers are 1-based, so position 0 shows "1.".
        viewHolder.position.setText((position + 1) + ".");
        viewHolder.text.setText(item);
        // Registers this row and its position with the item manager that tracks open and closed
        // rows.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return items.size();
    }

    public static class SwipeViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        TextView position;
        TextView text;
        Button delete;

        public SwipeViewHolder(final View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout swipeLayout) { }
            });
            position = (TextView) itemView.findViewById(R.id.position);
            text = (TextView) itemView.findViewById(R.id.text_data);
            delete = (Button) itemView.findViewById(R.id.delete);
            // The click listener reads the text view when the click happens, so it reports
            // whichever item is bound to the holder at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(getClass().getSimpleName(), "onItemSelected: " + text.getText().toString());
                    Toast.makeText(v.getContext(), "onItemSelected: " + text.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
