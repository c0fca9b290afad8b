// Stand-in for daimajia's SwipeItemRecyclerMangerImpl: remembers which row positions are open and restores that when rows are rebound.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();
    private final Map<SwipeLayout, Integer> mPositions = new HashMap<>();
    private boolean mRestoring;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bindView(View target, int position) {
        SwipeLayout layout = (SwipeLayout) target.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        if (!mPositions.containsKey(layout)) {
            layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout l) {
                    if (!mRestoring) {
                        mOpenPositions.add(mPositions.get(l));
                    }
                }

                @Override
                public void onClose(SwipeLayout l) {
                    if (!mRestoring) {
                        mOpenPositions.remove(mPositions.get(l));
                    }
                }
            });
        }
        mPositions.put(layout, position);
        mShownLayouts.add(layout);
        mRestoring = true;
        // Any number of rows can stay open here, unlike the library's default single mode, which
        // closes the other open rows when one opens.
        if (mOpenPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
        mRestoring = false;
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(mShownLayouts)) {
            layout.close();
        }
    }
}
