/*
 * Android screen that shows each clerk's work-efficiency score for one day in a two-column grid,
 * and on a tap shows that clerk's five activity rates, each with an arrow comparing it to the
 * previous entry. onCreate looks up the views, wires the date pickers and the grid, then loads
 * today's scores through loadEfficiency into the shared adapter. A grid tap reads the clerk from
 * that adapter and calls loadRate with the date shown in tvBegin, so the rate request depends on
 * whichever range the begin and end pickers last set. Both loaders fill views in their HTTP
 * callbacks and report any exception as a short toast.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ClerkEfficiency;
import com.renveza.shherp.model.ClerkRate;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.ui.recycleview.MyRecycleView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class ReportBehaviouralAnalysisActivity extends BaseActivity {

    private TextView tvEnd;
    private TextView tvBlank;
    private TextView tvBegin;
    private TextView tvSubmit;
    private TextView tvName;
    private ImageView ivHead;
    private MyRecycleView recyclerView;
    /**
     * The five rate labels each pair with an arrow image, and loadRate fills each pair from the
     * same field of the first two ClerkRate entries.
     */
    private TextView tvContactRate;
    private ImageView ivContact;
    private TextView tvTakeToSeeRate;
    private ImageView ivTakeToSee;
    private TextView tvRank;
    private ImageView ivRank;
    private TextView tvIntentRate;
    private ImageView ivIntent;
    private TextView tvDealRate;
    private ImageView ivDeal;
    private RelativeLayout rootLayout;
    private TextView tvDay;
    private TextView tvOrder;
    private LinearLayout infoLayout;

    /**
     * Flipped by each tap on tvOrder; true goes with the up icon and false with the down icon.
     */
    private boolean ascending = false;
    /**
     * Backs the grid; the item-click listener reads clerks from it by position, and loadEfficiency
     * replaces its list.
     */
    private BaseQuickAdapter<ClerkEfficiency, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_behavioural_analysis);

        // Every view is looked up before any listener below is attached, because those listeners
        // dereference these fields.
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_report_behavioural_analysis);
        ivDeal = (ImageView) findViewById(R.id.iv_deal);
        tvDealRate = (TextView) findViewById(R.id.tv_deal);
        ivIntent = (ImageView) findViewById(R.id.iv_intent);
        tvIntentRate = (TextView) findViewById(R.id.tv_intent);
        ivRank = (ImageView) findViewById(R.id.iv_rank);
        tvRank = (TextView) findViewById(R.id.tv_rank);
        ivTakeToSee = (ImageView) findViewById(R.id.iv_take_to_see);
        tvTakeToSeeRate = (TextView) findViewById(R.id.tv_take_to_see);
        ivContact = (ImageView) findViewById(R.id.iv_contact);
        tvContactRate = (TextView) findViewById(R.id.tv_contact);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        tvBlank = (TextView) findViewById(R.id.tv_);
        tvBegin = (TextView) findViewById(R.id.tv_begin);
        tvSubmit = (TextView) findViewById(R.id.tv_tj);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        recyclerView = (MyRecycleView) findViewById(R.id.recycler_view);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvOrder = (TextView) findViewById(R.id.tv_order);

        setTitleText("员工行为分析");
        initTitleBar();

        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ascending) {
                    ascending = false;
                    Drawable drawable = ContextCompat.getDrawable(ReportBehaviouralAnalysisActivity.this, R.drawable.down);
                    // setCompoundDrawables draws a drawable at its own bounds, so without
                    // setBounds the icon would have zero size and not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvOrder.setCompoundDrawables(null, null, drawable, null);
                } else {
                    ascending = true;
                    Drawable drawable = ContextCompat.getDrawable(ReportBehaviouralAnalysisActivity.this, R.drawable.up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvOrder.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });

        tvDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on today's date, and its listener receives the month
                // zero-based.
                new DatePickerDialog(ReportBehaviouralAnalysisActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // Adding 1 turns the picker's zero-based month into the displayed one, so
                        // month 0 becomes "01"; the grid is then reloaded at once for the new day.
                        tvDay.setText(formatDate(i, i1 + 1, i2));
                        loadEfficiency(tvDay.getText().toString());
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                infoLayout.setVisibility(View.VISIBLE);
                // The outer adapter is named explicitly because the listener's own adapter
                // parameter shadows the field.
                ClerkEfficiency efficiency = ReportBehaviouralAnalysisActivity.this.adapter.getData().get(position);
                x.image().bind(ivHead, FormUtils.withHttpPrefix(efficiency.getProfile()), HttpHelper.defaultCircularOptions());
                tvName.setText(efficiency.getName());
                // The rate request takes its start from tvBegin, not from tvDay, so the clerk's
                // rates follow the begin-end range rather than the day of the grid.
                loadRate(tvBegin.getText().toString(), efficiency.getId());
            }
        });

        // The adapter starts with an empty list, so the grid is blank until loadEfficiency
        // returns.
        adapter = new BaseQuickAdapter<ClerkEfficiency, BaseViewHolder>(R.layout.item_behavioural, new ArrayList<ClerkEfficiency>()) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, ClerkEfficiency clerkEfficiency) {
                bindItem(baseViewHolder, clerkEfficiency);
            }

            protected void bindItem(BaseViewHolder baseViewHolder, ClerkEfficiency item) {
                // A null name shows as an empty string, and the score is shown through
                // String.valueOf with no formatting.
                baseViewHolder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getName()))
                        .setText(R.id.tv_score, String.valueOf(item.getWorkEfficiency()));
            }
        };

        recyclerView.setAdapter(adapter);

        // The range ends seven days after the chosen begin date, but never later than today.
        tvBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ReportBehaviouralAnalysisActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tvBegin.setText(formatDate(i, i1 + 1, i2));

                        Calendar calendar = Calendar.getInstance();
                        // set changes only year, month and day, so the current time of day stays
                        // and the comparison with now below works by whole days.
                        calendar.set(i, i1, i2);
                        calendar.add(Calendar.DATE, 7);
                        // Example: picking a begin date three days ago puts the end four days in
                        // the future, so the end becomes today and the begin is moved to seven
                        // days before today, four days earlier than the pick.
                        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            tvEnd.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                            calendar.add(Calendar.DATE, -7);
                            tvBegin.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                        } else {
                            tvEnd.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                            calendar.add(Calendar.DATE, -7);
                            tvBegin.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                        }
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The range begins seven days before the chosen end date, which is capped at today.
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ReportBehaviouralAnalysisActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tvBegin.setText(formatDate(i, i1 + 1, i2));

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(i, i1, i2);
                        // Only a future day can exceed the current time here, since the time of
                        // day matches now; such a pick is pulled back to today.
                        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            tvEnd.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                            calendar.add(Calendar.DATE, -7);
                            tvBegin.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                        } else {
                            tvEnd.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                            calendar.add(Calendar.DATE, -7);
                            tvBegin.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                        }
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The grid is loaded here for today, and again for each day picked in tvDay.
        String day = formatDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        tvDay.setText(day);

        loadEfficiency(day);

        // The calendar is reset to now so the initial range ends today and begins seven days
        // earlier.
        calendar.setTimeInMillis(System.currentTimeMillis());
        tvEnd.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        calendar.add(Calendar.DATE, -7);
        tvBegin.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Month and day get a leading zero below 10, so 3 and 5 give "03" and "05", while 11 stays
     * "11"; the year is appended as given.
     */
    private String formatDate(int year, int month, int day) {
        return new StringBuilder().append(year).append("-")
                .append(month < 10 ? "0" + month : month).append("-")
                .append(day < 10 ? "0" + day : day).toString();
    }

    /**
     * Shifting the decimal point of the value's decimal form avoids binary products such as 0.07 *
     * 100 giving 7.000000000000001; nothing is rounded and no percent sign is added, so 0.1234
     * shows as "12.34".
     */
    private String percent(double rate) {
        return BigDecimal.valueOf(rate).movePointRight(2).doubleValue() + "";
    }

    /**
     * Requests the clerk's rates from the begin date and fills the five label and arrow pairs on
     * the UI in the callback.
     */
    private void loadRate(String start, int clerkId) {
        Map<String, String> params = new HashMap<>();
        params.put("start", start);

        // The clerk id goes into the path and the begin date into the start query parameter.
        String url = String.format("https://www.server.example/h/outlet/clerk/work/content/rate/%s", clerkId);

        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    // When the response is not marked successful, nothing is updated and the
                    // previously tapped clerk's values stay on screen.
                    if (returnData.isSuccess()) {
                        List<ClerkRate> rates = JSONObject.parseArray(returnData.getContent(), ClerkRate.class);
                        // Entry 0 is displayed and compared against entry 1, so at least two
                        // entries are needed; with fewer, the labels and arrows are cleared.
                        if (rates != null && rates.size() >= 2) {
                            // Rates arrive as fractions and are shown times 100 by shifting the
                            // decimal point, so 0.25 appears as "25.0" and 0.29 as "29.0".
                            tvContactRate.setText(percent(rates.get(0).getCustomerFollowupRate()));
                            // A positive difference shows up, a negative one down and an exact
                            // zero the minus icon; 0.30 against 0.25 gives 0.05 and the up arrow.
                            double contactSub = rates.get(0).getCustomerFollowupRate() - rates.get(1).getCustomerFollowupRate();
                            ivContact.setImageResource(contactSub == 0 ? R.drawable.minus : contactSub > 0 ? R.drawable.up : R.drawable.down);

                            tvTakeToSeeRate.setText(percent(rates.get(0).getTakeToSeeRate()));
                            double takeToSeeSub = rates.get(0).getTakeToSeeRate() - rates.get(1).getTakeToSeeRate();
                            ivTakeToSee.setImageResource(takeToSeeSub == 0 ? R.drawable.minus : takeToSeeSub > 0 ? R.drawable.up : R.drawable.down);

                            // tvRank shows the filter rate and, below, tvIntentRate shows the
                            // deposit rate.
                            tvRank.setText(percent(rates.get(0).getFilterRate()));
                            double rankSub = rates.get(0).getFilterRate() - rates.get(1).getFilterRate();
                            ivRank.setImageResource(rankSub == 0 ? R.drawable.minus : rankSub > 0 ? R.drawable.up : R.drawable.down);

                            tvIntentRate.setText(percent(rates.get(0).getDepositRate()));
                            double intentSub = rates.get(0).getDepositRate() - rates.get(1).getDepositRate();
                            ivIntent.setImageResource(intentSub == 0 ? R.drawable.minus : intentSub > 0 ? R.drawable.up : R.drawable.down);

                            tvDealRate.setText(percent(rates.get(0).getDealRate()));
                            double dealSub = rates.get(0).getDealRate() - rates.get(1).getDealRate();
                            ivDeal.setImageResource(dealSub == 0 ? R.drawable.minus : dealSub > 0 ? R.drawable.up : R.drawable.down);
                        } else {
                            // Clearing both the text and the image keeps a previous clerk's
                            // figures from staying on screen.
                            tvContactRate.setText("");
                            ivContact.setImageDrawable(null);
                            tvTakeToSeeRate.setText("");
                            ivTakeToSee.setImageDrawable(null);
                            tvRank.setText("");
                            ivRank.setImageDrawable(null);
                            tvIntentRate.setText("");
                            ivIntent.setImageDrawable(null);
                            tvDealRate.setText("");
                            ivDeal.setImageDrawable(null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or filling the views is caught here and
                    // only its message is shown.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the efficiency list for one date and replaces the grid's data when the response is
     * successful.
     */
    private void loadEfficiency(String date) {
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        HttpHelper.getWithQuery("https://www.server.example/h/outlet/clerk/work/efficiency", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<ClerkEfficiency> efficiencies = JSONObject.parseArray(returnData.getContent(), ClerkEfficiency.class);
                        // Any non-null list, even an empty one, replaces the grid's data.
                        if (efficiencies != null && efficiencies.size() >= 0) {
                            adapter.setNewData(efficiencies);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Parse or binding failures leave the grid as it was and show only the
                    // exception message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
