/*
 * Shows the user's balance records as a paged list of 20 per page, with swipe-to-refresh and
 * load-more at the bottom. loadFirstPage resets to page 1 and replaces the adapter data.
 * loadNextPage appends the following page. Each of the two turns the other's trigger off while its
 * request runs and turns it back on when that request ends, so a reload and an append never
 * overlap. Tapping a row opens the detail screen with type "1" and the tapped record.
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
import com.renveza.shherp.model.BalanceModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBalanceDetailListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Formats a millisecond epoch time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * 1-based number of the last page requested. It is reset by loadFirstPage and advanced or
     * rolled back by loadNextPage.
     */
    private int pageNo = 1;
    private BaseQuickAdapter adapter;

    /**
     * Called from onCreate and from swipe refresh. It requests page 1 with 20 rows.
     */
    private void loadFirstPage(){


        pageNo = 1;
        // Keeps load-more off while page 1 is in flight, so no next-page request runs against the
        // list being replaced. The answer's total, or a failed request, turns it back on.
        adapter.setEnableLoadMore(false);

        Map<String,String> params = new HashMap<String,String>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("size",String.valueOf(20));

        HttpHelper.getWithQuery("https://www.app-server.example/h/user/getSelectBalances", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Load-more is turned back on so the user can still page after a failed reload.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh spinner whether the request succeeds or fails.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<BalanceModel> list = JSONObject.parseArray(returnData.getContent(), BalanceModel.class);
                        // Replaces the whole list. A reply without the success flag leaves the old
                        // rows in place.
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs even without the success flag and compares the server total with the
                    // rows held. For example, total 45 with 20 rows held turns load-more on, and
                    // total 20 turns it off.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Swipe refresh is off until onFinished, so a page 1 reload cannot replace the list while a
     * page is being appended.
     */
    private void loadNextPage(){

        // pageNo advances before the request and is rolled back if the request fails.
        pageNo++;
        refreshLayout.setEnabled(false);

        Map<String,String> params = new HashMap<String,String>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("size",String.valueOf(20));

        HttpHelper.getWithQuery("https://www.app-server.example/h/user/getSelectBalances", params, new JsonCallback<String>() {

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
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<BalanceModel> list = JSONObject.parseArray(returnData.getContent(), BalanceModel.class);
                        // Appends after the rows already shown.
                        adapter.addData(list);

                        // A short page marks the end. With total 45, pages return 20, 20 and 5
                        // rows, and the third calls loadMoreEnd. Passing false keeps the end
                        // footer visible.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // Rolled back so the retry asks for the same page again.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // A parse failure is treated like a failed request: the page number goes back
                    // and the footer shows the failure.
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
        recyclerView = (RecyclerView)findViewById(R.id.recycle_view);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        // Raw adapter, so convert casts each item to BalanceModel.
        adapter = new BaseQuickAdapter(R.layout.item_balance_list_cell, new ArrayList<BalanceModel>()) {

            // A money value of zero or above is shown as "+" followed by the original text. A
            // negative value goes through Float, so "-12.50" shows as "-12.5". If money or the
            // time fails to parse, the exception is swallowed and the row's views are left
            // unchanged.
            protected void bindItem(BaseViewHolder helper, BalanceModel item) {


                TextView title = (TextView)helper.getView(R.id.tv_title);
                TextView  date1 = (TextView)helper.getView(R.id.tv_date);
                TextView  price = (TextView)helper.getView(R.id.tv_price);

                Float money = 0.0f;
                try {
                    money = Float.parseFloat(item.getMoney());
                    if(money>=0){
                        helper.setText(R.id.tv_title,item.getType())
                                        .setText(R.id.tv_date,formatTime(Long.parseLong(item.getCreatedTime())))
                                .setText(R.id.tv_price,"+"+item.getMoney());

                    }else {

                        helper.setText(R.id.tv_title,item.getType())
                                 .setText(R.id.tv_date,formatTime(Long.parseLong(item.getCreatedTime())))
                                .setText(R.id.tv_price,String.valueOf(money));
                    }
                }catch (Exception e){

                }

            }

            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindItem(helper, (BalanceModel) item);
            }
        };


        // Type "1" makes the detail screen use the money branch. The record is taken by position
        // from the activity's adapter field.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyBalanceDetailListActivity.this, MyBalanceDetailActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("data",(BalanceModel)MyBalanceDetailListActivity.this.adapter.getData().get(position));
                startActivity(intent);
            }
        });


        // Lets the adapter call onLoadMoreRequested, which runs loadNextPage, when the list end is
        // reached while load-more is on.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // The first load runs without showing the refresh spinner.
        loadFirstPage();
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }
}
