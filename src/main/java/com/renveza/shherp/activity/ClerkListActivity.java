/*
 * Shows a paged list of clerks from the clerk management endpoint, 20 per request, filtered by a
 * role chosen from the options menu. These all restart at page one through loadFirstPage: a swipe
 * refresh, a role change, a child screen returning RESULT_OK, and a successful blacklist. The list
 * view's load-more callback appends later pages through loadNextPage. Both loaders share the page
 * counter, the clerks list that backs the adapter, and a generation counter that lets a next-page
 * response notice that a first-page reload started after it. A long press opens a context menu
 * that either edits the chosen clerk or, after confirmation, posts that clerk to the blacklist
 * endpoint.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Clerk;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 店员管理列表Activity
 * 功能：
 * 1.查看店员
 * 2.编辑店员
 * 3.拉黑店员
 **/
public class ClerkListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
  private CoordinatorLayout coordinatorLayout;
  private SwipeRefreshLayout refreshLayout;
  private LoadMoreListView listView;
  private FloatingActionButton fab;

  private CommonAdapter<Clerk> adapter;
  /**
   * Backing list handed to the adapter in onCreate. The loaders change it in place and then call
   * notifyDataSetChanged, and context menu positions index straight into it.
   */
  private ArrayList<Clerk> clerks = new ArrayList<>();
  /**
   * 1-based page number sent as pageNo. loadFirstPage resets it to 1, and loadNextPage increments
   * it before each request.
   */
  private int page = 1;
  /**
   * Incremented by every first-page load. A next-page request captures it and drops its response
   * if it has changed, so a page fetched for an old role or before a refresh is never appended to
   * the new list.
   */
  private int loadGeneration = 0;
  /**
   * Sent as the role query parameter. It stays empty until an options menu item sets it.
   */
  private String role = "";

  private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
    @Override
    public void onLoadMore() {
      loadNextPage();
    }
  };

  /**
   * Initial load from onCreate; it behaves exactly like a refresh.
   */
  private void reload() {
    loadFirstPage();
  }

  private void loadFirstPage() {
    // Load-more stays off until a full first page arrives, so scrolling cannot request page 2
    // while page 1 is still in flight.
    listView.setLoadMoreEnable(false);

    page = 1;
    loadGeneration++;
    Map<String, String> params = new HashMap<>();
    params.put("pageNo", String.valueOf(page));
    params.put("size", String.valueOf(20));
    params.put("role", role);

    HttpHelper.getWithQuery("https://www.erp.example/h/clerk/mgr", params, new JsonCallback<String>() {
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        refreshLayout.setRefreshing(false);
        listView.setLoadMoreViewTextNoMoreData();
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        try {
          refreshLayout.setRefreshing(false);
          ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
          if (returnData.isSuccess()) {
            // The list is cleared only on a successful reply, so a failed reload leaves the
            // previous rows on screen.
            clerks.clear();
            List<Clerk> cls = JSONObject.parseArray(returnData.getContent(), Clerk.class);
            clerks.addAll(cls);
            adapter.notifyDataSetChanged();
          }

          // Fewer than 20 rows means the first page is also the last. For example, 7 rows shows
          // the no-more-data text and leaves load-more off, while exactly 20 rows turns it on.
          if (clerks.size() < 20) {
            listView.setLoadMoreViewTextNoMoreData();
          } else {
            listView.setLoadMoreEnable(true);
          }
        } catch (Exception ex) {
          ToastUtils.showShort(ex.getMessage());
        }
      }
    });
  }

  private void loadNextPage() {
    // The counter advances before the request is sent; after a first load, page becomes 2 and
    // pageNo=2 is requested.
    page++;
    // Captured so the callbacks below can compare it with the live field when the response
    // arrives.
    final int generation = loadGeneration;
    Map<String, String> params = new HashMap<>();
    params.put("pageNo", String.valueOf(page));
    params.put("size", String.valueOf(20));
    params.put("role", role);
    HttpHelper.getWithQuery("https://www.erp.example/h/clerk/mgr", params, new JsonCallback<String>() {
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        // A first-page load ran while this request was pending, so its result belongs to a list
        // that no longer exists.
        if (generation != loadGeneration) {
          return;
        }
        listView.setLoadMoreViewTextNoMoreData();
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        if (generation != loadGeneration) {
          return;
        }
        try {
          ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
          if (returnData.isSuccess()) {
            List<Clerk> cls = JSONObject.parseArray(returnData.getContent(), Clerk.class);
            clerks.addAll(cls);
          }
          adapter.notifyDataSetChanged();
          // Resets the footer so that the next scroll to the bottom can fire another load-more.
          listView.loadMoreComplete();
          // Uses the server's total rather than the page size. With a total of 45, pages of 20, 20
          // and 5 bring the list to 45 after the third page, and the footer then switches to
          // no-more-data.
          if (clerks.size() >= returnData.getTotal()) {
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
    // The edit and add screens are both started with request code 1, and the code is not checked,
    // so any RESULT_OK reloads from page one.
    if (resultCode == RESULT_OK) {
      loadFirstPage();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The position in the menu info is the row's adapter position, which matches its index in
    // clerks.
    final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId()) {
      case R.id.clerkEdit: {
        Intent intent = new Intent(ClerkListActivity.this, ClerkActivity.class);
        Clerk clerk = clerks.get(menuInfo.position);
        intent.putExtra("clerk", clerk);
        // The selected clerk travels as the "clerk" extra; its edits come back through
        // onActivityResult.
        startActivityForResult(intent, 1);
        break;
      }
      case R.id.dimission: {
        new AlertDialog.Builder(this)
          .setTitle("提示")
          .setMessage("确定拉黑吗？")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Map<String, String> params = new HashMap<>();
              // The position is resolved against clerks when the confirm button is pressed, not
              // when the menu opened.
              params.put("userId", "" + clerks.get(menuInfo.position).getId());
              // The loading indicator is hidden again in onFinished below.
              showLoading("");
              HttpHelper.postWithParams("https://www.erp.example/h/clerk/blacklist", params, new JsonCallback<String>() {
                @Override
                public void onFinished() {
                  super.onFinished();
                  hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                  super.onSuccess(s);
                  try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                      ToastUtils.showShort("拉黑成功！");
                      // Reloads from page one so the list reflects the blacklisted clerk.
                      loadFirstPage();
                    } else {
                      ToastUtils.showShort("拉黑失败！");
                    }
                  } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                  }
                }
              });
            }
          }).setNegativeButton("取消", null)
          .show();
        break;
      }
    }
    // Reports every item as handled, including ids not matched by the switch.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clerk_list);
    initTitleBar();

    setTitleText("店员管理");

    this.coordinatorLayout = (CoordinatorLayout)findViewById(R.id.activity_clerk_list);
    this.fab = (FloatingActionButton)findViewById(R.id.fab);
    this.refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
    this.listView = (LoadMoreListView) findViewById(R.id.lv_list);

    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

    // Binds each row: the avatar through the xUtils image loader, the star rating, the name,
    // performance and signature with their labels passed to buildHighlightText, and the role text
    // in tv_star.
    this.adapter = new CommonAdapter<Clerk>(this, R.layout.item_clerk_other, clerks) {
      @Override
      protected void convert(ViewHolder holder, Clerk clerk, int position) {
        ImageView iv = holder.getView(R.id.iv_url);
        x.image().bind(iv, FormUtils.withHttpPrefix(clerk.getProfile()), HttpHelper.avatarOptions());

        RatingBar rb = holder.getView(R.id.rb_star);
        rb.setRating(clerk.getStar());
        holder.setText(R.id.tv_name, FormUtils.nullToEmpty(clerk.getName()))
          .setText(R.id.tv_performance, FormUtils.buildHighlightText(ContextCompat.getColor(ClerkListActivity.this, R.color.font_color_gray), "业绩：" + NumberFormatUtils.formatMoney(clerk.getPerformance()), "业绩：")).
          setText(R.id.tv_star, FormUtils.nullToEmpty(clerk.getRole())).
          setText(R.id.tv_sign, FormUtils.buildHighlightText(ContextCompat.getColor(ClerkListActivity.this, R.color.font_color_gray), "个性签名：" + (clerk.getSignature() == null ? "" : clerk.getSignature()), "个性签名："));

          // tv_star is forced visible on every bind, whatever the role value.
          holder.getView(R.id.tv_star).setVisibility(View.VISIBLE);
      }
    };
    listView.setAdapter(adapter);
    listView.setOnLoadMoreListener(loadMoreListener);

    // A long press on a row opens the menu inflated in onCreateContextMenu.
    registerForContextMenu(this.listView);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens ClerkActivity without a "clerk" extra, using the same request code 1 as edits, so
        // a RESULT_OK return also reloads the list.
        startActivityForResult(new Intent(ClerkListActivity.this, ClerkActivity.class), 1);
      }
    });

    reload();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_clerk, menu);
    super.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.clerk_info, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // true marks the two role filters as handled; any other item is passed to the superclass and
    // its result returned.
    boolean flag = true;
    int id = item.getItemId();
    if (id == R.id.action_manager) {
      // Switching the role filter restarts paging at page one with the new role.
      role = "客户经理";
      loadFirstPage();
    } else if (id == R.id.action_register) {
      role = "注册会员";
      loadFirstPage();
    } else {
      flag = super.onOptionsItemSelected(item);
    }
    return flag;
  }


}
