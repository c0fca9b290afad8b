/*
 * Lists warrant officers in a sortable, paged list with pull-to-refresh, load-more paging and
 * long-press edit or delete. loadFirstPage resets to page 1 and replaces the rows, while
 * loadNextPage moves to the next page and appends. The loadGeneration counter is bumped by every
 * first-page load, so a next-page reply that started before a reset is dropped. The sort field
 * picked in the options menu is sent with every page request. Returning from the edit or add
 * screen with RESULT_OK, or a successful delete, reloads from page one.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.WarrantOfficer;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class WarrantListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private CommonAdapter adapter;
    /**
     * Backs the adapter directly; context-menu positions index into this list.
     */
    private ArrayList<WarrantOfficer> officers = new ArrayList<>();
    private FloatingActionButton addButton;
    /**
     * Number of the last page requested; loadFirstPage resets it to 1 and loadNextPage increments
     * it.
     */
    private int pageNo = 1;
    /**
     * Sent as "property" with a fixed DESC direction; the options menu changes it.
     */
    private String sortProperty = "point";
    private int total = 0;
    /**
     * Bumped by each first-page load; next-page callbacks compare it with the value they captured
     * at request time.
     */
    private int loadGeneration = 0;
    /**
     * Clears the layout first because list rows are recycled and would otherwise keep the previous
     * row's stars, then adds num 22dp icons with 2dp padding; num 0 leaves the layout empty.
     */
    private void showStars(LinearLayout starLayout,int num){
        starLayout.removeAllViews();
        for (int i = 0; i < num; i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 22f), DensityUtil2.dip2px(this, 22f)));
            image.setPadding(
                    DensityUtil2.dip2px(this, 2f),
                    DensityUtil2.dip2px(this, 2f),
                    DensityUtil2.dip2px(this, 2f),
                    DensityUtil2.dip2px(this, 2f)
            );
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(R.drawable.make_star);
            starLayout.addView(image);
        }
    }

    private void refresh(){
        loadFirstPage();
    }
    /**
     * Load-more is disabled during the reload so no next page is requested against a list that is
     * about to be replaced.
     */
    private void loadFirstPage() {
        listView.setLoadMoreEnable(false);
        // Bumping the generation here makes any next-page request still in flight discard its
        // reply.
        loadGeneration++;
        pageNo = 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        // Page size 20, which the fewer-than-20 check below relies on.
        params.put("size", String.valueOf(20));
        params.put("direction", "DESC");
        params.put("property", sortProperty);
        HttpHelper.getWithQuery("https://www.erp-api.example/h/warrantOfficer", params, new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure, stops the refresh spinner and marks the footer as having no more
                // data.
                refreshLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    refreshLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The list is cleared only on a successful reply, so a failed reload keeps
                        // the old rows.
                        officers.clear();
                        List<WarrantOfficer> curOfficers = JSONObject.parseArray(returnData.getContent(), WarrantOfficer.class);
                        officers.addAll(curOfficers);
                        adapter.notifyDataSetChanged();
                    }
                    // A first page shorter than 20 means no further page; 13 rows shows
                    // no-more-data, while exactly 20 enables load-more.
                    if (officers.size() < 20) {
                        listView.setLoadMoreViewTextNoMoreData();
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        // Incremented before the request, so after a reset the first load-more asks for page 2.
        pageNo = pageNo + 1;
        // Captured now and compared in onSuccess, because loadFirstPage may run while this request
        // is pending.
        final int generation = loadGeneration;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("direction", "DESC");
        params.put("property", sortProperty);
        HttpHelper.getWithQuery("https://www.erp-api.example/h/warrantOfficer", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    // A refresh started meanwhile; appending this page would mix rows from an
                    // older list into the new one.
                    if (generation != loadGeneration) {
                        return;
                    }
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<WarrantOfficer> curOfficers = JSONObject.parseArray(returnData.getContent(), WarrantOfficer.class);
                        officers.addAll(curOfficers);
                    }
                    // Runs even when the result failed, so the footer always leaves its loading
                    // state.
                    adapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    // Stops paging once every row the server reports is shown; with total 45,
                    // pages of 20, 20 and 5 reach 45 and the footer switches to no-more-data.
                    if (officers.size() >= returnData.getTotal()) {
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    /**
     * Connects the list view's own load-more callback to loadNextPage.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whether it came from the edit screen (code 1) or the add screen
        // (code 2).
        if (resultCode == RESULT_OK) {
            loadFirstPage();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_warrant, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // info.position indexes officers, whose order matches the adapter's rows.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        switch (menuItem.getItemId()) {
            case R.id.edit:
                Intent editIntent = new Intent(this, WarrantActivity.class);
                // The selected officer is passed as an extra; the edit screen's result comes back
                // through onActivityResult.
                editIntent.putExtra("warrantOfficer", officers.get(info.position));
                startActivityForResult(editIntent, 1);
                break;
            case R.id.delete:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定删除吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Runs only after confirmation; the officer id goes into the request
                            // path, and success reloads from page one while failure only shows a
                            // toast.
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, List<Object>> params = new HashMap<>();
                                HttpHelper.deleteWithParams(String.format("https://www.erp-api.example/h/warrantOfficer/%s", officers.get(info.position).getId()), params, new JsonCallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        super.onSuccess(data);
                                        try {
                                            ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                                            if (returnData.isSuccess()) {
                                                ToastUtils.showShort("删除成功！");
                                                loadFirstPage();
                                            } else {
                                                ToastUtils.showShort("删除失败！");
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showShort(e.getMessage());
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            default:
                break;
        }
        // Returns true for every item, including ids the switch does not match.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_list);
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        listView = (LoadMoreListView) findViewById(R.id.lv_list);
        setTitleText("权证人员");
        initTitleBar();
        refreshLayout.setOnRefreshListener(this);
        // Sets the colour of the pull-to-refresh spinner.
        refreshLayout.setColorSchemeColors(Color.rgb(0x2F, 0xDF, 0xBD));
        // Binds one officer per row: avatar, area, price, name, phone, done and in-progress
        // counts, working date and star rating.
        adapter = new CommonAdapter<WarrantOfficer>(this, R.layout.item_warrant, officers) {
            @Override
            protected void convert(ViewHolder holder, WarrantOfficer warrantOfficer, int position) {
                x.image().bind((ImageView) holder.getView(R.id.iv_head), FormUtils.withHttpPrefix(warrantOfficer.getProfile()), HttpHelper.avatarOptions());
                holder.setText(R.id.tv_name, "服务区域：" + FormUtils.nullToEmpty(warrantOfficer.getAreaText()));
                holder.setText(R.id.tv_price, warrantOfficer.getPrice() + "元/单");
                TipTextView tipTextView = (TipTextView) holder.getView(R.id.tv_warrantName);
                tipTextView.setTextWithTip(String.valueOf(warrantOfficer.getName()));
                TipTextView phone = (TipTextView) holder.getView(R.id.tv_phone);
                phone.setTextWithTip(String.valueOf(warrantOfficer.getPhone()));
                TipTextView finished = (TipTextView) holder.getView(R.id.tv_finished);
                finished.setTextWithTip(String.valueOf(warrantOfficer.getDone()));
                TipTextView finishing = (TipTextView) holder.getView(R.id.tv_finishing);
                finishing.setTextWithTip(String.valueOf(warrantOfficer.getDoing()));
                TipTextView workingTime = (TipTextView) holder.getView(R.id.tv_working_time);
                // A working time of zero or below is shown as blank instead of a formatted date.
                workingTime.setTextWithTip(warrantOfficer.getWorkingTime() <= 0 ? "" : DateUtils.formatDate(warrantOfficer.getWorkingTime(), "yyyy-MM-dd"));
                int stars = 0;
                // Points up to 30 give one star, above 30 up to 60 give two, and anything higher
                // gives three; 45 points gives two stars.
                if(warrantOfficer.getPoint()<=30){
                    stars = 1;
                }else if(warrantOfficer.getPoint()>30 && warrantOfficer.getPoint()<=60){
                    stars = 2;
                }else {
                    stars = 3;
                }
                showStars((LinearLayout) holder.getView(R.id.ll_stars),stars);
            }
        };
        listView.setAdapter(adapter);
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnLoadMoreListener(loadMoreListener);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with request code 2; onActivityResult reloads the list on
                // RESULT_OK.
                Intent addIntent = new Intent(WarrantListActivity.this, WarrantExistActivity.class);
                startActivityForResult(addIntent, 2);
            }
        });
        // Initial load of page one when the screen is created.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warrant_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        if (id == R.id.action_area) {
            sortProperty = "area_text";
            loadFirstPage();
        }else if(id == R.id.action_price){
            sortProperty = "price";
            loadFirstPage();
        }else {
            if (id == R.id.action_point){
                sortProperty = "point";
                loadFirstPage();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }
}
