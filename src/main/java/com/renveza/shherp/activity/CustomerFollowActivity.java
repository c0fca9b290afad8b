/*
 * Shows one customer's summary card above a paged list of that customer's follow-up records. When
 * the customer's creator is logged in, it also offers bottom tabs that open a dialog for adding a
 * new record. onCreate looks up the views and then calls loadCustomer, which reads the customer
 * passed in the launching Intent, fills the header, builds the list adapter and requests the first
 * page. loadFollowUps resets to page one and replaces the list, while loadMoreFollowUps appends
 * the next page of 20 and steps pageNo back if that fails. Any activity started for a result that
 * returns RESULT_OK makes the screen reload page one and re-check the intent-money flag. Every
 * request URL is built from the customer field's id, so that field must be set before any load
 * runs.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.PhoneUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.CustomerFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;


public class CustomerFollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BottomNavigationBar.OnTabSelectedListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private TextView use;

    private TextView intentText;

    private TextView label;

    private TextView downPayment;

    private TextView priceMax;

    private LinearLayout rootLayout;

    private BottomNavigationBar bottomNavigationBar;

    private LinearLayout followLayout;

    private RelativeLayout itemLayout;

    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    private TextView recommendHouse;

    private TextView wechat;

    private TextView phone;

    private TextView name;

    private TextView howLong;

    private ImageView profileImage;

    private TextView intentTag;

    /**
     * Raw adapter whose items are all cast to CustomerFollowUp in convert. loadFollowUps replaces
     * its list and loadMoreFollowUps appends to it.
     */
    private BaseQuickAdapter followAdapter;

    /**
     * Set once in loadCustomer from the "customer" Intent extra. When it is null, loadCustomer
     * returns before any list, listener or request is set up.
     */
    private Customer customer;
    /**
     * Index of the last chosen bottom tab, from 0 to 3. openFollowDialog reads it to pick the flag
     * and request code.
     */
    private int selectedTab = 0;
    /**
     * One-based number of the last follow-up page requested. loadFollowUps resets it to 1,
     * load-more raises it before the request and lowers it again on any failure, so a retry asks
     * for the same page.
     */
    private int pageNo = 1;

    private TextView detail;

    /**
     * All views are looked up before loadCustomer runs, because loadCustomer writes to them and
     * wires their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_follow);
        detail = (TextView) findViewById(R.id.tv_detail);
        initTitleBar();
        setTitleText("客源跟进记录");
        priceMax = (TextView) findViewById(R.id.tv_price_max);
        rootLayout = (LinearLayout) findViewById(R.id.activity_customer_follow);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recommendHouse = (TextView) findViewById(R.id.tv_recommend_house);
        wechat = (TextView) findViewById(R.id.tv_wechat);
        phone = (TextView) findViewById(R.id.tv_phone);
        itemLayout = (RelativeLayout) findViewById(R.id.ll_item);
        label = (TextView) findViewById(R.id.tv_label);
        intentText = (TextView) findViewById(R.id.tv_intent);
        intentTag = (TextView) findViewById(R.id.tv_intent_tag);
        downPayment = (TextView) findViewById(R.id.tv_down_payment);
        use = (TextView) findViewById(R.id.tv_use);
        howLong = (TextView) findViewById(R.id.tv_how_long);
        name = (TextView) findViewById(R.id.tv_name);
        profileImage = (ImageView) findViewById(R.id.iv_url);
        loadCustomer();
    }

    /**
     * Sends the tab index plus one as "flag": tab 0 gives 1, up to tab 3 giving 4. Only the
     * intent-money tab (index 2) uses request code 3; the others use 1. onActivityResult ignores
     * the code, so every tab leads to the same reload. An index outside 0 to 3 sends no flag and
     * uses code 1.
     */
    private void openFollowDialog() {
        int requestCode = 1;
        Intent intent = new Intent(this, DialogCustomerActivity.class);
        intent.putExtra("customer", customer);
        switch (selectedTab) {
            case 0:
                intent.putExtra("flag", 1);
                break;
            case 1:
                intent.putExtra("flag", 2);
                break;
            case 2:
                requestCode = 3;
                intent.putExtra("flag", 3);
                break;
            case 3:
                intent.putExtra("flag", 4);
                break;
            default:
                break;
        }

        startActivityForResult(intent, requestCode);
    }

    private void loadCustomer() {
        customer = getIntent().getParcelableExtra("customer");
        if (customer == null) {
            ToastUtils.showShort(R.string.data_error);
            return;
        }

        // The four tabs are built only for the user who created this customer; other users get no
        // tabs, so they can never reach openFollowDialog.
        if (LoginSession.getUserId() == customer.getCreatedBy()) {
            bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
            bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(R.drawable.follow, "跟进").setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.look, "带看").setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.intent_money, "意向金").setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.third_part, "三方").setActiveColorResource(R.color.bg_color_green))
                    .setFirstSelectedPosition(selectedTab)
                    .initialise();
            bottomNavigationBar.setTabSelectedListener(this);
        }
        x.image().bind(profileImage, FormUtils.withHttpPrefix(customer.getProfile()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_INSIDE));

        // rank is final so the recommend click listener can reuse it. Its "C" check drives both
        // the greyed styling and the blocked click below.
        final String rank = FormUtils.nullToEmpty(customer.getRankView());
        label.setText(rank);
        name.setText(FormUtils.nullToEmpty(customer.getName()));
        howLong.setText(DateUtils.timeAgo(new Date(customer.getCreatedTime())));
        // Each of these four lines passes the full text together with its label prefix and the
        // gray colour to buildHighlightText, so only the label part is meant to be styled.
        use.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray), "购房用途：" + FormUtils.nullToEmpty(customer.getUse()), "购房用途："));
        downPayment.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray), "首付：" + NumberFormatUtils.formatMoney(customer.getDownPayment()), "首付："));
        priceMax.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray), "购买力：" + NumberFormatUtils.formatMoney(customer.getPriceMax()), "购买力："));
        intentText.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray), "意向小区：" + FormUtils.nullToEmpty(customer.getCourtText()), "意向小区："));
        // Initial visibility comes from the customer passed in; loadIntentPaid later refreshes it
        // from the server.
        intentTag.setVisibility(customer.isIntentPaid() ? View.VISIBLE : View.GONE);
        // Tapping the tag opens the refund dialog with request code 2. When that dialog returns
        // RESULT_OK, the list and this tag are both reloaded.
        intentTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerFollowActivity.this, DialogReIntentPaidActivity.class);
                intent.putExtra("id", customer.getId());
                startActivityForResult(intent, 2);
            }
        });

        // Only the creator sees the real phone and WeChat values; everyone else sees six
        // asterisks.
        if (LoginSession.getUserId() == customer.getCreatedBy()) {
            phone.setText(FormUtils.nullToEmpty(customer.getPhone()));
            wechat.setText(FormUtils.nullToEmpty(customer.getWechat()));
        } else {
            phone.setText("******");
            wechat.setText("******");
        }
        // The asterisk check is what blocks dialing: masked text contains "*", so a masked or
        // blank number is never dialed. The number that is dialed is the untrimmed text.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                if (!"".equals(number) && !number.contains("*")) {
                    PhoneUtils.dial(CustomerFollowActivity.this, phone.getText().toString());
                }
            }
        });

        // A substring test, so any rank text containing a capital C greys the button out; for
        // example "C" matches but "A" does not.
        if (rank.contains("C")) {
            recommendHouse.setBackgroundResource(R.color.bg_color_gray_light);
            recommendHouse.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
        }
        recommendHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rank.contains("C")) {
                    ToastUtils.showShort("C级客源不能推荐");
                } else {
                    Intent recommendHouse = new Intent(CustomerFollowActivity.this, RecommendHouseActivity.class);
                    recommendHouse.putExtra("customer", customer);
                    startActivity(recommendHouse);
                }
            }
        });

        // Pull-to-refresh calls onRefresh, which reloads page one.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(0x2F, 0xDF, 0xBD));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // Starts with an empty list; the first page arrives through setNewData in loadFollowUps.
        followAdapter = new BaseQuickAdapter(R.layout.item_customer_follow, new ArrayList()) {
            @Override
            protected void convert(BaseViewHolder helper, final Object item) {
                bindFollowUp(helper, (CustomerFollowUp) item);
            }

            // An empty or "跟进" flag hides the picture and caption. Any other flag shows the
            // picture with a tap-to-preview and picks a house caption based on the flag.
            protected void bindFollowUp(BaseViewHolder holder, final CustomerFollowUp up) {
                String flag = FormUtils.nullToEmpty(up.getFlag());
                if ("".equals(flag) || "跟进".equals(flag)) {
                    holder.getView(R.id.iv_pic).setVisibility(View.GONE);
                    holder.getView(R.id.tv_text).setVisibility(View.GONE);
                } else {
                    x.image().bind((ImageView) holder.getView(R.id.iv_pic), FormUtils.withHttpPrefix(up.getImg()), HttpHelper.scaledImageOptions(null));
                    holder.getView(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Preview opens with a single photo, this record's image, and with
                            // deletion turned off.
                            PhotoPreview.builder()
                                    .setShowDeleteButton(false)
                                    .setPhotos(new ArrayList<String>() {{
                                        add(FormUtils.withHttpPrefix(up.getImg()));
                                    }})
                                    .start(CustomerFollowActivity.this);
                        }
                    });

                    if ("带看".equals(flag)) {
                        holder.setText(R.id.tv_text, "带看房源：" + FormUtils.nullToEmpty(up.getHouse()));
                    } else if ("意向金".equals(flag)) {
                        holder.setText(R.id.tv_text, "意向金房源：" + FormUtils.nullToEmpty(up.getHouse()));
                    } else if ("退意向金".equals(flag)) {
                        // The highlight text is the whole caption, so the entire refund line is
                        // coloured red, not just its label.
                        holder.setText(R.id.tv_text, FormUtils.buildHighlightText(Color.RED, "退意向金房源：" + FormUtils.nullToEmpty(up.getHouse()), "退意向金房源：" + FormUtils.nullToEmpty(up.getHouse())));
                    } else if ("三方".equals(flag)) {
                        holder.setText(R.id.tv_text, "三方房源：" + FormUtils.nullToEmpty(up.getHouse()));
                    }

                    // Visibility is set explicitly because rows are recycled, and an earlier plain
                    // follow-up row may have hidden these views.
                    holder.getView(R.id.iv_pic).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_text).setVisibility(View.VISIBLE);
                }

                // createdTime is passed to Date(long), so it is read as epoch milliseconds and
                // shown as year-month-day hour:minute.
                holder.setText(R.id.tv_time, DateUtils.formatDate(new Date(up.getCreatedTime()), "yyyy-MM-dd HH:mm"))
                        .setText(R.id.tv_purpose, "目的：" + FormUtils.nullToEmpty(up.getGoal()))
                        .setText(R.id.tv_method, "方法：" + FormUtils.nullToEmpty(up.getWay()))
                        .setText(R.id.tv_result, "结果：" + FormUtils.nullToEmpty(up.getResult()));

                String roles = LoginSession.getRoles();
                // Shop managers can tap the suggestion to edit it
                if (roles.contains("店长")) {
                    // When no suggestion exists, managers get an empty string here while the other
                    // branch writes a single space. A suggestion dialog returning RESULT_OK
                    // reloads the list, which then shows the new text.
                    holder.setText(R.id.tv_suggest, "".equals(FormUtils.nullToEmpty(up.getSuggest())) ? "" : "店长意见：" + FormUtils.nullToEmpty(up.getSuggest()));
                    final int id = up.getId();
                    holder.getView(R.id.tv_suggest).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CustomerFollowActivity.this, DialogShopownerSuggest.class);
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    holder.setText(R.id.tv_suggest, "".equals(FormUtils.nullToEmpty(up.getSuggest())) ? " " : "店长意见：" + FormUtils.nullToEmpty(up.getSuggest()));
                }
            }
        };

        // The load-more listener and the adapter are both attached before the first page request,
        // so the adapter is ready when the response arrives.
        followAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(followAdapter);
        loadFollowUps();

        // Opens the customer detail screen with request code 1. The link is shown only when the
        // customer's ownerId matches the current user.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerInfo = new Intent(CustomerFollowActivity.this, CustomerActivity.class);
                customerInfo.putExtra("customer", customer);
                startActivityForResult(customerInfo,1);
            }
        });
        if(customer.getOwnerId()==LoginSession.getUserId())
            detail.setVisibility(View.VISIBLE);
        else
            detail.setVisibility(View.GONE);
    }

    //加载意向金信息
    private void loadIntentPaid() {
        // The query is empty; the customer id goes in the path. Only intentTag's visibility is
        // updated. The parsed customer is a local variable that shadows the field, so the field
        // keeps the data from the Intent.
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://www.server.example/h/customer/%s", customer.getId()), params, new JsonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        Customer customer = JSONObject.parseObject(returnData.getContent(), Customer.class);
                        if (customer != null) {
                            intentTag.setVisibility(customer.isIntentPaid() ? View.VISIBLE : View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse or content failure is only reported as a toast with the exception
                    // message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Resets to page 1 and turns load-more off while the request runs, so scrolling cannot ask for
     * page 2 before page 1 has replaced the list.
     */
    private void loadFollowUps() {
        pageNo = 1;
        followAdapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(String.format("https://www.server.example/h/customer/followup/%s", customer.getId()), params, new JsonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CustomerFollowUp> followUps = JSONObject.parseArray(returnData.getContent(), CustomerFollowUp.class);
                        // setNewData replaces every row, which discards any pages appended
                        // earlier.
                        followAdapter.setNewData(followUps);
                        followAdapter.notifyDataSetChanged();
                    }
                    // Load-more stays on only while the server total exceeds the rows shown. For
                    // example, a total of 45 with 20 rows enables it, and a total of 15 with 15
                    // rows disables it. This runs even when isSuccess is false, comparing against
                    // the old list.
                    followAdapter.setEnableLoadMore(returnData.getTotal() > followAdapter.getData().size());

                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a network error, load-more is turned back on so the user can still scroll
                // to retry.
                followAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished runs after success and after error, so the refresh spinner always
                // stops.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pull-to-refresh is disabled during the request so a refresh cannot reset pageNo mid-load;
     * onFinished turns it back on.
     */
    private void loadMoreFollowUps() {
        pageNo++;
        swipeLayout.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(String.format("https://www.server.example/h/customer/followup/%s", customer.getId()), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CustomerFollowUp> followUps = JSONObject.parseArray(returnData.getContent(), CustomerFollowUp.class);
                        followAdapter.addData(followUps);
                        // A short page means there is nothing more: 13 rows calls loadMoreEnd.
                        // Exactly 20 rows calls loadMoreComplete, so the next scroll asks for
                        // another page, which may come back empty and then ends the list.
                        if (followUps.size() < 20) {
                            followAdapter.loadMoreEnd(false);
                        } else {
                            followAdapter.loadMoreComplete();
                        }
                    } else {
                        // Rolls back the increment so the footer's retry asks for the same page
                        // again.
                        pageNo--;
                        followAdapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // A parse failure is handled like a server failure: page rolled back and the
                    // footer marked failed.
                    pageNo--;
                    followAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error follows the same rollback path.
                pageNo--;
                followAdapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setEnabled(true);
            }

        });
    }

    @Override
    public void onRefresh() {
        loadFollowUps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadFollowUps();
            loadIntentPaid();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadMoreFollowUps();
    }

    @Override
    public void onTabSelected(int position) {
        selectedTab = position;
        openFollowDialog();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {
        openFollowDialog();
    }
}
