/*
 * Shows a paged, pull-to-refresh list of customers from the server, filtered by agent-name text
 * from the search box and by a status picked in the options menu. Search input, menu choice, swipe
 * refresh and the first call from onCreate all go through loadFirstPage, which resets paging and
 * replaces the adapter data. Scrolling to the end calls loadNextPage, which appends the next 20
 * rows. Both loaders share pageNo and loadGeneration: each first-page load bumps the generation,
 * and any reply whose captured generation no longer matches is ignored, so a late reply cannot
 * overwrite a newer query.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class CustomerListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private LinearLayout rootLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private BaseQuickAdapter adapter;
    /**
     * 1-based page last requested; loadNextPage advances it before sending and steps it back on
     * failure, so the next scroll retries the same page.
     */
    private int pageNo = 1;
    /**
     * Identifies the current query; only loadFirstPage increments it, and callbacks compare their
     * captured copy against it to drop stale replies.
     */
    private int loadGeneration = 0;
    /**
     * Sent as the agentName filter; empty until the user types in the search box.
     */
    private String agentName = "";
    /**
     * Default status filter; onOptionsItemSelected replaces it with the chosen menu item's title,
     * so those titles are what the server receives.
     */
    private String status = "正常";

    /**
     * Used once from onCreate; does the same as a swipe refresh.
     */
    private void reloadData() {
        loadFirstPage();
    }

    /**
     * Starts a fresh query with the current agentName and status and replaces the whole list with
     * page 1 of 20 rows.
     */
    private void loadFirstPage() {
        pageNo = 1;
        // Incrementing here invalidates every request still in flight, both earlier first-page
        // loads and next-page loads that captured the old value.
        final int generation = ++loadGeneration;
        // Load-more stays off while page 1 is pending, so a scroll cannot fire loadNextPage
        // against a pageNo that is being reset.
        adapter.setEnableLoadMore(false);

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("agentName", agentName);
        params.put("status", status);

        HttpHelper.getWithQuery("https://www.erp.example/h/customer/mgr", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Example: the user types two letters quickly, giving generations 5 and 6; if the
                // reply for 5 arrives after 6 started, it is dropped here and the list keeps the
                // newer results.
                if (generation != loadGeneration) {
                    return;
                }

                // The next-page flag below is set from total against rows held even when isSuccess
                // is false: total 45 with 20 rows enables load-more, total 20 with 20 rows
                // disables it.
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(),
                                Customer.class);

                        // setNewData replaces, not appends, so earlier pages from the previous
                        // query disappear.
                        adapter.setNewData(customers);
                        adapter.notifyDataSetChanged();
                    }

                    //处理是否有下一页
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());

                } catch (Exception e) {
                    // Parse failures surface only as a toast; the list keeps its previous
                    // contents.
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a network failure load-more is switched back on, so the user can still
                // scroll to trigger another request.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The spinner is cleared here rather than in onSuccess, so it also stops for stale
                // generations and for replies that fail to parse.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the page after pageNo and appends it; it does not bump the generation, so a later
     * loadFirstPage makes its reply stale.
     */
    private void loadNextPage() {
        pageNo++;
        // Captured without incrementing, so this request counts as part of the current query.
        final int generation = loadGeneration;

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("agentName", agentName);
        params.put("status", status);

        HttpHelper.getWithQuery("https://www.erp.example/h/customer/mgr", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (generation != loadGeneration) {
                    return;
                }

                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(),
                                Customer.class);
                        adapter.addData(customers);

                        // A short page means the end: with 45 customers, page 3 returns 5 rows and
                        // load-more is ended; exactly 20 rows leaves it open for another try.
                        if (customers.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // Undoing the increment keeps pageNo on the last page actually loaded, so
                        // loadMoreFail's retry asks for the same page again.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The rollback is skipped for stale requests because loadFirstPage has already
                // reset pageNo to 1; decrementing would leave it at 0.
                if (generation == loadGeneration) {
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
        // Pull-to-refresh keeps the current agentName and status filters.
        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        /** 进入页面时隐藏软键盘 */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The search view is looked up before initTitleBar.
        searchView = (SearchView) findViewById(R.id.sv_search);
        initTitleBar();

        setTitleText("本店客源");
        rootLayout = (LinearLayout) findViewById(R.id.activity_customer_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        // Raw adapter over Customer rows; convert casts each item, so its data must hold only
        // Customer objects.
        adapter = new BaseQuickAdapter(R.layout.item_customer, new ArrayList()) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindItem(helper, (Customer) item);
            }

            protected void bindItem(final BaseViewHolder helper, Customer item) {
                // Avatar loaded through xUtils after the profile path is passed through
                // withHttpPrefix.
                x.image()
                        .bind(((ImageView) helper.getView(R.id.iv_url)),
                                FormUtils.withHttpPrefix(item.getProfile()),
                                HttpHelper.avatarOptions());
                // Each labelled field is built with its caption passed as the highlighted part in
                // the gray font color, followed by the value; null text fields show as empty.
                helper.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getName()))
                        .setText(R.id.tv_how_long, DateUtils.timeAgo(new Date(item.getCreatedTime())))
                        .setText(R.id.tv_use,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerListActivity.this, R.color.font_color_gray),
                                        "购房用途：" + FormUtils.nullToEmpty(item.getUse()),
                                        "购房用途："))
                        .setText(R.id.tv_down_payment,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerListActivity.this, R.color.font_color_gray),
                                        "首付：" + NumberFormatUtils.formatMoney(item.getDownPayment()),
                                        "首付："))
                        .setText(R.id.tv_price_max,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerListActivity.this, R.color.font_color_gray),
                                        "购买力：" + NumberFormatUtils.formatMoney(item.getPriceMax()),
                                        "购买力："))
                        .setText(R.id.tv_intent,
                                FormUtils.buildHighlightText(ContextCompat.getColor(CustomerListActivity.this, R.color.font_color_gray),
                                        "意向小区：" + FormUtils.nullToEmpty(item.getCourtText()),
                                        "意向小区："))
                        .setText(R.id.tv_agent, FormUtils.nullToEmpty(item.getAgentName()));
                // The rank label is written after the chain and likewise falls back to empty text
                // when null.
                helper.setText(R.id.tv_label, FormUtils.nullToEmpty(item.getRankView()));

                // Position is taken at bind time; both click handlers below index the adapter data
                // with it.
                final int adapterPosition = helper.getAdapterPosition();
                helper.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(CustomerListActivity.this,
                                CustomerFollowActivity.class);
                        // The cast requires Customer to be Parcelable; result comes back under
                        // request code 2.
                        i.putExtra("customer", (Parcelable) mData.get(adapterPosition));
                        startActivityForResult(i, 2);
                    }
                });

                TextView tvDetail = helper.getView(R.id.tv_detail);
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(CustomerListActivity.this,
                                CustomerDetailActivity.class);
                        // The detail screen is opened with secret set to true for every row in
                        // this list.
                        i.putExtra("secret", true);
                        i.putExtra("customer", (Customer) CustomerListActivity.this.adapter.getData().get(adapterPosition));
                        startActivity(i);
                    }
                });

                // Forced visible on each bind, since the same item layout is reused across rows.
                tvDetail.setVisibility(View.VISIBLE);
            }
        };

        /** 设置上拉加载 **/
        adapter.setOnLoadMoreListener(this);
        // The load-more listener is set before the adapter is attached to the RecyclerView.
        recyclerView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                agentName = query;
                loadFirstPage();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing exactly #*#*#* opens IPConfigActivity instead of filtering; any other
                // text, including empty, becomes agentName and reloads at once, so each keystroke
                // sends a request and the generation check discards older replies.
                if ("#*#*#*".equals(newText)) {
                    //打开设置页面
                    Intent i = new Intent(CustomerListActivity.this, IPConfigActivity.class);
                    startActivity(i);
                } else {
                    agentName = newText;
                    loadFirstPage();
                }

                return true;
            }
        });

        // 获取searchView的TextView
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Finds the SearchView's internal text field by the platform id search_src_text so its
        // size and colors can be changed; assumes the platform provides that id.
        TextView textView = (TextView) searchView.findViewById(id);
        // 更改文字尺寸
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));

        // The first load happens only after adapter and listeners exist, since loadFirstPage uses
        // the adapter immediately.
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The status filter choices come from this menu; super's result decides whether the menu
        // is shown.
        getMenuInflater().inflate(R.menu.menu_house_status_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tapped item's title becomes the status parameter and the list restarts from page 1;
        // every menu item is treated as a filter.
        status = item.getTitle().toString();
        loadFirstPage();

        return true;
    }
}
