/*
 * Shows the house deals of one court, identified by the "courtId" intent extra, in a
 * pull-to-refresh list that can be narrowed by start and end dates chosen from the options menu.
 * Views and the adapter are set up in onCreate, then initData reads the court id and makes the
 * first request. loadDeals is the single loader: the first load, a pull refresh and closing the
 * end-date picker all call it. Each call sends courtId, startDate and endDate, and a successful
 * reply replaces the whole list. The date fields are shared state: showDatePicker writes them and
 * loadDeals reads them on its next call.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourtDealActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener {

    private TimePickerView datePicker;

    private Calendar calendar = Calendar.getInstance();

    private String startDate;

    private String endDate;

    private int courtId;

    // Swipe 用于下拉刷新
    private SwipeRefreshLayout swipeLayout;

    // RecyclerView 用于展示列表
    private RecyclerView recyclerView;

    // house list 列表
    private HouseListAdapter adapter;

    /*显示日期选择框*/
    private void showDatePicker(MenuItem menuItem) {
        // The picker is built again on each menu tap, so its callbacks act on the menu item that
        // opened it. They set startDate or endDate depending on which item that is.
        datePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String dateStr;
                if (menuItem.getItemId() == R.id.action_startDate) {
                    startDate = DateUtils.formatDate(date, "yyyy-MM-dd");
                    dateStr = startDate;
                } else {
                    endDate = DateUtils.formatDate(date, "yyyy-MM-dd");
                    dateStr = endDate;
                }
                // Keeps the first five characters of the current title and appends the new date.
                // Picking again replaces the old date rather than adding a second one, but this
                // relies on the label prefix being exactly five characters long.
                menuItem.setTitle(menuItem.getTitle().toString().substring(0, 5) + dateStr);

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR) + 50)
                .setDate(calendar)
                .build();
        // Only closing the end-date picker reloads the list. Choosing just a start date leaves the
        // list as it is until the next refresh or end-date pick.
        datePicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                if (menuItem.getItemId() == R.id.action_endDate) {
                    loadDeals();
                }
            }
        });
        datePicker.show();
    }

    /**
     * Must run after onCreate has built swipeLayout and adapter, because the reply callback of
     * loadDeals uses both.
     */
    private void initData() {
        setTitleText(getString(R.string.title_court_deal));
        initTitleBar();
        // Defaults to 0 when the extra is missing.
        courtId = getIntent().getIntExtra("courtId", 0);
        loadDeals();
    }

    /**
     * On the first load both dates are still null, since only the date picker assigns them.
     */
    private void loadDeals() {

        Map<String, Object> params = new HashMap<>();
        params.put("courtId", courtId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        HttpHelper.getWithParams("https://www.house-erp.example/h/house/deal/court", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                // The spinner is cleared in the finish callback rather than in onSuccess. This way
                // it also stops when the reply is not a success or fails to parse.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                try {
                        ReturnData returnData = JSONObject.parseObject(jsonString, ReturnData.class);
                        // When the reply is not a success, the list keeps its previous rows.
                        if (returnData.isSuccess()) {
                            List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
                            // 对 adapter 的数据源进行 setNewData
                            List houseList = new ArrayList<>();
                            for (int i = 0; i < houses.size(); i++) {
                                // Each House is wrapped in a HouseItem built with the fixed value
                                // 3 before it is handed to the adapter.
                                HouseItem houseItem = new HouseItem(3);
                                houseItem.setHouse(houses.get(i));
                                houseList.add(houseItem);
                            }
                            adapter.setNewData(houseList);
                            adapter.notifyDataSetChanged();
                        }
                } catch (Exception ex) {
                    // A parse failure only shows the exception message in a toast, and the list is
                    // left unchanged.
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadDeals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court_deal);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // 设置 swipeLayout 的参数
        swipeLayout.setOnRefreshListener(this);

        // 设置 recyclerView 的参数
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // 利用 ArrayList(1) 构造空的 house list 用来 setNewData
        adapter = new HouseListAdapter(new ArrayList(1), this);
        recyclerView.setAdapter(adapter);

        // 设置 adapter 的相关参数
        adapter.setEmptyView(R.layout.item_empty, recyclerView);

        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_court_deal_date_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both date items open the same picker. Any other item, such as the title bar's home button,
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;
        if (item.getItemId() == R.id.action_startDate) {
            showDatePicker(item);
        } else if (item.getItemId() == R.id.action_endDate){
            showDatePicker(item);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;

    }

}
