/*
 * Lists one month's incoming cash-flow records and opens the form for adding or editing them.
 * onCreate sets the current month, shows it in the title bar's right text view as a month-picker
 * trigger, binds accountList to a CommonAdapter and calls loadList. loadList fetches the month's
 * IN records and replaces the contents of accountList. It runs again on pull-to-refresh, after a
 * month is picked, after a delete, and whenever the form returns RESULT_OK. A long press opens a
 * context menu: edit passes the record to AccountReceivableActivity, and delete removes the record
 * on the server.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Account;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountReceivableListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * loadList controls the footer of this list, turning off load-more before each request.
     */
    private LoadMoreListView listView;

    private CommonAdapter listAdapter;

    private CoordinatorLayout rootLayout;

    private FloatingActionButton addButton;

    /**
     * Backs listAdapter, so list positions index straight into it. The context menu uses those
     * positions to find the pressed record.
     */
    private List<Account> accountList = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;

    /**
     * Expects a 1-based month and pads it to two digits. For example, year Y with month 4 gives
     * "Y-04", and month 12 gives "Y-12".
     */
    private String formatMonth(int year, int monthOfYear) {
        return year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear);
    }

    /**
     * The month being shown, with a 1-based month. Both values go into loadList's query.
     */
    private int year;
    private int month;
    private int pageNo = 1;

    /**
     * Reloads from scratch: pageNo returns to 1 and load-more stays off until the reply decides.
     * The query always asks for type IN.
     */
    private void loadList() {
        pageNo = 1;
        listView.setLoadMoreEnable(false);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("year", String.valueOf(year));
        queryMap.put("month", String.valueOf(month));
        queryMap.put("type", "IN");
        HttpHelper.getWithQuery("https://www.erp-server.example/h/cashFlow/detail", queryMap, new JsonCallback<String>() {

            @Override
            public void onFinished() {
                super.onFinished();

                // Stops the refresh spinner and sets the footer to its no-more-data text after the
                // request.
                refreshLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    refreshLayout.setRefreshing(false);

                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {

                        // The list is cleared only when the request succeeds, so a failed reload
                        // keeps the rows already shown.
                        accountList.clear();

                        List<Account> data = JSONObject.parseArray(returnData.getContent(), Account.class);
                        if (null != data) {
                            accountList.addAll(data);
                        }
                        listAdapter.notifyDataSetChanged();
                    }

                    // A reply with fewer than 20 rows counts as complete. For example, 12 rows
                    // shows the no-more-data footer, while 20 or more re-enables load-more.
                    if (accountList.size() < 20) {
                        listView.setLoadMoreViewTextNoMoreData();
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the form saved something. Cancelling or pressing back leaves the
        // result unset, so the list stays as it is.
        if (resultCode == RESULT_OK) {
            loadList();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, which matches an index in accountList because the
        // adapter is built on that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.edit:
                Intent intent = new Intent(this, AccountReceivableActivity.class);
                intent.putExtra("account", accountList.get(info.position));
                // Both edit and add use request code 1, and onActivityResult looks only at the
                // result code.
                startActivityForResult(intent, 1);
                break;

            case R.id.delete:
                Map<String, List<Object>> parameter = new HashMap<>();
                // The delete sends an empty parameter map and targets the record's id in the path.
                HttpHelper.deleteWithParams(String.format("https://www.erp-server.example/h/cashFlow/%s", accountList.get(info.position).getId()), parameter, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                            if (returnData.isSuccess()) {
                                ToastUtils.showShort("删除成功！");

                                loadList();
                            } else {
                                // When the server reports failure, its message is shown and the
                                // list is not reloaded.
                                ToastUtils.showShort(returnData.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
                break;
        }

        // After either action, the call is still passed on to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_receivable_list);

        listView = (LoadMoreListView) findViewById(R.id.lv_list);
        rootLayout = (CoordinatorLayout) findViewById(R.id.activity_account_receivable_list);
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        // Starts on the current month; Calendar.MONTH is 0-based, hence the +1.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        Drawable unfoldIcon = ContextCompat.getDrawable(this, R.drawable.unfold);
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // its minimum size first.
        unfoldIcon.setBounds(0, 0, unfoldIcon.getMinimumWidth(), unfoldIcon.getMinimumHeight());
        getRightTextView().setCompoundDrawables(null, null, unfoldIcon, null);
        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        getRightTextView().setText(formatMonth(year, month));
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        // Pins the month label to the right edge of the title bar, centred vertically.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        getRightTextView().setLayoutParams(lp);
        getRightTextView().setCompoundDrawablePadding(DensityUtil2.dip2px(this, 5.0F));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReceivableListActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The day is ignored; only the year and month pick which records load.
                        getRightTextView().setText(formatMonth(year, monthOfYear + 1));

                        // The qualified this is needed because the callback's parameters shadow
                        // the year field.
                        AccountReceivableListActivity.this.year = year;
                        AccountReceivableListActivity.this.month = monthOfYear + 1;
                        loadList();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        initTitleBar();

        setTitleText("应收款列表");


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountReceivableListActivity.this, AccountReceivableActivity.class);
                // Opens the form with no "account" extra, so it creates a new record.
                startActivityForResult(intent, 1);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Each row shows the date, the amount and the tag of its Account.
        listAdapter = new CommonAdapter<Account>(this, R.layout.item_account, accountList) {
            @Override
            protected void convert(ViewHolder holder, Account account, int pos) {
                holder.setText(R.id.tv_date, account.getCashDate())
                        .setText(R.id.tv_money, String.valueOf(account.getCash()))
                        .setText(R.id.tv_type, account.getTag());
            }
        };
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            }
        });

        // Lets a long press on a row call onCreateContextMenu and then onContextItemSelected.
        registerForContextMenu(listView);

        loadList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the edit and delete ids that onContextItemSelected handles.
        inflater.inflate(R.menu.menu_cashflow, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onLoadMoreRequested() {
    }
}
