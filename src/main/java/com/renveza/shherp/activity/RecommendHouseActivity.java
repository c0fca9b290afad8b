/*
 * Lists houses recommended for the customer passed in the intent extra "customer", queried by that
 * customer's use and down payment at 20 houses per page. loadCustomer reads the extra and loads
 * the first page, and pull-to-refresh and load-more then call loadFirstPage and loadNextPage.
 * loadSeq is a counter raised by every first-page load. Each next-page request captures it and
 * ignores its reply if a refresh happened in between, so a late page is never appended to a fresh
 * list. Each House is wrapped in a HouseItem for HouseListAdapter.
 */
package com.renveza.shherp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendHouseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeLayout;
  private RelativeLayout rootLayout;
  private BaseQuickAdapter adapter;

  /**
   * Stays null when the extra is missing, and onRefresh checks for that before loading.
   */
  private Customer customer;

  private int pageNo = 1;
  /**
   * Counts first-page loads. loadNextPage compares its captured copy with this value to spot
   * replies from before a refresh.
   */
  private int loadSeq = 0;

  /**
   * When the extra is missing, the screen shows data_error and sends no request, so the list stays
   * empty.
   */
  private void loadCustomer() {
    customer = getIntent().getParcelableExtra("customer");
    if (customer != null){
      loadFirstPage();
    } else {
      ToastUtils.showShort(R.string.data_error);
    }
  }

  /**
   * Load-more is off until the response or an error turns it back on.
   */
  private void loadFirstPage() {
    // Raising loadSeq first marks any next-page request still in flight as stale.
    ++loadSeq;
    pageNo = 1;
    adapter.setEnableLoadMore(false);
    Map<String, String> map = new HashMap<>();
    // A null use is sent as an empty string, and downPayment is sent through String.valueOf.
    map.put("use", FormUtils.nullToEmpty(customer.getUse()));
    map.put("downPayment", String.valueOf(customer.getDownPayment()));
    map.put("pageNo", String.valueOf(pageNo));
    map.put("size", String.valueOf(20));
    HttpHelper.getWithQuery("https://www.backend.example/h/house/recommend", map,
        new JsonCallback<String>() {

          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            adapter.setEnableLoadMore(true);
          }

          @Override
          public void onFinished() {
            super.onFinished();
            swipeLayout.setRefreshing(false);
          }

          @Override
          public void onSuccess(String result) {
            super.onSuccess(result);

            try {
              ReturnData data = JSONObject.parseObject(result, ReturnData.class);
              if (data.isSuccess()) {
                List<House> houses = JSONObject.parseArray(data.getContent(), House.class);
                List<HouseItem> items = new ArrayList<>();
                for (int i = 0; i < houses.size(); i++){
                  // Every house is wrapped in a HouseItem built with 4, the same value used for
                  // appended pages, so all rows are built alike.
                  HouseItem item = new HouseItem(4);
                  item.setHouse(houses.get(i));
                  items.add(item);
                }
                adapter.setNewData(items);
                adapter.notifyDataSetChanged();
              }
              // Load-more comes back on only while the server total exceeds the rows held. For
              // example, a total of 30 with 20 rows re-enables it.
              adapter.setEnableLoadMore(data.getTotal() > adapter.getData().size());
            } catch (Exception e) {
              ToastUtils.showShort(e.getMessage());
            }
          }
        });
  }

  private void loadNextPage() {
    // Records the load generation this request belongs to.
    final int seq = loadSeq;
    pageNo++;
    Map<String, String> map = new HashMap<>();
    map.put("use", FormUtils.nullToEmpty(customer.getUse()));
    map.put("downPayment", String.valueOf(customer.getDownPayment()));
    map.put("pageNo", String.valueOf(pageNo));
    map.put("size", String.valueOf(20));
    HttpHelper.getWithQuery("https://www.backend.example/h/house/recommend", map,
        new JsonCallback<String>() {

          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            // A stale failure does not touch pageNo, because loadFirstPage has already reset it to
            // 1 for the new list. For example, page 2 is requested, the user refreshes (loadSeq
            // goes from 1 to 2), and the page 2 reply tagged 1 is dropped.
            if (seq == loadSeq) {
              pageNo--;
              adapter.loadMoreFail();
            }
          }

          @Override
          public void onFinished() {
            super.onFinished();
            swipeLayout.setEnabled(true);
          }

          @Override
          public void onSuccess(String result) {
            super.onSuccess(result);
            // A reply from before a refresh is discarded so that its rows are not added to the
            // reloaded list.
            if (seq != loadSeq) {
              return;
            }
            try {
              ReturnData data = JSONObject.parseObject(result, ReturnData.class);
              if (data.isSuccess()) {
                List<House> houses = JSONObject.parseArray(data.getContent(), House.class);
                List<HouseItem> items = new ArrayList<>();
                for (int i = 0; i < houses.size(); i++){
                  HouseItem item = new HouseItem(4);
                  item.setHouse(houses.get(i));
                  items.add(item);
                }
                adapter.addData(items);
                adapter.notifyDataSetChanged();
                // Fewer than 20 houses means the last page, so further loading stops; a full page
                // keeps load-more available.
                if (houses.size() < 20) {
                  adapter.loadMoreEnd(false);
                } else {
                  adapter.loadMoreComplete();
                }
              } else {
                // On a server failure, pageNo is rolled back so that a retry requests the same
                // page.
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
    // Returns early and stops the spinner when no customer was passed, since loadFirstPage reads
    // customer's fields.
    if (customer == null) {
      swipeLayout.setRefreshing(false);
      return;
    }
    loadFirstPage();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recommend_house);
    initTitleBar();
    setTitleText("推荐房源");

    rootLayout = (RelativeLayout) findViewById(R.id.activity_recommend_house);

    swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    // HouseListAdapter starts empty, with this activity as its load-more listener. loadCustomer
    // runs last because the first load uses the adapter and swipeLayout.
    adapter = new HouseListAdapter(new ArrayList(), this);
    adapter.setOnLoadMoreListener(this);
    recyclerView.setAdapter(adapter);
    loadCustomer();
  }

  @Override
  public void onLoadMoreRequested() {
    loadNextPage();
  }
}
