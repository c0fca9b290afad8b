// Stand-in for hongyang's TagFlowLayout: shows the adapter's tags in rows; a tap toggles a tag's selection and tells the select listener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mTagAdapter;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.mLayout = this;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
        showSelection();
        setOnSelectListener(mOnSelectListener);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
        }
    }

    private void toggle(int position) {
        Set<Integer> selected = mTagAdapter.mSelected;
        if (!selected.remove(position)) {
            selected.add(position);
        }
        showSelection();
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(selected));
        }
    }

    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mTagAdapter.mSelected.contains(i));
        }
    }
}
