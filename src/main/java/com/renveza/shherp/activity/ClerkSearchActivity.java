/*
 * Lets the user search clerks by name and pick one, returning it to the caller as a DealAgent
 * together with the tagId the caller passed in. Submitting or typing a non-empty query calls
 * searchClerks, which replaces the adapter data with page one. BaseQuickAdapter's load-more
 * callback calls loadMoreClerks, which appends the next page of 20. Both loaders share the page
 * counter and the keyword, and each switches off the other's trigger while it runs. Tapping a row
 * sets RESULT_OK with the selection and finishes.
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
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Clerk;
import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class ClerkSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

  /**
   * 1-based page number; loadMoreClerks rolls it back when a page fails.
   */
  private int page = 1;
  private SearchView searchView;
  /**
   * Last submitted or typed query, sent as name; pull-to-refresh reruns the search with it.
   */
  private String keyword = "";
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private BaseQuickAdapter adapter;
  private LinearLayout rootLayout;
  /**
   * -1 when the caller passes no tagId extra; it is handed back unchanged in the result.
   */
  private int tagId = -1;

  private void searchClerks() {
    page = 1;
    // Load-more is off during a new search, and onFinished turns it back on whether the request
    // succeeded or failed.
    adapter.setEnableLoadMore(false);
    Map<String, String> params = new HashMap<>();
    params.put("name", keyword);
    params.put("pageNo", String.valueOf(page));
    params.put("size", String.valueOf(20));

    HttpHelper.getWithQuery("https://www.erp.example/h/clerk/search", params, new JsonCallback<String>() {
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
      }

      @Override
      public void onFinished() {
        super.onFinished();
        refreshLayout.setRefreshing(false);
        adapter.setEnableLoadMore(true);
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        try {
          ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
          if (returnData.isSuccess()) {
            List<Clerk> cls = JSONObject.parseArray(returnData.getContent(), Clerk.class);
            // setNewData replaces every row, so results of an earlier keyword are dropped.
            adapter.setNewData(cls);
            adapter.notifyDataSetChanged();
          }
        } catch (Exception ex) {
          ToastUtils.showShort(ex.getMessage());
        }
      }
    });
  }

  private void loadMoreClerks() {
    // Pull-to-refresh is disabled while a page is being appended, so a new search cannot reset
    // page mid-request; onFinished enables it again.
    refreshLayout.setEnabled(false);
    ++page;

    Map<String, String> params = new HashMap<>();
    params.put("name", keyword);
    params.put("pageNo", String.valueOf(page));
    params.put("size", String.valueOf(20));

    HttpHelper.getWithQuery("https://www.erp.example/h/clerk/search", params, new JsonCallback<String>() {
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        // Undoes the increment so that a retry asks for the same page again.
        --page;
        adapter.loadMoreFail();
      }

      @Override
      public void onFinished() {
        super.onFinished();
        refreshLayout.setEnabled(true);
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        try {
          ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
          if (returnData.isSuccess()) {
            List<Clerk> cls = JSONObject.parseArray(returnData.getContent(), Clerk.class);
            adapter.addData(cls);
            // A short page ends paging. For example, 13 results marks the end of the data, while a
            // full 20 leaves load-more ready for the next page.
            if (cls.size() < 20) {
              adapter.loadMoreEnd(false);
            } else {
              adapter.loadMoreComplete();
            }
          } else {
            // A non-success reply is treated like a network failure: the page is rolled back and
            // the load is marked failed.
            --page;
            adapter.loadMoreFail();
          }
        } catch (Exception ex) {
          ToastUtils.showShort(ex.getMessage());
          --page;
          adapter.loadMoreFail();
        }
      }
    });
  }

  @Override
  public void onRefresh() {
    searchClerks();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clerk_search);
    this.rootLayout = (LinearLayout) findViewById(R.id.activity_clerk_search);
    this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    this.searchView = (SearchView) findViewById(R.id.sv_search);

    setTitleText("经纪人搜索");
    initTitleBar();

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Both submit and text change store the query in keyword before searching.
        keyword = query;
        searchClerks();
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Hidden code opens the server address settings
        if ("#*#*#*".equals(newText)) {
          Intent intent = new Intent(ClerkSearchActivity.this, IPConfigActivity.class);
          startActivity(intent);
        } else if (!"".equals(newText)) {
          keyword = newText;
          searchClerks();
        }
        return true;
      }
    });

    // Finds the platform SearchView's inner text field by its framework id, so that its text size,
    // text color and hint color can be changed.
    int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
    TextView textView = (TextView) searchView.findViewById(textViewID);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
    textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));

    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the row from this activity's adapter field and casts it to Clerk, because the
        // adapter is raw.
        Clerk clerk = (Clerk) ClerkSearchActivity.this.adapter.getData().get(position);
        DealAgent dealAgent = new DealAgent();
        dealAgent.setAgentId(clerk.getId());
        dealAgent.setAgentName(clerk.getName());
        Intent intent = new Intent();
        intent.putExtra("dealAgent", dealAgent);
        intent.putExtra("tagId", tagId);
        // Only the clerk's id and name reach the caller, inside the DealAgent.
        setResult(RESULT_OK, intent);
        finish();
      }
    });
    // Raw adapter whose convert casts each item to Clerk and passes it to bindClerk. Every row
    // shows the same fixed label in tv_star, and the avatar is loaded with CENTER_INSIDE scaling.
    adapter = new BaseQuickAdapter(R.layout.item_clerk, new ArrayList()) {
      protected void bindClerk(BaseViewHolder baseViewHolder, Clerk cl) {
        ImageView iv = baseViewHolder.getView(R.id.iv_url);
        x.image().bind(iv, FormUtils.withHttpPrefix(cl.getProfile()), HttpHelper.scaledImageOptions(android.widget.ImageView.ScaleType.CENTER_INSIDE));
        baseViewHolder.setText(R.id.tv_name, FormUtils.nullToEmpty(cl.getName())).
          setText(R.id.tv_performance, FormUtils.buildHighlightText(ContextCompat.getColor(ClerkSearchActivity.this, R.color.font_color_gray),"业绩：" + NumberFormatUtils.formatMoney(cl.getPerformance()),"业绩：")).
          setText(R.id.tv_star, "业务经理").
          setText(R.id.tv_sign, FormUtils.buildHighlightText(ContextCompat.getColor(ClerkSearchActivity.this, R.color.font_color_gray), ("个性签名：" + FormUtils.nullToEmpty(cl.getSignature())), "个性签名："));
        RatingBar rb = baseViewHolder.getView(R.id.rb_star);
        rb.setRating(cl.getStar());
      }

      @Override
      protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindClerk(baseViewHolder, (Clerk) o);
      }
    };
    adapter.setOnLoadMoreListener(this);
    recyclerView.setAdapter(adapter);

    // No search starts here, so the list stays empty until a query is entered.
    Intent intent = getIntent();
    tagId = intent.getIntExtra("tagId", -1);
  }

  @Override
  public void onLoadMoreRequested() {
    loadMoreClerks();
  }
}
