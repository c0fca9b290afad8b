/*
 * Shows a paged list of forum posts for one category taken from the launching intent, fetched 20
 * at a time. Pull-to-refresh and a successful return from the release screen both call
 * loadFirstPage, which resets to page one and replaces the list. The adapter's load-more callback
 * calls loadNextPage, which appends. Each load locks out the other: the first-page load turns
 * load-more off, and the next-page load disables the swipe layout. A floating button for posting
 * appears only for logged-in users holding one role.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ForumPolicy;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private String category;
    /**
     * Last page loaded successfully; it advances only after a next-page response succeeds.
     */
    private int pageNo;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<ForumPolicy, BaseViewHolder> adapter;

    private void loadCategory() {
        category=getIntent().getStringExtra("category");
        setTitleText(category);
        loadFirstPage();
    }

    private void loadFirstPage() {
        pageNo=1;
        // Load-more is off during this request, so reaching the bottom cannot append a page onto a
        // list that is about to be replaced.
        adapter.setEnableLoadMore(false);
        Map<String,String> params = new HashMap<>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("size",String.valueOf(20));
        params.put("category",category);
        HttpHelper.getWithQuery("https://www.service-host.example/h/bbsPost/", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    ReturnData returnData= JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<ForumPolicy> forumPolicies = JSONObject.parseArray(returnData.getContent(),ForumPolicy.class);
                        adapter.setNewData(forumPolicies);
                    }
                    // Load-more stays on only while the server total exceeds the rows held; for
                    // example, a total of 45 with 20 rows keeps it on, while a total of 12 with 12
                    // rows turns it off.
                    adapter.setEnableLoadMore(returnData.getTotal()>adapter.getData().size());
                }
                catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        // Disabling the swipe layout stops a refresh from resetting pageNo while this request is
        // pending.
        swipeLayout.setEnabled(false);
        // nextPage is final because the callback reads it; pageNo takes this value only on
        // success, so after a failed request the next attempt asks for the same page.
        final int nextPage=pageNo+1;
        Map<String,String> params = new HashMap<>();
        params.put("pageNo",String.valueOf(nextPage));
        params.put("size",String.valueOf(20));
        params.put("category",category);
        HttpHelper.getWithQuery("https://www.service-host.example/h/bbsPost/", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setEnabled(true);
                // Clears any loading state left on either control, so no spinner stays stuck after
                // a failed request.
                if ( swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                if (adapter.isLoading()) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    ReturnData returnData= JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<ForumPolicy> forumPolicies = JSONObject.parseArray(returnData.getContent(),ForumPolicy.class);
                        pageNo=nextPage;
                        adapter.addData(forumPolicies);
                        // A page shorter than 20 rows is taken as the last; for example, 5 rows on
                        // page 3 end load-more, while a full 20 leave page 4 to be requested, so a
                        // total that is an exact multiple of 20 ends only after one more request
                        // returns fewer rows.
                        if (forumPolicies.size()<20) {
                            adapter.loadMoreEnd(false);
                        }
                        else {
                            adapter.loadMoreComplete();
                        }
                    }
                }
                catch (Exception ex) {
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
        // Reloads from page one only when the release screen returns RESULT_OK with an isSuccess
        // extra set to true.
        if (resultCode==Activity.RESULT_OK) {
            if (data!=null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    loadFirstPage();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        fab=(FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        ForumActivity.this,
                        ForumReleaseActivity.class).putExtra("category", category);
                // onActivityResult never checks request code 1; it reacts only to the result code
                // and the extra.
                startActivityForResult(intent, 1);
            }
        });

        swipeLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView=(RecyclerView) findViewById(R.id.recycle_view);
        initTitleBar();

        swipeLayout.setOnRefreshListener(this);

        // The adapter is raw, so convert receives Object and casts each item to ForumPolicy; the
        // release time is shown as year-month-day.
        adapter = new BaseQuickAdapter(R.layout.item_forum, null) {
            protected void convertPolicy(BaseViewHolder helper, ForumPolicy item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_releaseTime, DateUtils.formatDate(item.getCreatedTime(),"yyyy-MM-dd"));
            }

            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                convertPolicy(helper, (ForumPolicy)item);
            }
        };
        adapter.setOnLoadMoreListener(this);

        // Runs after the adapter exists, because loadFirstPage calls setEnableLoadMore on it right
        // away.
        loadCategory();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                Intent intent = new Intent(ForumActivity.this, ForumDetailActivity.class)
                        .putExtra("category", category)
                        .putExtra("item", (ForumPolicy)adapter.getItem(i));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The post button shows only for a logged-in user whose roles contain 权证专员; the check runs
        // on every resume, so it reflects a login or logout made on another screen.
        if (LoginSession.isLogin() && LoginSession.getRoles().contains("权证专员")) {
            fab.setVisibility(View.VISIBLE);
        }
        else {
            fab.setVisibility(View.GONE);
        }
    }
}
