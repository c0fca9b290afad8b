/*
 * Shows recharge records as plain text rows, fetched by a single POST and replaced as a whole on
 * each pull-to-refresh. onCreate builds the list and title bar, binds the refresh layout and then
 * calls onRefresh, which resets pageNo to 1 and runs loadRecords. The adapter's empty view appears
 * while there are no rows.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
  private SwipeRefreshLayout swipeLayout;
  private RecyclerView recyclerView;
  private BaseQuickAdapter<String, BaseViewHolder> adapter;

  private int pageNo = 1;

  /**
   * Each string in the list is written into item_text of the row layout. The empty view is set
   * after the adapter is attached to the RecyclerView.
   */
  private void initRecyclerView() {
    recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_warrant_comment, new ArrayList<String>(1)) {
      @Override
      protected void convert(BaseViewHolder baseViewHolder, String s) {
        bindTextItem(baseViewHolder, s);
      }

      protected void bindTextItem(final BaseViewHolder helper, final String item) {
        helper.setText(R.id.item_text, item);
      }
    };
    recyclerView.setAdapter(adapter);
    // 设置Empty View
    adapter.setEmptyView(R.layout.item_empty, recyclerView);
    // The item-click listener has an empty body, so tapping a row does nothing.
    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
      }
    });
  }

  private void setupToolbar() {
    setTitleText(getString(R.string.title_recharge_record));
    initTitleBar();
  }

  /**
   * Sends id as an empty string, with pageNo and size 20 as numbers rather than strings. A
   * successful reply replaces all rows. A failure flag leaves the old rows in place, and a parse
   * error also shows its message.
   */
  private void loadRecords() {
    Map<String, Object> params = new HashMap<>();
    params.put("id", "");
    params.put("pageNo", pageNo);
    params.put("size", 20);
    showLoading("");
    HttpHelper.postWithParams("https://www.backend.example/h/user/recharge", params, new JsonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        super.onSuccess(result);
        try {
          ReturnData data = JSONObject.parseObject(result, ReturnData.class);
          if (data.isSuccess()) {
            adapter.setNewData(JSONObject.parseArray(data.getContent(), String.class));
          }
        } catch (Exception e) {
          ToastUtils.showShort(e.getMessage());
        }
      }

      @Override
      public void onFinished() {
        RechargeRecordActivity.this.hideLoading();
        swipeLayout.setRefreshing(false);
      }
    });
  }

  @Override
  public void onRefresh() {
    pageNo = 1;
    loadRecords();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_record);
    // swipeLayout is bound before onRefresh because the request's onFinished calls it.
    initRecyclerView();
    setupToolbar();
    swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    swipeLayout.setOnRefreshListener(this);
    onRefresh();
  }
}
