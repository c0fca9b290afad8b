/*
 * Shows warrant officers in a two-column grid, fetched 20 per page in descending order of
 * sortProperty, so the user can pick one for the deal passed in as dealId. Swipe-to-refresh and
 * the sort menu call loadFirstPage, which restarts at page 1 and advances loadGeneration.
 * Scrolling to the end calls loadNextPage, which appends the next page unless a first-page load
 * began in the meantime. Each card flips between front and back on tap and has an accept button
 * that calls acceptWarrant. When that succeeds, dealId, the officer id and the deal's warrants go
 * back to the caller as RESULT_OK and the activity closes.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.model.WarrantOfficer;
import com.renveza.shherp.ui.FlipAnimator;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class WarrantOfficerListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Holds WarrantOfficer rows. It is created in onCreate, so it is null until then, and both
     * load methods need it set before they run.
     */
    private BaseQuickAdapter adapter;

    /**
     * The deal the chosen officer is designated to, read from the launching intent, or 0 when that
     * extra is absent.
     */
    private int dealId;
    /**
     * The page last requested. loadNextPage increments it before asking and decrements it again
     * when that page fails, so the next attempt asks for the same page.
     */
    private int pageNo = 1;
    /**
     * Advanced by loadFirstPage, so a next-page response begun before it is ignored.
     */
    private int loadGeneration;
    /**
     * The server field the list is sorted on, always descending; the options menu switches it
     * among point, price and area_text.
     */
    private String sortProperty = "point";

    /**
     * Posts dealId and the chosen officer id to the designate endpoint, with a loading indicator
     * shown from the request until onFinished hides it.
     */
    private void acceptWarrant(final int warrantOfficerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dealId", dealId);
        params.put("warrantOfficerId", warrantOfficerId);

        showLoading("");
        HttpHelper.postWithParams("https://www.housing-erp.example/h/deal/designate", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                try {
                    ReturnData returnData = JSONObject.parseObject(r, ReturnData.class);
                    // When isSuccess is false this branch is skipped and the screen stays open on
                    // the list.
                    if (returnData.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("dealId", dealId);
                        intent.putExtra("warrantOfficerId", warrantOfficerId);
                        // The deal's warrants, which the deal tabs draw in place of the designate link.
                        intent.putParcelableArrayListExtra("warrants", new ArrayList<>(JSONObject.parseArray(returnData.getContent(), Warrant.class)));

                        // Hands these extras back with RESULT_OK to the activity that started this
                        // one, then closes this screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Parse failures, including a null returnData, surface only as a short toast
                    // of the exception message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Fills layout with count star icons, each 22dp square with 2dp padding. It clears the layout
     * first because a recycled card keeps its earlier stars, which would pile up on every bind. A
     * count of 0 or less leaves the layout empty.
     */
    private void showStars(LinearLayout layout, int count) {
        layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 22.0F), DensityUtil2.dip2px(this, 22.0F)));
            img.setPadding(DensityUtil2.dip2px(this, 2.0F), DensityUtil2.dip2px(this, 2.0F), DensityUtil2.dip2px(this, 2.0F), DensityUtil2.dip2px(this, 2.0F));
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setImageResource(R.drawable.make_star);

            layout.addView(img);
        }
    }

    /**
     * Restarts paging at page 1 and replaces the whole list. Advancing loadGeneration makes any
     * next-page reply still pending discard itself, and load-more is switched off until this reply
     * decides whether more pages exist.
     */
    private void loadFirstPage() {
        pageNo = 1;
        loadGeneration++;
        adapter.setEnableLoadMore(false);

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("direction", "DESC");
        params.put("property", sortProperty);

        HttpHelper.getWithQuery("https://www.housing-erp.example/h/warrantOfficer", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                // Turns load-more back on, since it was switched off at the start and a failed
                // refresh would otherwise leave it off.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the spinner started by a pull-to-refresh.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                try {
                    ReturnData returnData = JSONObject.parseObject(r, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<WarrantOfficer> warrantOfficers = JSONObject.parseArray(returnData.getContent(), WarrantOfficer.class);

                        adapter.setNewData(warrantOfficers);
                        adapter.notifyDataSetChanged();
                    }
                    // More pages exist while the server total exceeds the rows held. For example,
                    // a total of 45 with 20 rows enables load-more, and a total of 18 with 18 rows
                    // disables it. This line also runs when isSuccess is false, comparing against
                    // the rows already shown.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Requests the page after pageNo and appends it. The current loadGeneration is captured so the
     * reply can tell whether loadFirstPage ran while it was pending.
     */
    private void loadNextPage() {
        pageNo++;
        final int generation = loadGeneration;

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("direction", "DESC");
        params.put("property", sortProperty);

        HttpHelper.getWithQuery("https://www.housing-erp.example/h/warrantOfficer", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                // Only a request from the current generation rolls pageNo back. After a refresh,
                // pageNo was already reset to 1 and must not be lowered again.
                if (generation == loadGeneration) {
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                // A reply from before the last refresh would append old rows to the new list, so
                // it is dropped.
                if (generation != loadGeneration)
                    return;
                try {
                    ReturnData returnData = JSONObject.parseObject(r, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<WarrantOfficer> warrantOfficers = JSONObject.parseArray(returnData.getContent(), WarrantOfficer.class);

                        adapter.addData(warrantOfficers);

                        // A short page means the server has run out. For example, page 3 bringing
                        // 12 rows ends loading, while a full 20 rows leaves load-more ready for
                        // page 4.
                        if (warrantOfficers.size() < 20)
                            adapter.loadMoreEnd(false);
                        else
                            adapter.loadMoreComplete();
                    } else {
                        // Rolls pageNo back so the next load-more request asks for the same page
                        // again.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    pageNo--;
                    adapter.loadMoreFail();
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_officer_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setTitleText("权证专员");
        initTitleBar();

        // 数据初始化
        dealId = getIntent().getIntExtra("dealId", 0);

        // 事件处理
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        // Tapping a card as a whole does nothing; actions come from the click listeners that
        // bindOfficer sets on the card's own views.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Starts empty; loadFirstPage supplies the rows.
        adapter = new BaseQuickAdapter<WarrantOfficer, BaseViewHolder>(R.layout.item_warrant_officer, new ArrayList<WarrantOfficer>()) {
            @Override
            protected void convert(BaseViewHolder helper, WarrantOfficer item) {
                bindOfficer(helper, item);
            }

            // Runs on every bind, so the flip animator and all listeners are rebuilt for the
            // recycled view with the current officer's data.
            protected void bindOfficer(BaseViewHolder holder, WarrantOfficer officer) {
                // 卡片翻转
                final FlipAnimator flipAnimator = new FlipAnimator.Builder(holder.getView(R.id.targetView))
                        .setFrontBackViews(R.id.frontView,R.id.backView)
                        .setFlipDirection(2)
                        .build();

                RelativeLayout rlFront = (RelativeLayout) holder.getView(R.id.frontView);
                RelativeLayout rlBack = (RelativeLayout) holder.getView(R.id.backView);

                // A tap on the front turns the card to 180f, and a tap on the back returns it to
                // 0f.
                rlFront.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flipAnimator.flip(2, 180f, 1000);
                    }
                });
                rlBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flipAnimator.flip(2, 0f, 1000);
                    }
                });

                // 显示头像
                ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
                // FormUtils adds an http prefix to the profile path before xUtils loads it into
                // the avatar.
                x.image().bind(ivHead, FormUtils.withHttpPrefix(officer.getProfile()),
                        HttpHelper.scaledImageOptions(null));

                // 星级
                int stars = 2;
                // The point value decides 1 to 3 stars: 30 or less gives 1, above 30 up to 60
                // gives 2, and above 60 gives 3. For example, a point of 45 gives 2 stars.
                if (officer.getPoint() <= 30)
                    stars = 1;
                else if (officer.getPoint() > 30 && officer.getPoint() <= 60)
                    stars = 2;
                else
                    stars = 3;
                LinearLayout llStars = (LinearLayout) holder.getView(R.id.ll_stars);
                showStars(llStars, stars);

                // The card's long text lists the service area, service concept, service advantage,
                // registration date as yyyy-MM-dd, the fee per order in yuan and the number of
                // transfers handled.
                String text = "服务区域：" + officer.getAreaText() + "\n" +
                        "服务理念：" + officer.getServiceConcept() + "\n" +
                        "服务优势：" + officer.getServiceAdvantage() + "\n" +
                        "注册时间：" + DateUtils.formatDate(officer.getCreatedTime(), "yyyy-MM-dd") + "\n" +
                        "服务费：" + officer.getPrice() + "元/单" + "\n" +
                        "已办理过户手续"+officer.getDone()+"套";

                holder
                        .setText(R.id.tv_price, String.valueOf(officer.getPrice()) + "元/单")
                        .setText(R.id.tv_service_area, "服务区域：" + officer.getAreaText())
                        .setText(R.id.tv_name, officer.getName())
                        .setText(R.id.tv_text, text);

                // Captured as a final local because the anonymous click listener can read only
                // final locals.
                final int id = officer.getId();
                Button btnAccept = (Button) holder.getView(R.id.btn_accept);
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        acceptWarrant(id);
                    }
                });
            }
        };

        // Scrolling to the list end then calls onLoadMoreRequested, which fetches the next page.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter exists, because loadFirstPage dereferences it.
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warrant_sort, menu);
        return true;
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The price and area choices consume the event and return true, while the point choice
        // reloads and then returns the base class's answer.
        boolean result = true;
        switch (id) {
            case R.id.action_price:
                sortProperty = "price";
                loadFirstPage();
                break;
            case R.id.action_point:
                sortProperty = "point";
                loadFirstPage();
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.action_area:
                sortProperty = "area_text";
                loadFirstPage();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
