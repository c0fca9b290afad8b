/*
 * Lets the user pick a customer: it searches the server by phone text within the agent id passed
 * in the launching Intent, shows paged results, and on a row tap returns the chosen Customer with
 * RESULT_OK and finishes. Search submission, text changes and swipe refresh go through
 * loadFirstPage, which resets to page 1 and replaces the list; reaching the list end calls
 * loadNextPage to append 20 more. pageNo and requestSeq are shared, and every callback compares
 * its captured sequence with requestSeq so replies from an older query are dropped. onCreate
 * itself starts no request; the list fills once the user types or refreshes.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class CustomerSearchActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private LinearLayout rootLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private BaseQuickAdapter adapter;
    /**
     * 1-based page last requested; advanced before each next-page request and stepped back when
     * that request fails.
     */
    private int pageNo = 1;
    /**
     * Query text sent as the phone parameter; empty until the user types.
     */
    private String phone = "";
    /**
     * Read from the launching Intent in onCreate and sent with every request; 0 when the extra is
     * absent.
     */
    private int customerAgentId = 0;
    /**
     * Only loadFirstPage increments it; each callback checks its captured copy against it before
     * touching shared state.
     */
    private int requestSeq = 0;

    /**
     * Starts a new search and replaces the list with page 1 of 20 rows.
     */
    private void loadFirstPage() {
        pageNo = 1;
        final int seq = ++requestSeq;
        // Load-more is off until this request finishes, so a scroll cannot ask for page 2 of a
        // query being replaced.
        adapter.setEnableLoadMore(false);

        Map<String, String> params = new HashMap<>();
        params.put("customerAgentId", String.valueOf(customerAgentId));
        params.put("phone", phone);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.erp.example/h/customer/deal/search", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // The reply is parsed before the sequence check, so a stale reply can still
                    // raise a toast, but only the newest one replaces the list.
                    if (seq == requestSeq && returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(),
                                Customer.class);

                        adapter.setNewData(customers);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // A stale request returns early, so an older reply cannot stop the spinner or
                // reopen load-more for a newer one; the current request reopens load-more whether
                // or not rows came back.
                if (seq != requestSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        });
    }

    private void loadNextPage() {
        pageNo++;
        // Captured without incrementing, so a search typed while this page loads makes its reply
        // stale.
        final int seq = requestSeq;

        Map<String, String> params = new HashMap<>();
        params.put("customerAgentId", String.valueOf(customerAgentId));
        params.put("phone", phone);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.erp.example/h/customer/deal/search", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Stale replies are dropped before any rollback, because loadFirstPage has already
                // reset pageNo to 1.
                if (seq != requestSeq) return;

                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(),
                                Customer.class);
                        adapter.addData(customers);

                        // Fewer than 20 rows marks the last page: 33 matches give 20 then 13, and
                        // the 13-row page ends load-more.
                        if (customers.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // Rolling back keeps pageNo on the last loaded page so a retry requests
                        // the same page again.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    pageNo--;
                    adapter.loadMoreFail();
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Same guard as onSuccess: after a new search, decrementing would push the reset
                // pageNo below 1.
                if (seq == requestSeq) {
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefreshLayout.setEnabled(true);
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
        setContentView(R.layout.activity_customer_search);

        rootLayout = (LinearLayout) findViewById(R.id.activity_customer_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchView = (SearchView) findViewById(R.id.sv_search);

        setTitleText("客源选择");
        initTitleBar();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                phone = query;
                loadFirstPage();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Exactly #*#*#* opens IPConfigActivity; clearing the box is ignored, so phone and
                // the shown results stay as they were, and any other text searches immediately.
                if ("#*#*#*".equals(newText)) {
                    //打开设置页面
                    Intent i = new Intent(CustomerSearchActivity.this, IPConfigActivity.class);
                    startActivity(i);
                } else if (!"".equals(newText)) {
                    phone = newText;
                    loadFirstPage();
                }

                return true;
            }
        });

        // 获取searchView的TextView
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Reaches the SearchView's internal text field through the platform id search_src_text to
        // set a 12sp size and colors.
        TextView textView = (TextView) searchView.findViewById(id);
        // 更改文字尺寸
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        // The library's item-click listener supplies an adapter parameter that hides the field, so
        // the field is reached through CustomerSearchActivity.this to fetch the tapped Customer.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent data = new Intent();
                data.putExtra("customer", (Customer) CustomerSearchActivity.this.adapter
                        .getData().get(position));
                // The chosen customer goes back to the caller and this screen closes in the same
                // step.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        adapter = new BaseQuickAdapter(R.layout.item_customer, new ArrayList()) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindItem(helper, (Customer) item);
            }

            protected void bindItem(BaseViewHolder helper, Customer item) {
                // Profile images use scaledImageOptions with a null argument, unlike the avatar
                // options in the list screen.
                x.image()
                        .bind(((ImageView) helper.getView(R.id.iv_url)),
                                FormUtils.withHttpPrefix(item.getProfile()),
                                HttpHelper.scaledImageOptions(null));
                // Same row layout as the customer list, minus the agent name and the click
                // handlers; captions are highlighted in gray.
                helper.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getName()))
                        .setText(R.id.tv_how_long, DateUtils.timeAgo(new Date(item.getCreatedTime())))
                        .setText(R.id.tv_use,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerSearchActivity.this, R.color.font_color_gray),
                                        "购房用途：" + FormUtils.nullToEmpty(item.getUse()),
                                        "购房用途："))
                        .setText(R.id.tv_down_payment,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerSearchActivity.this, R.color.font_color_gray),
                                        "首付：" + NumberFormatUtils.formatMoney(item.getDownPayment()),
                                        "首付："))
                        .setText(R.id.tv_price_max,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerSearchActivity.this, R.color.font_color_gray),
                                        "购买力：" + NumberFormatUtils.formatMoney(item.getPriceMax()),
                                        "购买力："))
                        .setText(R.id.tv_intent,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerSearchActivity.this, R.color.font_color_gray),
                                        "意向小区：" + FormUtils.nullToEmpty(item.getCourtText()),
                                        "意向小区："));
                helper.setText(R.id.tv_label, FormUtils.nullToEmpty(item.getRankView()));
            }
        };

        /** 设置上拉加载 **/
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // Read after the adapter is set up; a missing or non-positive id only shows a toast, the
        // screen stays open and later searches send that value.
        customerAgentId = getIntent().getIntExtra("customerAgentId", 0);
        if (customerAgentId <= 0) {
            ToastUtils.showShort("数据传递异常！");
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The end of the list triggers the next page of the current phone search.
        loadNextPage();
    }
}
