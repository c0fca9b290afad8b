/*
 * Lists cash-flow detail entries for one type and item, both taken from the starting intent, for a
 * chosen month. The title bar's right text holds the month as year-month text, and loadCashFlows
 * splits that text to build the query. The month picker and pull-to-refresh therefore reload by
 * rewriting or reusing that text. Tapping an entry opens AddFinancialActivity with that entry.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.DividerDecoration;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.CashFlowDetail;
import com.renveza.shherp.model.ReturnData;
import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

public class CashFlowListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    private BaseQuickAdapter<CashFlowDetail, BaseViewHolder> adapter;
    /**
     * type and item come from the intent extras of the same names and are sent unchanged with
     * every query; item is also used as the title.
     */
    private String type, item;
    /**
     * Set once at creation. It supplies the initial month text and the picker's starting date, and
     * later picks do not move it.
     */
    private Calendar calendar;
    private TimePickerView pickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_flow_list);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        swipeLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));

        adapter = new BaseQuickAdapter<CashFlowDetail, BaseViewHolder>(R.layout.item_cashflow, new ArrayList<CashFlowDetail>(2)){
            @Override
            protected void convert(BaseViewHolder baseViewHolder, CashFlowDetail o) {
                bindItem(baseViewHolder, o);
            }

            protected void bindItem(BaseViewHolder holder, CashFlowDetail cashFlowDetail) {
                holder.setText(R.id.tv_detail, cashFlowDetail.getDetail());
                holder.setText(R.id.tv_createTime, DateUtils.formatDate(cashFlowDetail.getCreatedTime(), "yyyy-MM-dd HH:mm:ss"));
                // A null cash value shows as empty text; plain string concatenation would have
                // shown "null".
                holder.setText(R.id.tv_cash, cashFlowDetail.getCash() == null ? "" : cashFlowDetail.getCash()+"");
            }
        };

        recyclerView.setAdapter(adapter);
        // This view is shown while the adapter holds no rows.
        adapter.setEmptyView(R.layout.item_empty, recyclerView);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter1, View view, int position) {
                CashFlowDetail cashFlowDetail = (CashFlowDetail) adapter1.getData().get(position);
                // The entry travels as the cashFlow extra, so CashFlowDetail must be Parcelable or
                // Serializable for putExtra to accept it.
                startActivity(new Intent(CashFlowListActivity.this, AddFinancialActivity.class).putExtra("cashFlow", cashFlowDetail));
            }
        });

        calendar = Calendar.getInstance();
        Drawable unfoldIcon = ContextCompat.getDrawable(this, R.drawable.unfold);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the arrow would not be drawn.
        unfoldIcon.setBounds(0, 0, unfoldIcon.getMinimumWidth(), unfoldIcon.getMinimumHeight());
        getRightTextView().setCompoundDrawables(null, null, unfoldIcon,  null);
        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setCompoundDrawablePadding(DensityUtil.dip2px(3));
        // Calendar.MONTH is zero-based, hence the +1: the fourth month gives MONTH 3, so the text
        // ends in "-4", unpadded. The picker later writes a two-digit month, and both forms split
        // into the two parts loadCashFlows expects.
        getRightTextView().setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPicker((TextView) v);
            }
        });
        init();
    }

    /**
     * The picker is built once and reused, showing only year and month. A selection rewrites the
     * right text as yyyy-MM and reloads, so the query follows the text rather than calendar.
     */
    private void showMonthPicker(final TextView tv) {
        if (pickerView == null) {
            pickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    tv.setText(DateUtils.formatDate(date, "yyyy-MM"));
                    loadCashFlows();
                }
            }).setDate(calendar).setType(new boolean[]{true, true, false, false, false, false}).build();
        }
        pickerView.show();
    }

    /**
     * Reads the extras before the first load, because loadCashFlows sends type and item.
     */
    private void init() {
        item = getIntent().getStringExtra("item");
        type = getIntent().getStringExtra("type");
        setTitleText(item);
        initTitleBar();
        loadCashFlows();
    }

    private void loadCashFlows() {
         Map<String, String> params = new HashMap<>();
        // A text of year Y and "04" splits into {Y, "04"}, which are sent as the year and month
        // query values.
        String[] ymStrings = getRightTextView().getText().toString().trim().split("-");
        params.put("year", ymStrings[0]);
        params.put("month", ymStrings[1]);
        params.put("type", type);
        params.put("item", item);
        showLoading("");
        HttpHelper.getWithQuery("https://www.erp-service.example/h/cashFlow/detail", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                // Ends both the loading dialog and any running pull-to-refresh spinner.
                hideLoading();
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    ReturnData data = JSONObject.parseObject(json, ReturnData.class);
                    if(data.isSuccess()) {
                        List<CashFlowDetail> cashFlowDetails = JSONObject.parseArray(data.getContent(), CashFlowDetail.class);
                        // setNewData replaces the whole list with the selected month's entries.
                        adapter.setNewData(cashFlowDetails);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadCashFlows();
    }
}
