/*
 * Lists housing courts that match a school name, taken from the search text, in a scrolling list
 * with swipe-to-refresh. The initial load and each refresh send the trimmed search text as one
 * query and replace the whole adapter list with the reply. onFinished clears the loading indicator
 * and the refresh state once a request ends. Tapping the search field opens the search screen with
 * the current text, and tapping a court opens its house list.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.DividerDecoration;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.SchoolCourt;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.DrawableUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolAreaActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TextView searchField;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<SchoolCourt, BaseViewHolder> courtAdapter;

    /**
     * Delegates straight to loadCourts; onCreate uses it for the first load.
     */
    private void reloadCourts() {
        loadCourts();
    }

    /**
     * Sends the trimmed field text as schoolName. The reply replaces all adapter data, so the list
     * never grows page by page.
     */
    private void loadCourts() {
        Map<String, String> map = new HashMap<>();
        map.put("schoolName", searchField.getText().toString().trim());
        showLoading("");
        HttpHelper.getWithQuery("https://www.erp-server.example/h/court/schoolArea", map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            // Runs after success or error. It hides the loading indicator, stops the swipe
            // spinner, and ends any load-more state so the next gesture can start again.
            @Override
            public void onFinished() {
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (courtAdapter.isLoading()) {
                    courtAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The content string holds a JSON array of courts; an empty array leaves
                        // the adapter showing the empty view set in onCreate.
                        List<SchoolCourt> list = JSONObject.parseArray(returnData.getContent(), SchoolCourt.class);
                        courtAdapter.setNewData(list);
                        courtAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
    }

    /**
     * A swipe-down simply repeats the query with the current search text.
     */
    @Override
    public void onRefresh() {
        loadCourts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_area);
        LoadingUtil.attach(this);
        initTitleBar();
        setTitleText(getResources().getString(R.string.school_area));
        searchField = (TextView) findViewById(R.id.searchView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        Drawable left = DrawableUtils.tintDrawable(this, R.drawable.search_1, getResources().getColor(R.color.gray));
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        searchField.setCompoundDrawables(left, null, null, null);
        // Prefills the field with the "search" extra that the launching screen passed in.
        searchField.setText(getIntent().getStringExtra("search"));
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text on to the search screen; the flag keeps that screen out
                // of the recent-tasks list.
                Intent intent = new Intent(SchoolAreaActivity.this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent.putExtra("search", searchField.getText().toString().trim()));
            }
        });
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the house list with houseCase 2 and the tapped court's id, taken from the
                // adapter's data at that position.
                Intent intent = new Intent(SchoolAreaActivity.this, HouseListActivity.class);
                intent.putExtra("houseCase", 2);
                intent.putExtra("courtId", ((SchoolCourt) adapter.getData().get(position)).getId());
                startActivity(intent);
            }
        });
        // Raw-typed adapter: convert casts each item to SchoolCourt and hands it to bindCourt, so
        // the list must hold only SchoolCourt objects.
        courtAdapter = new BaseQuickAdapter(R.layout.item_school_area_court, new ArrayList(1)) {

            protected void bindCourt(BaseViewHolder helper, SchoolCourt item) {
                ImageView icon = helper.getView(R.id.icon);
                Uri uri = Uri.parse(FormUtils.withHttpPrefix(item.getImg()));
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_broken_image_black_48dp);
                // Loads a 10% size thumbnail first, centre-cropped, with a placeholder while
                // loading and a broken-image icon on failure.
                Glide.with(mContext).load(uri).apply(options).thumbnail(0.1f).into(icon);
                helper.setText(R.id.tv_text, item.getText());
                ((TipTextView) helper.getView(R.id.tv_property_company)).setTextWithTip(item.getPropertyCompany());
                ((TipTextView) helper.getView(R.id.tv_build_year)).setTextWithTip(item.getBuiltYear());
                ((TipTextView) helper.getView(R.id.tv_property_fee)).setTextWithTip(item.getPropertyFee() + "元");
                // Rounds the average price to 2 decimals half-up, so 12.345 shows as 12.35; a null
                // price leaves nothing between the two labels.
                helper.setText(R.id.tv_priceAvg, "均价" + (item.getPriceAvg() == null ? "" : item.getPriceAvg().setScale(2, RoundingMode.HALF_UP)) + "元/㎡");
            }

            @Override
            protected void convert(BaseViewHolder helper, Object o) {
                bindCourt(helper, (SchoolCourt) o);
            }
        };
        // The empty layout appears whenever the adapter has no items, including after a search
        // that matches nothing.
        courtAdapter.setEmptyView(R.layout.item_empty, recyclerView);
        recyclerView.setAdapter(courtAdapter);
        // First load, using whatever search text came in with the intent.
        reloadCourts();
    }
}
