/*
 * Shows a paged, pull-to-refresh list of the user's houses, fetched as JSON from a house endpoint
 * and filtered by a status chosen in the options menu. loadFirstPage replaces the shared houses
 * list and loadNextPage appends to it, twenty rows per request, and the CommonAdapter renders that
 * same list. A generation counter lets a first-page load discard next-page replies still in
 * flight. Rows, the context menu and the floating button open HouseActivity to edit or create a
 * house, or HouseFollowActivity for follow-ups. A RESULT_OK return from a screen started for
 * result reloads page one.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Implements SwipeRefreshLayout's refresh callback and BaseQuickAdapter's load-more callback; both
 * lead into the same first-page and next-page loaders that the list's own load-more listener uses.
 */
public class MyHouseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeLayout;

    private LoadMoreListView listView;

    private FloatingActionButton fab;

    private CoordinatorLayout coordinatorLayout;

    private CommonAdapter<House> houseAdapter;

    /**
     * Backing list shared with houseAdapter and read by position in the click handlers and the
     * context menu, so each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<House> houses = new ArrayList<>();

    /**
     * 1-based page index sent to the server; loadFirstPage resets it to 1 and loadNextPage
     * increments it before each request.
     */
    private int pageNo = 1;

    /**
     * Incremented on every first-page load; next-page callbacks compare it with the value they
     * captured and drop their result once it has moved on.
     */
    private int loadGeneration = 0;

    /**
     * Sent as the status query parameter; set from the title of the selected options-menu item.
     */
    private String statusFilter = "";

    /**
     * Colors the sole-listing badge by age, using the hours counted from soleTime up to now: 12 or
     * more gives the green half-circle background and fewer gives the yellow one, so a listing
     * marked 5 hours ago shows yellow and one marked 30 hours ago shows green.
     */
    private void setDaysBackground(TextView dujiaView, Date soleTime) {
        int hours = DateUtils.hoursBetween(soleTime, new Date());
        if (hours >= 12) {
            dujiaView.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_half);
        } else {
            dujiaView.setBackgroundResource(R.drawable.bg_yellow_stroke_yellow_solid_circle_half);
        }
    }

    /**
     * load list data.
     */
    private void loadInitialData() {
        loadFirstPage();
    }

    /**
     * 首页.
     */
    private void loadFirstPage() {
        // Load-more stays off while page one is pending, so scrolling cannot request page 2 before
        // the list is rebuilt; it is turned back on only when a full page arrives.
        listView.setLoadMoreEnable(false);
        pageNo = 1;
        // Bumping the generation makes any next-page reply started before this point return early
        // instead of appending rows to the new list.
        loadGeneration++;
        Map<String, String> params = new HashMap<>();
        params.put("status", statusFilter);
        params.put("pageNo", String.valueOf(pageNo));
        // Page size 20 must match the full-page check in onSuccess, which decides whether more
        // pages exist.
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.erp.example/h/house", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The spinner is cleared on failure too, otherwise a failed pull-to-refresh would
                // keep spinning; the footer then shows no-more-data.
                swipeLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    swipeLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // Old rows are cleared only on a successful reply, so a failed response
                        // leaves the previous list on screen.
                        houses.clear();
                        List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
                        MyHouseListActivity.this.houses.addAll(houses);
                        houseAdapter.notifyDataSetChanged();
                    }
                    // This reads the field, not the parsed page: fewer than 20 rows in total means
                    // page one came back short, so 13 rows ends paging while exactly 20 enables
                    // load-more for page 2.
                    if (houses.size() < 20) {
                        listView.setLoadMoreViewTextNoMoreData();
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception ex) {
                    // Parse failures, including malformed JSON, appear only as a short toast of
                    // the exception message.
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * 分页加载.
     */
    private void loadNextPage() {
        // The page number advances before the request is sent, so the query carries the page being
        // fetched; 1 becomes 2 on the first scroll to the end.
        pageNo++;
        // Captures the generation at request time; a refresh or a filter change in between makes
        // this reply stale.
        final int generation = loadGeneration;
        Map<String, String> params = new HashMap<>();
        params.put("status", statusFilter);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.erp.example/h/house", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A stale failure must not touch the footer, which now belongs to the newer
                // first-page load.
                if (generation != loadGeneration) {
                    return;
                }
                listView.setLoadMoreViewTextNoMoreData();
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
                        List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
                        MyHouseListActivity.this.houses.addAll(houses);
                    }
                    // The adapter is refreshed and the footer's loading state is ended even when
                    // the server reports failure.
                    houseAdapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    // Compares the accumulated row count with the server's total: after page 2, 40
                    // rows against a total of 40 ends paging, while a total of 55 lets it
                    // continue.
                    if (houses.size() >= returnData.getTotal()) {
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return from any screen started for result, whether an edit or a new house,
        // reloads from page one; the request code is not checked.
        if (resultCode == RESULT_OK) {
            loadFirstPage();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position indexes straight into houses, which lines up with the adapter rows
        // because the adapter is built over the same list.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.edit:
                Intent intent = new Intent(MyHouseListActivity.this, HouseActivity.class);
                House house = houses.get(menuInfo.position);
                intent.putExtra("house", house);
                // Started for result so that a saved edit reloads the list through
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.look:
                Intent intentLook = new Intent(MyHouseListActivity.this, HouseFollowActivity.class);
                House houseLook = houses.get(menuInfo.position);
                intentLook.putExtra("house", houseLook);
                startActivity(intentLook);
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_house_list);

        initTitleBar();
        setTitleText("");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_my_house_list);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        listView = (LoadMoreListView) findViewById(R.id.lv_list);


        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(0x2f, 0xdf, 0xbd));


        // Each row is bound in convert from the houses list, using the item_house_my layout.
        houseAdapter = new CommonAdapter<House>(this, R.layout.item_house_my, houses) {

            @Override
            protected void convert(ViewHolder holder, House item, final int position) {
                // The chained setText calls below fill in the name, the price, a line of building,
                // door and floorage, the urgency label and a day count. The per-area price is left
                // off that line when floorage is 0, so no division by it happens. When days is not
                // positive, the day count falls back to the hours left in today.
                ImageView ivImage = (ImageView) holder.getView(R.id.iv_url);
                //加载图片
                x.image().bind(ivImage, FormUtils.withHttpPrefix(item.getTingImg()), HttpHelper.scaledImageOptions(null));
                //小区名称
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getCourtText()))
                        //价格
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(item.getPrice()))
                        //房号，面积
                        .setText(R.id.tv_text, FormUtils.nullToEmpty(item.getBuilding()) + ""
                                + FormUtils.nullToEmpty(item.getDoorNo())
                                + " "
                                + item.getFloorage() + ""
                                + (item.getFloorage() == 0 ? "" : NumberFormatUtils.formatDecimal(item.getPrice() / item.getFloorage()) + ""))
                        .setText(R.id.tv_label, FormUtils.nullToEmpty(item.getUrgency()))
                        .setText(R.id.tv_days, item.getDays() > 0 ? item.getDays() + "" : DateUtils.hoursToEndOfDay(new Date()) + "");
                TextView daysView = (TextView) holder.getView(R.id.tv_days);
                // The day count is shown or hidden on every bind, depending on the current status
                // filter.
                daysView.setVisibility(statusFilter.equals("") ? View.VISIBLE : View.GONE);

                TextView dujiaView = (TextView) holder.getView(R.id.tv_dujia);
                //设置背景颜色
                setDaysBackground(dujiaView, new Date(item.getSoleTime()));

                // The badge is shown only for sole listings, although its background is computed
                // for every row.
                dujiaView.setVisibility(item.isSole() ? View.VISIBLE : View.GONE);

                // Four tag strings are built from item fields; each becomes one TextView in the
                // flow layout below.
                String[] mVals = {item.getShi() + "" + item.getTing() + "" + item.getWei() + "", item.isPocYear() ? "" : "", item.getDecorationStandard(), item.getUse()};

                final LayoutInflater mInflater = LayoutInflater.from(context);

                final TagFlowLayout tagLayout = (TagFlowLayout) holder.getView(R.id.flow_layout);
                // A new TagAdapter is attached on every bind and inflates tv_flow_layout once for
                // each string in mVals.
                tagLayout.setAdapter(new TagAdapter<String>(mVals) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) mInflater.inflate(R.layout.tv_flow_layout, tagLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });

                View swipeButton = holder.getView(R.id.swipe);
                swipeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyHouseListActivity.this, HouseFollowActivity.class);
                        // position is captured when the row is bound and is looked up in houses
                        // when the click happens.
                        House house = houses.get(position);
                        intent.putExtra("house", house);
                        startActivity(intent);
                    }
                });

                TextView detailView = (TextView) holder.getView(R.id.tv_detail);
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyHouseListActivity.this, HouseActivity.class);
                        House house = houses.get(position);
                        intent.putExtra("house", house);
                        // Started for result so that saving the house reloads the list.
                        startActivityForResult(intent, 1);
                    }
                });
                detailView.setVisibility(View.VISIBLE);
            }
        };
        listView.setAdapter(houseAdapter);

        // The list's own load-more listener drives paging by calling loadNextPage.
        listView.setOnLoadMoreListener(loadMoreListener);
        // Long-pressing a row opens the menu_house context menu, which onContextItemSelected
        // handles.
        registerForContextMenu(listView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyHouseListActivity.this, HouseActivity.class);
                // Opens HouseActivity with no house extra; a RESULT_OK return reloads page one.
                startActivityForResult(intent, 1);
            }
        });

        // The first fetch happens here, with the initial status filter.
        loadInitialData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_house, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_house_status_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whichever menu item is tapped, its title text becomes the status parameter and the list
        // reloads from page one; the item is always reported as handled.
        statusFilter = item.getTitle().toString();
        loadFirstPage();
        return true;
    }
}
