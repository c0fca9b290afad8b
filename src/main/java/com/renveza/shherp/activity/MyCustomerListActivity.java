/*
 * Shows a paged, pull-to-refresh list of customers filtered by a status string, fetched from a
 * remote endpoint and drawn by an inline adapter. loadCustomers fetches page 1, replaces the
 * shared customers list on success and bumps loadGeneration; loadNextPage appends later pages and
 * drops any response whose captured generation no longer matches, so a stale page cannot land on a
 * refreshed or re-filtered list. Both requests send pageNo, size and status. Rows, the context
 * menu and the add button open edit or follow-up screens, and onActivityResult reloads page 1 when
 * they return.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.School;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyCustomerListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Sent as the size parameter; after a first-page load, fewer rows than this means there is
     * nothing more to page in.
     */
    private static final int PAGE_SIZE = 20;
    
    private LoadMoreListView loadMoreListView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton addButton;
    private CommonAdapter customerAdapter;
    /**
     * Shared with the adapter and changed in place with clear and addAll, so notifyDataSetChanged
     * picks up the changes; click handlers index into it by row position.
     */
    private ArrayList<Customer> customers = new ArrayList<>();
    /**
     * Page numbers start at 1: loadCustomers resets to 1, and loadNextPage increments before
     * sending, so the first next-page request asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Counts first-page loads. Example: a next-page request captures 3, the user pulls to refresh
     * and it becomes 4, so the older response is ignored when it arrives.
     */
    private int loadGeneration = 0;
    /**
     * Sent with every request and replaced by the title of whichever options item is selected.
     */
    private String status = "正常";


    private void reload() {
        loadCustomers();
    }

    private void loadCustomers() {
        // Load-more stays off until the success handler re-enables it, which happens only when a
        // full page is present.
        loadMoreListView.setLoadMoreEnable(false);
        pageNo = 1;
        // Invalidates any next-page callback still pending from the previous list.
        loadGeneration++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(PAGE_SIZE));
        params.put("status", status);
        HttpHelper.getWithQuery("https://www.shop.example/h/customer", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                refreshLayout.setRefreshing(false);
                // After a failed first-page request load-more remains disabled, so paging stops
                // until the next reload.
                loadMoreListView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    refreshLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The old rows are cleared only when the server reports success; otherwise
                        // the previous list stays on screen.
                        customers.clear();
                        List<Customer> customerList = JSONObject.parseArray(returnData.getContent(), Customer.class);
                        for (int i = 0; i < customerList.size(); i++) {
                            // Each customer carries its schools as a JSON string, which is parsed
                            // here into School objects.
                            customerList.get(i).setSchools(JSONObject.parseArray(customerList.get(i).getSchool(),
                                    School.class));
                        }
                        customers.addAll(customerList);
                        customerAdapter.notifyDataSetChanged();
                    }
                    // Uses the current list size, whether or not this response succeeded. Example:
                    // 20 rows re-enables load-more, while 7 rows shows the no-more-data footer.
                    if (customers.size() < PAGE_SIZE) {
                        loadMoreListView.setLoadMoreViewTextNoMoreData();
                    } else {
                        loadMoreListView.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    // A parse failure only shows the exception text; load-more remains disabled
                    // because it was switched off before the request.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        pageNo++;
        // Captured now and compared in both callbacks, so a reload started meanwhile makes this
        // response a no-op.
        final int generation = loadGeneration;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(PAGE_SIZE));
        params.put("status", status);
        HttpHelper.getWithQuery("https://www.shop.example/h/customer", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (generation != loadGeneration) {
                    return;
                }
                loadMoreListView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> list = JSONObject.parseArray(returnData.getContent(), Customer.class);
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setSchools(JSONObject.parseArray(list.get(i).getSchool(), School.class));
                        }
                        customers.addAll(list);
                    }
                    // Runs even when the server reports failure, so the load-more footer is reset
                    // in both cases.
                    customerAdapter.notifyDataSetChanged();
                    loadMoreListView.loadMoreComplete();
                    // Stops paging once the list reaches the server's total. Example: total 45
                    // gives 20 rows, then 40 (continue), then 45 (stop).
                    if (customers.size() >= returnData.getTotal()) {
                        loadMoreListView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // Unlike the first-page handler, a failure here also ends paging.
                    loadMoreListView.setLoadMoreViewTextNoMoreData();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        loadCustomers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the follow-up screen always reloads; other screens only on success
        if (requestCode == 2) {
            loadCustomers();
        } else {
            if (resultCode == RESULT_OK) {
                loadCustomers();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes customers directly, so list rows and list entries must correspond
        // one to one.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Intent intent;
        switch (item.getItemId()) {
            case R.id.edit:
                intent = new Intent(this, CustomerActivity.class);
                intent.putExtra("customer", customers.get(info.position));
                // Request code 1 reloads on return only when the editor returns RESULT_OK.
                startActivityForResult(intent, 1);
                break;
            case R.id.look:
                intent = new Intent(this, CustomerFollowActivity.class);
                intent.putExtra("customer", customers.get(info.position));
                // Opened without a result, so coming back from this entry does not reload, unlike
                // a tap on the row.
                startActivity(intent);
                break;
        }
        // Returns true for any item, marking the selection as handled.
        return true;
    }

    /**
     * Registered on the list view in onCreate, so scrolling to the end triggers the next-page
     * request.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_customer_list);
        initTitleBar();
        setTitleText("我的客源");
        this.addButton = (FloatingActionButton) findViewById(R.id.fab);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        this.loadMoreListView = (LoadMoreListView) findViewById(R.id.lv_list);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.item_customer_other, customers) {
            @Override
            protected void convert(ViewHolder helper, Customer item, final int position) {
                ImageView imageView = (ImageView) helper.getView(R.id.iv_url);
                final TextView intentTagTv = (TextView) helper.getView(R.id.tv_intent_tag);

                // The profile path is prefixed before being handed to the image loader with the
                // avatar display options.
                x.image().bind(imageView, FormUtils.withHttpPrefix(item.getProfile()), HttpHelper.avatarOptions());

                helper.setText(R.id.tv_label, FormUtils.nullToEmpty(item.getRankView()));
                helper.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getName()));
                // createdTime is treated as epoch milliseconds for the relative-age text.
                helper.setText(R.id.tv_how_long, DateUtils.timeAgo(new Date(item.getCreatedTime())));
                // Each detail line passes the full text, its label prefix and a gray color, so the
                // label is styled apart from the value.
                helper.setText(R.id.tv_use, FormUtils.buildHighlightText(ContextCompat.getColor(context, R.color.font_color_gray),
                        "购房用途：" + FormUtils.nullToEmpty(item.getUse()), "购房用途："));
                helper.setText(R.id.tv_down_payment, FormUtils.buildHighlightText(ContextCompat.getColor(context, R.color.font_color_gray),
                        "首付：" + NumberFormatUtils.formatMoney(item.getDownPayment()), "首付："));
                helper.setText(R.id.tv_price_max, FormUtils.buildHighlightText(ContextCompat.getColor(context, R.color.font_color_gray),
                        "购买力：" + NumberFormatUtils.formatMoney(item.getPriceMax()), "购买力："));
                helper.setText(R.id.tv_intent, FormUtils.buildHighlightText(ContextCompat.getColor(context, R.color.font_color_gray),
                        "意向小区：" + FormUtils.nullToEmpty(item.getCourtText()), "意向小区："));
                // The listener below is attached even when the tag is hidden.
                intentTagTv.setVisibility(item.isIntentPaid() ? View.VISIBLE : View.GONE);
                intentTagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCustomerListActivity.this, DialogIntentPaidActivity.class);
                        intent.putExtra("id", customers.get(position).getId());
                        startActivity(intent);
                    }
                });
                
                helper.getView(R.id.swipe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCustomerListActivity.this, CustomerFollowActivity.class);
                        intent.putExtra("customer", customers.get(position));
                        // Request code 2 makes onActivityResult reload regardless of the result
                        // code.
                        startActivityForResult(intent, 2);
                    }
                });

                TextView tvDetail = (TextView) helper.getView(R.id.tv_detail);
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCustomerListActivity.this, CustomerActivity.class);
                        intent.putExtra("customer", customers.get(position));
                        startActivityForResult(intent, 1);
                    }
                });
                // Forced visible on every bind, so a recycled row never keeps a hidden detail
                // button.
                tvDetail.setVisibility(View.VISIBLE);
            }
        };
        loadMoreListView.setAdapter(customerAdapter);
        loadMoreListView.setOnLoadMoreListener(loadMoreListener);
        // A long press on a row shows the customer context menu handled in onContextItemSelected.
        registerForContextMenu(loadMoreListView);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCustomerListActivity.this, CustomerActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Runs last because the callbacks use the refresh layout, list view and adapter set up
        // above.
        reload();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_customer, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_house_status_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title of the selected menu item becomes the status value sent with each request, so
        // titles in that menu must match the server's status values.
        status = item.getTitle().toString();
        loadCustomers();
        return true;
    }
}
