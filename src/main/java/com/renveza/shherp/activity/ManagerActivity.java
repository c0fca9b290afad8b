/*
 * Shows a paged list of outlets fetched 20 at a time, with pull-to-refresh, load-more on scroll, a
 * floating add button and a long-press menu, both of which open OutletActivity. loadOutlets
 * restarts from page 1 and bumps loadGeneration; loadNextPage captures that generation and drops
 * any response that arrives after a newer reload, so a stale page is never appended to the fresh
 * list. Returning from OutletActivity with RESULT_OK reloads the first page.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Outlet;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 门店管理
 */
public class ManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListView outletList;
    private FloatingActionButton addButton;
    /**
     * Backing list shared by reference with outletAdapter: loadOutlets clears and refills it,
     * loadNextPage appends to it.
     */
    private ArrayList<Outlet> outlets = new ArrayList<>();
    private CommonAdapter outletAdapter;
    /**
     * Page number of the most recent request; reset to 1 by loadOutlets and increased before each
     * next-page request, even one that later fails.
     */
    private int pageNo = 1;
    /**
     * Counts first-page reloads; a next-page callback whose captured value differs from it belongs
     * to an older list and is ignored.
     */
    private int loadGeneration = 0;

    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    private void refreshData() {
        loadOutlets();
    }

    private void loadOutlets() {
        // Load-more stays off until the first page arrives, so scrolling cannot request page 2
        // ahead of page 1.
        outletList.setLoadMoreEnable(false);
        pageNo = 1;
        loadGeneration++;

        Map<String, String> queries = new HashMap<>();
        queries.put("pageNo", String.valueOf(pageNo));
        queries.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.server.example/h/outlet", queries, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                swipeLayout.setRefreshing(false);
                // On failure the footer shows "no more data" instead of offering another page.
                outletList.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    swipeLayout.setRefreshing(false);

                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // The list is cleared only after a successful response, so a failed
                        // refresh keeps the old rows on screen.
                        outlets.clear();
                        List<Outlet> os = JSONObject.parseArray(rd.getContent(), Outlet.class);
                        outlets.addAll(os);
                        outletAdapter.notifyDataSetChanged();
                    }
                    // Fewer than 20 items means there is only one page: 13 items shows "no more
                    // data", exactly 20 enables load-more. When the response is not a success, the
                    // old list size decides.
                    if (outlets.size() < 20) {
                        outletList.setLoadMoreViewTextNoMoreData();
                    } else {
                        outletList.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        // 请求下一页
        pageNo++;
        // For example, generation 3 is captured here; if the user pulls to refresh before this
        // page returns, loadGeneration becomes 4 and the result is discarded.
        final int generation = loadGeneration;
        Map<String, String> queries = new HashMap<>();
        queries.put("pageNo", String.valueOf(pageNo));
        queries.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.server.example/h/outlet", queries, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (generation != loadGeneration) {
                    return;
                }
                outletList.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        List<Outlet> outletItems = JSONObject.parseArray(rd.getContent(), Outlet.class);
                        outlets.addAll(outletItems);
                    }
                    // Runs even when the response is not a success, ending the footer's loading
                    // state either way.
                    outletAdapter.notifyDataSetChanged();
                    outletList.loadMoreComplete();
                    // Stops paging once the list reaches the server's total: pages of 20, 20 and 5
                    // against a total of 45 give 45 ≥ 45.
                    if (outlets.size() >= rd.getTotal()) {
                        outletList.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadOutlets();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies; both the add button and the context menu start
        // OutletActivity with code 1.
        if (RESULT_OK == resultCode) {
            loadOutlets();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed row's position indexes outlets directly, because the adapter shows that
        // same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.delete:
                Intent intent = new Intent(ManagerActivity.this, OutletActivity.class);
                // The menu item with id delete opens OutletActivity with the long-pressed outlet
                // passed under the extra "outlet".
                intent.putExtra("outlet", outlets.get(info.position));
                startActivityForResult(intent, 1);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        initTitleBar();
        this.setTitleText("门店管理");
        this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        this.outletList = (LoadMoreListView) findViewById(R.id.lv_list);
        this.addButton = (FloatingActionButton) findViewById(R.id.fab);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        outletAdapter = new CommonAdapter<Outlet>(ManagerActivity.this, R.layout.item_manager_other, outlets) {
            @Override
            protected void convert(ViewHolder holder, Outlet outlet, int i) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_store_url);
                String imgUrl = outlet.getImg();
                // 多张图片以";"分隔时只取第一张
                imgUrl = (imgUrl == null || "".equals(imgUrl))
                        ? "" : (imgUrl.contains(";")) ? imgUrl.substring(0, imgUrl.indexOf(";")) : imgUrl;
                x.image().bind(imageView,
                        FormUtils.withHttpPrefix(imgUrl),
                        HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));

                // Each detail line keeps its gray label prefix; a null field shows the label alone
                // instead of the text "null".
                holder.setText(R.id.tv_store_name, FormUtils.nullToEmpty(outlet.getName()))
                        .setText(R.id.tv_shop_owner, FormUtils.buildHighlightText(ContextCompat.getColor(ManagerActivity.this, R.color.font_color_gray), (outlet.getMgrName() == null) ? "店长：" : "店长：" + outlet.getMgrName(), "店长："))
                        .setText(R.id.tv_phone, FormUtils.buildHighlightText(ContextCompat.getColor(ManagerActivity.this, R.color.font_color_gray), (outlet.getMgrPhone() == null) ? "联系电话：" : "联系电话：" + outlet.getMgrPhone(), "联系电话："))
                        .setText(R.id.tv_address, FormUtils.buildHighlightText(ContextCompat.getColor(ManagerActivity.this, R.color.font_color_gray), (outlet.getAddress() == null) ? "地址：" : "地址：" + outlet.getAddress(), "地址："));
            }
        };

        outletList.setAdapter(outletAdapter);
        outletList.setOnLoadMoreListener(loadMoreListener);

        // Long-pressing a row builds its menu in onCreateContextMenu.
        registerForContextMenu(outletList);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this, OutletActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Loads the first page once all views, the adapter and the listeners are set.
        refreshData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates menu_manager for every long-pressed row; the choice is handled in
        // onContextItemSelected.
        this.getMenuInflater().inflate(R.menu.menu_manager,menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
