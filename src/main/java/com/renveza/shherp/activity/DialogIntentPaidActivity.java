/*
 * Shows a dialog-style list of one customer's follow-ups, filtered by the flag value 意向金. onCreate
 * binds an adapter to the shared followUps list, and initData then reads the customer id and calls
 * loadFollowUps. That method fetches one page, appends the records to the list and refreshes the
 * adapter. Each row shows an optional image and house caption, the creation time, and the goal,
 * way and result texts. When attached, the window gets a transparent background and centre
 * gravity, and its height is capped each time it gains focus.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.CustomerFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class DialogIntentPaidActivity extends Activity {

    private Button closeButton;
    private ListView listView;
    private CommonAdapter<CustomerFollowUp> adapter;
    /**
     * This is the adapter's backing list. loadFollowUps appends to it in place, so
     * notifyDataSetChanged makes the new rows visible.
     */
    private ArrayList<CustomerFollowUp> followUps = new ArrayList<>();

    private int customerId;

    private void initData() {
        customerId = getIntent().getIntExtra("id", 0);
        // An id of 0 or below, including a missing extra, only shows a toast and leaves the list
        // empty.
        if (customerId > 0) {
            loadFollowUps(customerId);
        } else {
            ToastUtils.showShort("数据传递异常！");
        }
    }

    private void loadFollowUps(int customerId) {
        Map<String, String> map = new HashMap<>();
        // Only the first page of up to 20 records is requested; this screen does no further
        // paging.
        map.put("pageNo", String.valueOf(1));
        map.put("size", String.valueOf(20));
        map.put("flag", "意向金");
        HttpHelper.getWithQuery(String.format("https://www.erp-server.example/h/customer/followup/%s", customerId), map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CustomerFollowUp> followUpList = JSONObject.parseArray(returnData.getContent(), CustomerFollowUp.class);
                        // Records are appended, not replaced, so a second load would show each row
                        // twice.
                        if (followUpList != null && followUpList.size() > 0)
                            followUps.addAll(followUpList);
                        // The adapter is refreshed on every successful reply, even when no records
                        // came back.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_content);
        closeButton = (Button) findViewById(R.id.btn_confirm);
        listView = (ListView) findViewById(R.id.lv_intent);

        adapter = new CommonAdapter<CustomerFollowUp>(x.app(), R.layout.item_customer_follow, followUps) {
            @Override
            protected void convert(ViewHolder viewHolder, CustomerFollowUp followUp, int position) {
                // A row with no flag hides both the image and the caption. For a non-empty flag,
                // the caption text is set only for the three matched values.
                String flag = FormUtils.nullToEmpty(followUp.getFlag());
                if ("".equals(flag)) {
                    viewHolder.getView(R.id.iv_pic).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tv_text).setVisibility(View.GONE);
                } else {
                    x.image().bind((ImageView) viewHolder.getView(R.id.iv_pic), FormUtils.withHttpPrefix(followUp.getImg()), HttpHelper.scaledImageOptions(null));
                    if ("带看".equals(flag)) {
                        viewHolder.setText(R.id.tv_text, "带看房源：" + FormUtils.nullToEmpty(followUp.getHouse()));
                    } else if ("意向金".equals(flag)) {
                        viewHolder.setText(R.id.tv_text, "意向金房源：" + FormUtils.nullToEmpty(followUp.getHouse()));
                    } else if ("三方".equals(flag)) {
                        viewHolder.setText(R.id.tv_text, "三方房源：" + FormUtils.nullToEmpty(followUp.getHouse()));
                    }
                    viewHolder.getView(R.id.iv_pic).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tv_text).setVisibility(View.VISIBLE);
                }
                // createdTime is treated as epoch milliseconds and shown in minute precision.
                String createdTime = DateUtils.formatDate(new Date(followUp.getCreatedTime()), "yyyy-MM-dd HH:mm");
                String goal = FormUtils.nullToEmpty(followUp.getGoal());
                String way = FormUtils.nullToEmpty(followUp.getWay());
                String result = FormUtils.nullToEmpty(followUp.getResult());
                viewHolder
                        .setText(R.id.tv_time, createdTime)
                        .setText(R.id.tv_purpose, "目的：" + goal)
                        .setText(R.id.tv_method, "方法：" + way)
                        .setText(R.id.tv_result, "结果：" + result);
            }
        };
        listView.setAdapter(adapter);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // A transparent decor background and centre gravity make the window look like a floating
        // dialog. updateViewLayout applies the changed params to the already attached decor view.
        decorView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        WindowManager wm = getWindowManager();
        wm.updateViewLayout(decorView, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The height check runs on each focus gain, because the decor view's height is known only
        // after layout.
        if (hasFocus) {
            adjustWindowHeight();
        }
    }

    // Caps the dialog height at 60% of the screen height
    private void adjustWindowHeight() {
        Window window = getWindow();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // For example, with heightPixels 2000 the cap is 1200. A decor view 1500 px tall is set to
        // 1200, while a 900 px one keeps its height, since attributes are reapplied unchanged.
        if (window.getDecorView().getHeight() >= (int) (displayMetrics.heightPixels * 0.6)) {
            attributes.height = (int) (displayMetrics.heightPixels * 0.6);
        }
        window.setAttributes(attributes);
    }
}
