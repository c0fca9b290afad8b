/*
 * Shows the outgoing cash-flow entries for one chosen month and lets the user add, edit or delete
 * them. loadData fetches the month's "OUT" entries and refills the shared accounts list that the
 * adapter draws from. It is triggered on create, by swipe-to-refresh, by choosing a new month in
 * the title-bar picker, by a successful delete, and whenever the editor started for a result
 * returns RESULT_OK. A long-press opens a context menu whose edit item passes the selected Account
 * to AccountPayableActivity and whose delete item removes the entry by id.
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

public class AccountPayableListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;

    private FloatingActionButton addButton;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Year and 1-based month sent as the query to loadData, and shown in the title bar as
     * "year-MM".
     */
    private int year;
    private int month;

    private CommonAdapter adapter;

    /**
     * Backing list held by the adapter; loadData clears and refills it in place so the adapter
     * stays bound to the same list.
     */
    private List<Account> accounts = new ArrayList<>();

    private int page = 1;

    /**
     * Zero-pads a 1-based month, e.g. m=4 gives "…-04", while m=11 stays "…-11".
     */
    private String formatMonth(int y, int m){
        return y+"-"+(m<10?("0"+m):m);
    }

    /**
     * Each call replaces the list with the chosen month's entries; load-more is switched off
     * before the request and switched on again only when the result looks full.
     */
    private void loadData(){
        page = 1;
        listView.setLoadMoreEnable(false);
        Map<String, String> params = new HashMap<>();
        params.put("year", String.valueOf(year));
        params.put("month", String.valueOf(month));
        params.put("type", "OUT");
        HttpHelper.getWithQuery("https://www.erp.example/h/cashFlow/detail", params, new JsonCallback<String>(){
            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished stops the refresh spinner whether or not the request succeeded.
                refreshLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try{
                    refreshLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if(returnData.isSuccess()){
                        // The list is cleared only on a success response, so a failed request
                        // leaves the previous month's entries on screen.
                        accounts.clear();
                        List<Account> as = JSONObject.parseArray(returnData.getContent(), Account.class);
                        if(as != null) {
                            accounts.addAll(as);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Twenty is the threshold for a full result: 12 entries mark the end of the
                    // data, while 20 or more enable load-more.
                    if(accounts.size()<20){
                        listView.setLoadMoreViewTextNoMoreData();
                    }else{
                        listView.setLoadMoreEnable(true);
                    }
                }catch(Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            loadData();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the accounts list directly, which holds because the adapter draws
        // from that same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.delete:
                HashMap<String, List<Object>> params = new HashMap<>();
                // Deletes by the entry's id in the path; on success the month is reloaded, and on
                // failure the server's message is toasted.
                HttpHelper.deleteWithParams(String.format("https://www.erp.example/h/cashFlow/%s",accounts.get(info.position).getId()), params, new JsonCallback<String>(){
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                            if (returnData.isSuccess()) {
                                ToastUtils.showShort("删除成功！");
                                AccountPayableListActivity.this.loadData();
                            }else{
                                ToastUtils.showShort(returnData.getMsg());
                            }
                        }catch(Exception e){
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
                break;
            case R.id.edit:
                Intent intent = new Intent(this, AccountPayableActivity.class);
                // The Account is passed as a parcelable extra, which the editor reads back under
                // the same "account" key to enter edit mode.
                intent.putExtra("account",accounts.get(info.position));
                startActivityForResult(intent, 1);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_payable_list);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.activity_account_payable_list);
        addButton = (FloatingActionButton)findViewById(R.id.fab);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        listView = (LoadMoreListView)findViewById(R.id.lv_list);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so month is stored 1-based to match what loadData sends and
        // what formatMonth expects.
        month = calendar.get(Calendar.MONTH)+1;

        Drawable unfoldIcon = ContextCompat.getDrawable(this, R.drawable.unfold);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic minimum size first.
        unfoldIcon.setBounds(0, 0, unfoldIcon.getMinimumWidth(), unfoldIcon.getMinimumHeight());
        getRightTextView().setCompoundDrawables(null, null, unfoldIcon, null);
        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        getRightTextView().setText(formatMonth(year, month));
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        getRightTextView().setLayoutParams(layoutParams);
        getRightTextView().setCompoundDrawablePadding(DensityUtil2.dip2px(this, 5.0F));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountPayableListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year and month are used; the picked day is ignored. The listener's
                        // year parameter shadows the field, hence the qualified assignment.
                        getRightTextView().setText(formatMonth(year, monthOfYear+1));
                        AccountPayableListActivity.this.year = year;
                        AccountPayableListActivity.this.month = monthOfYear+1;
                        AccountPayableListActivity.this.loadData();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        initTitleBar();

        setTitleText("应付款列表");

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountPayableListActivity.this, AccountPayableActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Binds the date, amount and tag of each entry to its row.
        adapter = new CommonAdapter<Account>(this, R.layout.item_account, accounts){
            @Override
            protected void convert(ViewHolder viewHolder, Account account, int position) {
                viewHolder.setText(R.id.tv_date, account.getCashDate()).setText(R.id.tv_money, String.valueOf(account.getCash())).setText(R.id.tv_type, account.getTag());
            }

        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Makes a long-press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // Called after the adapter is attached, because its callback notifies the adapter.
        loadData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // The menu's delete and edit items are the ones handled in onContextItemSelected.
        inflater.inflate(R.menu.menu_cashflow, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
