/*
 * Watches every touch the RecyclerView routes through onInterceptTouchEvent and lets a gesture
 * detector decide whether it completes a single tap. On a tap over a child it calls the callback.
 * It never intercepts, so scrolling and the items' own touch handling continue.
 */
package com.renveza.shherp.activity.sample;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a RecyclerView item with the item's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final OnItemClickCallback callback;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, OnItemClickCallback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only for the tap-up makes the detector report a completed tap.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sits on the left of && so it sees every event, even over empty space. With
        // the operands swapped it would miss events and lose track of gestures.
        if (detector.onTouchEvent(e) && child != null) {
            // The position comes straight from getChildAdapterPosition and can be
            // RecyclerView.NO_POSITION.
            callback.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
