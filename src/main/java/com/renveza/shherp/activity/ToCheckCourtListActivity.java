package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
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

public class ToCheckCourtListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fab;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BaseQuickAdapter adapter;

    private int pageNo = 1;

    private void reload() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        adapter.setEnableLoadMore(false);
        pageNo = 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.housing.example/h/court/notReviewed", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {

                    refreshLayout.setRefreshing(false);

                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);

                    if (data.isSuccess()) {

                        List<Court> list = JSONObject.parseArray(data.getContent(), Court.class);
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        });
    }


    private void loadNextPage() {
        refreshLayout.setEnabled(false);
        pageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));

        HttpHelper.getWithQuery("https://www.housing.example/h/court/notReviewed", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {

                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);

                    if (data.isSuccess()) {
                        List<Court> list = JSONObject.parseArray(data.getContent(), Court.class);
                        adapter.addData(list);
                        if (list.size() < 20)
                            adapter.loadMoreEnd(false);
                        else
                            adapter.loadMoreComplete();
                    } else {
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    pageNo--;
                    adapter.loadMoreFail();
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo--;
                adapter.loadMoreFail();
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
        if (resultCode == Activity.RESULT_OK) {

            loadFirstPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_to_check_court_list);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_court_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initTitleBar();
        setTitleText("待审批小区资料");

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

                Intent intent = new Intent(ToCheckCourtListActivity.this, CheckCourtActivity.class);

                Court court = (Court) ToCheckCourtListActivity.this.adapter.getItem(i);
                intent.putExtra("court", court);

                ToCheckCourtListActivity.this.startActivityForResult(intent, 1);
            }
        });

        adapter = new BaseQuickAdapter<Court, BaseViewHolder>(R.layout.item_court, new ArrayList<Court>()) {

            @Override
            protected void convert(BaseViewHolder helper, Court item) {

                x.image().bind((ImageView) helper.getView(R.id.iv_url), FormUtils.withServerUrl(item.getImg()), HttpHelper.scaledImageOptions(null));
                //正在售卖套数
                helper.getView(R.id.tv_sellingNum).setVisibility(View.GONE);

                //均价
                helper.getView(R.id.tv_price).setVisibility(item.getPriceAvg() <= 0 ? View.INVISIBLE : View.VISIBLE);
                //附属学校
                String schoolName = "";

                if (item.getSchools() != null)
                    for (int i = 0; i < item.getSchools().size(); i++) {
                        if (i == item.getSchools().size() - 1)
                            schoolName = schoolName + item.getSchools().get(i).getSchoolName();

                        else
                            schoolName = schoolName + item.getSchools().get(i).getSchoolName() + "、";
                    }

                ViewFlipper flipper = (ViewFlipper) helper.getView(R.id.vf_school);
                flipper.removeAllViews();
                if (item.getSchools() != null)

                    for (int i = 0; i < item.getSchools().size(); i++) {
                        String str = "学校：" + item.getSchools().get(i).getSchoolName();
                        TextView textView = new TextView(ToCheckCourtListActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        textView.setPadding(DensityUtil2.dip2px(ToCheckCourtListActivity.this, 0), 0, 0, 0);
                        textView.setLayoutParams(params);
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setFocusableInTouchMode(true);
                        textView.setTextSize(12);
                        textView.setText(str);
                        textView.setTextColor(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray));
                        flipper.addView(textView);
                    }

                helper.setText(R.id.tv_name, item.getText())
                        .setText(R.id.tv_price, "均价" + item.getPriceAvg() + "元/㎡")
                        .setText(R.id.tv_kfs, FormUtils.buildHighlightText(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray), "开发商：" + (item.getDeveloper() == null ? "" : item.getDeveloper()), "开发商："))
                        .setText(R.id.tv_build_year, FormUtils.buildHighlightText(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray), "建成年份：" + item.getBuiltYear(), "建成年份："))
                        .setText(R.id.tv_property, FormUtils.buildHighlightText(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray), "物业：" + (item.getPropertyCompany() == null ? "" : item.getPropertyCompany()), "物业："))
                        .setText(R.id.tv_property_fee, FormUtils.buildHighlightText(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray), "物业费：" + item.getPropertyFee(), "物业费："))
                        .setText(R.id.tv_school, FormUtils.buildHighlightText(ContextCompat.getColor(ToCheckCourtListActivity.this, R.color.font_color_gray), "学校：" + schoolName, "学校："));
            }
        };
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToCheckCourtListActivity.this, CourtActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        reload();
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

}
