/*
 * Paged, pull-to-refresh list of coin records. loadFirstPage resets pageNo to 1 and replaces the
 * adapter data. loadNextPage advances pageNo and appends. Both ask the same endpoint for 20 rows
 * per page. While page 1 loads, load-more is switched off, and while a next page loads, swipe
 * refresh is switched off, which keeps the two from overlapping. convert formats each row, showing
 * a "+" before non-negative amounts. Tapping a row opens MyBalanceDetailActivity with type "2" and
 * the clicked record.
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

public class MyCoinDetailListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycleView;
    private BaseQuickAdapter adapter;

    /**
     * Page most recently requested; every failed next-page load rolls it back so a retry asks for
     * the same page again.
     */
    private int pageNo = 1;

    /**
     * Turns epoch milliseconds into "yyyy-MM-dd HH:mm:ss" in the device's default time zone, e.g.
     * 0 gives 1970-01-01 00:00:00 on a UTC device; a new formatter per call.
     */
    public static String formatTime(long mss) {
        Date dt =new Date(mss);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(dt);
    }

    private void loadFirstPage(){
        pageNo = 1;
        // Stops a load-more from firing while page 1 is about to replace the data.
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.app.example/h/user/allDiamond", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The success path, which decides whether load-more stays on, does not run on
                // error, so it is switched back on here.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull-to-refresh spinner after the request finishes.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData data = JSONObject.parseObject(s, ReturnData.class);
                    if (data.isSuccess()) {
                        List<BalanceModel> list = JSONObject.parseArray(data.getContent(), BalanceModel.class);
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more stays on only while the server's total exceeds the rows held, e.g.
                    // total 45 with 20 loaded keeps it on, while total 12 with 12 loaded turns it
                    // off; this also runs on a non-success reply, comparing against the old data.
                    adapter.setEnableLoadMore(data.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        // Raised before the request so the params carry the new page; the error and failure paths
        // lower it again.
        pageNo++;
        // Blocks pull-to-refresh so page 1 cannot replace the data while rows are being appended;
        // onFinished turns it back on.
        swipeLayout.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.app.example/h/user/allDiamond", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData data = JSONObject.parseObject(s, ReturnData.class);
                    if (data.isSuccess()) {
                        List<BalanceModel> list = JSONObject.parseArray(data.getContent(), BalanceModel.class);
                        adapter.addData(list);
                        // A page shorter than 20 rows ends paging; a full page of exactly 20 keeps
                        // it open, so when the total is a multiple of 20 one more request comes
                        // back short and ends it then.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A non-success reply is treated like a failed page: roll back and let the
                        // adapter offer a retry.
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
        // Pulling down always reloads from page 1.
        loadFirstPage();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance_detail_list);
        initTitleBar();
        setTitleText("全程币明细");
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts empty; rows arrive through setNewData and addData and are bound in convert.
        adapter = new BaseQuickAdapter<BalanceModel, BaseViewHolder>(R.layout.item_balance_list_cell,new ArrayList<BalanceModel>()) {

            @Override
            protected void convert(BaseViewHolder helper, BalanceModel model) {
                // The amount must be an integer string and getCreatedTime a millisecond count;
                // e.g. "30" shows "+30", while "-30" parses to -30 and shows "-30".
                Integer value = Integer.parseInt(model.getDiamond());
                if(value >=0 ){
                    helper.setText(R.id.tv_title,model.getType())
                            .setText(R.id.tv_date,formatTime(Long.parseLong(model.getCreatedTime())))
                            .setText(R.id.tv_price,"+"+model.getDiamond());
                }else{
                    helper.setText(R.id.tv_title,model.getType())
                            .setText(R.id.tv_date,formatTime(Long.parseLong(model.getCreatedTime())))
                            .setText(R.id.tv_price,String.valueOf(value));
                }
            }
        };
        adapter.setOnLoadMoreListener(this);
        recycleView.setAdapter(adapter);
        // Called only after the adapter is created, because loadFirstPage uses it straight away.
        loadFirstPage();
        recycleView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyCoinDetailListActivity.this,MyBalanceDetailActivity.class);
                intent.putExtra("type","2");
                // Reads through the outer activity's adapter field, since the listener's own
                // adapter parameter shadows the field name.
                intent.putExtra("data",(BalanceModel)MyCoinDetailListActivity.this.adapter.getData().get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // The adapter calls this when the list reaches its bottom while load-more is on.
        loadNextPage();
    }
}
