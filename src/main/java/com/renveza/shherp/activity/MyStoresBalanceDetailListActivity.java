/*
 * Shows balance records in a RecyclerView, fetched 20 per page, with pull-to-refresh and load-more
 * at the bottom. onCreate wires the views and adapter, then calls loadFirstPage. onRefresh reloads
 * page 1, and onLoadMoreRequested appends the next page through loadNextPage. Both loaders share
 * pageNo and turn the other gesture off while their request runs, so pageNo is never reset and
 * advanced at the same time. Tapping a row opens MyBalanceDetailActivity with that record.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.BalanceModel;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStoresBalanceDetailListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    /**
     * Number of the last page requested, counted from 1. loadNextPage advances it before its
     * request and steps it back on any failure, so after a failed page 3 it is 2 again and the
     * retry asks for 3.
     */
    private int pageNo = 1;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Renders epoch milliseconds in the device's default time zone, for example 0 becomes
     * 1970-01-01 00:00:00 when the zone is UTC. A new SimpleDateFormat is built on each call.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    private void loadFirstPage() {
        this.pageNo = 1;
        // Load-more stays off during the request so a bottom scroll cannot start loadNextPage
        // while pageNo is being reset; onSuccess or onError turns it back on.
        this.adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.store.example/h/user/outlet/query/getSelectBalances", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        List<BalanceModel> modelList = JSONObject.parseArray(data.getContent(), BalanceModel.class);
                        // setNewData replaces every row with page 1 rather than appending, which
                        // is what makes a refresh drop previously loaded pages.
                        adapter.setNewData(modelList);
                        adapter.notifyDataSetChanged();
                    }
                    // More pages are offered only while the server total exceeds the rows held: a
                    // total of 45 with 20 rows loaded enables load-more, and 18 of 18 does not.
                    // When isSuccess is false, this compares against the rows already shown.
                    adapter.setEnableLoadMore(data.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        pageNo++;
        // Swipe refresh stays disabled until onFinished, so a refresh cannot reset pageNo to 1
        // while this page is in flight.
        refreshLayout.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.store.example/h/user/outlet/query/getSelectBalances", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        List<BalanceModel> modelList = JSONObject.parseArray(data.getContent(), BalanceModel.class);
                        adapter.addData(modelList);
                        // A short page means nothing follows it, so page 3 returning 7 rows ends
                        // paging, while a full 20 leaves load-more armed for page 4. If the last
                        // page holds exactly 20 rows, one more request returns fewer and then ends
                        // paging.
                        if (modelList.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A refusal from the server is handled like a network error: the page
                        // number is rolled back and the footer reports a failed load.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance_detail_list);
        initTitleBar();
        setTitleText("余额明细");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Anonymous BaseQuickAdapter over item_balance_list_cell, starting from an empty list that
        // loadFirstPage fills; convert hands each row to bindItem.
        adapter = new BaseQuickAdapter<BalanceModel, BaseViewHolder>(R.layout.item_balance_list_cell, new ArrayList()) {
            protected void bindItem(BaseViewHolder holder, BalanceModel t) {
                TextView titleView = (TextView) holder.getView(R.id.tv_title);
                TextView dateView = (TextView) holder.getView(R.id.tv_date);
                TextView priceView = (TextView) holder.getView(R.id.tv_price);
                try {
                    // Money arrives as a string, and the float is used only for the sign test and
                    // the negative text. "12.50" shows as "+12.50" from the original string, while
                    // "-3.5" shows as Float's own text "-3.5". createdTime must hold epoch
                    // milliseconds for Long.parseLong.
                    Float amount = Float.parseFloat(t.getMoney());
                    if (amount >= 0f) {
                        holder.setText(R.id.tv_title, t.getType())
                                .setText(R.id.tv_date, formatTime(Long.parseLong(t.getCreatedTime())))
                                .setText(R.id.tv_price, "+" + t.getMoney());
                    } else {
                        holder.setText(R.id.tv_title, t.getType())
                                .setText(R.id.tv_date, formatTime(Long.parseLong(t.getCreatedTime())))
                                .setText(R.id.tv_price, String.valueOf(amount));
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            protected void convert(BaseViewHolder helper, BalanceModel item) {
                bindItem(helper, item);
            }
        };
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyStoresBalanceDetailListActivity.this, MyBalanceDetailActivity.class);
                intent.putExtra("type", "3");
                // The record comes from the activity's adapter field by position. Passing it as an
                // extra needs BalanceModel to be Serializable or Parcelable, and "type" is fixed
                // at "3" for this screen.
                intent.putExtra("data", (BalanceModel)MyStoresBalanceDetailListActivity.this.adapter.getData().get(position));
                startActivity(intent);
            }
        });
        // The first load comes last because its callbacks use adapter and refreshLayout, both
        // assigned above.
        loadFirstPage();
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }
}
