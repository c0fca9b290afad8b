package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class ToAcceptWarrantActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<Deal, BaseViewHolder> adapter;

    private int pageNo = 1;

    private void accept(Integer dealId, int position) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dealId", dealId);
        showLoading("");
        HttpHelper.postWithParams("https://www.housing.example/h/deal/accept", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("已接受");
                        adapter.getData().remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                hideLoading();
                refreshLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }
        });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new BaseQuickAdapter<Deal, BaseViewHolder>(R.layout.item_deal_to_accept) {

            @Override
            protected void convert(final BaseViewHolder helper, final Deal item) {

                // relative image paths are resolved against the server root
                String url = FormUtils.nullToEmpty(item.getTingImg()).startsWith("http") ? item.getTingImg() : HttpHelper.address("https://www.housing.example/h/" + item.getTingImg());
                x.image().bind((ImageView) helper.getView(R.id.item_icon), url, HttpHelper.defaultImageOptions());
                helper.setText(R.id.item_title, item.getCourtText())
                        .setText(R.id.item_date, DateUtils.formatDate(item.getCreatedTime(), "yyyy-MM-dd"))
                        .setText(R.id.item_procedure, item.getOtherDetail())
                        .setText(R.id.item_price, NumberFormatUtils.formatMoney(item.getClosingCost()));

                helper.getView(R.id.item_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = helper.getAdapterPosition();
                        accept(item.getId(), position);
                    }
                });
                helper.getView(R.id.item_refuse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = helper.getAdapterPosition();
                        refuse(item.getId(), position);
                    }
                });
            }
        };
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(R.layout.item_empty, recyclerView);
    }

    private void refuse(Integer dealId, int position) {


        Map<String, Object> params = new HashMap();
        params.put("dealId", dealId);
        showLoading("");
        HttpHelper.postWithParams("https://www.housing.example/h/deal/refuse", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("已拒绝");
                        adapter.getData().remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                hideLoading();
                refreshLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }
        });
    }

    private void loadData() {
        setTitleText(getString(R.string.title_court_deal));
        initTitleBar();
        loadWarrants();
    }

    private void loadWarrants() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("size", 20);

        showLoading("");

        HttpHelper.getWithParams("https://www.housing.example/h/deal/toAccept", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                adapter.loadMoreComplete();
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Deal> deals = JSONArray.parseArray(returnData.getContent(), Deal.class);

                        if (pageNo == 1) {
                            adapter.setNewData(deals);
                        } else {
                            if (deals != null) {
                                adapter.addData(deals);
                            }
                        }

                        adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                    } else if (pageNo > 1) {
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (pageNo > 1) {
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                hideLoading();
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadWarrants();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_to_accept_warrant);
        initViews();
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        pageNo++;
        loadWarrants();
    }
}
