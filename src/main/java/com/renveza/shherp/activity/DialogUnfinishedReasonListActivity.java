/*
 * Lists the recorded reasons why a warrant is not finished, each with its creation date. onCreate
 * installs a RecyclerView adapter over an empty list, then loadReasons sends the warrant id from
 * the intent with a reason parameter. The response content is parsed as a list of UnfinishModel,
 * which replaces the adapter's data. Each row formats the record's creation time as a date and
 * shows the reason text.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.UnfinishModel;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看未完成原因
 */

public class DialogUnfinishedReasonListActivity extends Activity {
    private RecyclerView recyclerView;
    private BaseQuickAdapter<UnfinishModel, BaseViewHolder> reasonAdapter;

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone; e.g. 0 gives
     * 1970-01-01 in UTC but 1969-12-31 in any zone west of UTC.
     */
    public static String formatDate(long msec) {
        Date date = new Date(msec);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Uses a PUT to warrant/{warrantId} and reads the reason list from the response content; a
     * missing warrantId extra becomes 0 in the path.
     */
    private void loadReasons() {
        Map<String, Object> params = new HashMap<>();
        params.put("reason", "未完成");
        HttpHelper.putWithParams(String.format("https://www.house-erp.example/h/warrant/%s", getIntent().getIntExtra("warrantId", 0)), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A non-success response, or any exception while parsing, leaves the list as
                    // it was and shows nothing to the user.
                    if (returnData.isSuccess()) {
                        List<UnfinishModel> list = JSONObject.parseArray(returnData.getContent(), UnfinishModel.class);
                        reasonAdapter.setNewData(list);
                        reasonAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_unfinished_reason_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty mutable list so the list can be shown before loadReasons returns
        // and replaces its data.
        reasonAdapter = new BaseQuickAdapter<UnfinishModel, BaseViewHolder>(R.layout.item_unfinish, new ArrayList<UnfinishModel>()) {
            @Override
            protected void convert(BaseViewHolder holder, UnfinishModel unfinishModel) {
                bindItem(holder, unfinishModel);
            }

            private void bindItem(BaseViewHolder holder, UnfinishModel unfinishModel) {
                // createdTime is parsed as epoch milliseconds, so a non-numeric or null value
                // throws while this row is bound.
                holder.setText(R.id.tv_date, formatDate(Long.parseLong(unfinishModel.getCreatedTime())));
                holder.setText(R.id.tv_reason, unfinishModel.getReason());
            }
        };
        recyclerView.setAdapter(reasonAdapter);
        loadReasons();
    }
}
