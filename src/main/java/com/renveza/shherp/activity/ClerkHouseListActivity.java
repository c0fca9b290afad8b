/*
 * Shows the houses belonging to one owner in a vertical, divided list. The owner id comes from the
 * "ownerId" intent extra. A single GET request filters by that id, and each returned House is
 * wrapped in a HouseItem. The adapter's data is then replaced with those items.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *按房主查看房源列表
 */

public class ClerkHouseListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BaseQuickAdapter houseAdapter;
    /**
     * Stays 0 when the intent has no "ownerId" extra; the request is still sent with that value.
     */
    private int ownerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clerk_house_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        // The adapter starts empty and is filled when loadHouses succeeds.
        houseAdapter = new HouseListAdapter(new ArrayList(),this);
        recyclerView.setAdapter(houseAdapter);

        setTitleText("房源列表");
        initTitleBar();
        ownerId = getIntent().getIntExtra("ownerId",0);
        loadHouses();
    }
    //加载房主的房源
    private void loadHouses() {
        Map<String,String> qParams = new HashMap<String,String>();
        // The owner id is sent as a string query parameter.
        qParams.put("ownerId",String.valueOf(ownerId));
        HttpHelper.getWithQuery(
                "https://api.example/h/house",
                qParams,
                new JsonCallback<String>(){
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                            if(returnData.isSuccess()){
                                List<House> houses = JSONObject.parseArray(returnData.getContent(),House.class);
                                List<HouseItem> items = new ArrayList<HouseItem>();
                                for(int i=0;i<houses.size();i++){
                                    // Every house gets the same constant item argument 5.
                                    HouseItem item = new HouseItem(5);
                                    item.setHouse(houses.get(i));
                                    items.add(item);
                                }
                                // Replaces the adapter's list rather than appending, so a repeated
                                // load shows only the latest result.
                                houseAdapter.setNewData(items);
                                houseAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            // JSON parse failures and other exceptions are shown as a toast.
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }
        );
    }
}
