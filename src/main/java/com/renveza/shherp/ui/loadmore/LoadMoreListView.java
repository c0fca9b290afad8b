/*
 * Asks a listener for more data when the list is scrolled to its end, and shows the load state in
 * a footer line. The caller must report through loadMoreComplete, setLoadMoreEnable or
 * setLoadMoreViewTextNoMoreData, because until one of these clears loading, no further request is
 * sent.
 */
package com.renveza.shherp.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renveza.shherp.util.DensityUtil2;

/**
 * ListView that asks its listener for the next page when scrolled to the end, with a footer line.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final TextView footer;
    private LoadMoreListener listener;
    private boolean enabled;
    /**
     * Set when a request goes out, so that scroll events arriving before the page does fire no
     * second request.
     */
    private boolean loading;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = DensityUtil2.dip2px(context, 10);
        footer.setPadding(0, padding, 0, padding);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Also clears loading, and shows or removes the footer to match.
     */
    public void setLoadMoreEnable(boolean enable) {
        enabled = enable;
        loading = false;
        showFooter(enable, "上拉加载更多");
    }

    /**
     * Keeps the footer up with the no-more text, but turns further requests off.
     */
    public void setLoadMoreViewTextNoMoreData() {
        enabled = false;
        loading = false;
        showFooter(true, "没有更多数据了");
    }

    public void loadMoreComplete() {
        loading = false;
        if (enabled) {
            footer.setText("上拉加载更多");
        }
    }

    private void showFooter(boolean show, String text) {
        footer.setText(text);
        // Removing the footer first keeps it from being added twice; adding it as not selectable
        // stops it from reacting like an item.
        removeFooterView(footer);
        if (show) {
            addFooterView(footer, null, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row, counting the footer, is in view. For example, with first 10,
        // visible 5 and total 15, the sum 15 reaches 15, so it fires.
        if (enabled && !loading && listener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }
}
