/*
 * Shows the users the server reports as not yet certified and lets an operator approve one.
 * onCreate wires a two-line row adapter to the users list and makes a row tap open a confirm
 * dialog, then calls loadUsers to fill the list. approve posts the chosen user's id. Once the
 * server answers with success, approve calls loadUsers again, so the rows always come from a fresh
 * server reply. Parse errors in either request appear only as a short toast of the exception
 * message.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实名认证审核
 */
public class CertActivity extends BaseActivity {

    /**
     * Both the adapter and the click handler read this list, the handler by index, so a row's
     * position must equal its index here. loadUsers keeps that true by clearing and refilling this
     * same list and then notifying the adapter.
     */
    private List<User> users = new ArrayList<>();
    private CommonAdapter<User> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert);
        initTitleBar();
        setTitleText("实名认证");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new CommonAdapter<User>(this, android.R.layout.simple_list_item_2, users) {
            @Override
            protected void convert(ViewHolder holder, User item, int position) {
                // The first line shows name and phone separated by two spaces, and the second line
                // shows the ID number.
                holder.setText(android.R.id.text1, item.getName() + "  " + item.getPhone())
                        .setText(android.R.id.text2, "身份证号：" + item.getIdNum());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog's button listener can capture it; its id is read
                // only when the button is pressed.
                final User user = users.get(position);
                new AlertDialog.Builder(CertActivity.this)
                        .setTitle("实名认证")
                        .setMessage("通过" + user.getName() + "的实名认证？")
                        .setPositiveButton("通过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button approves; the negative button has a
                                // null listener and just dismisses the dialog.
                                approve(user.getId());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        // Runs after setAdapter, so the adapter already exists when the reply calls
        // notifyDataSetChanged.
        loadUsers();
    }

    private void loadUsers() {
        HttpHelper.getWithQuery("https://www.erp.example/h/user/notCert", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    // A reply without success leaves the current rows untouched and shows nothing.
                    if (data.isSuccess()) {
                        users.clear();
                        users.addAll(JSONObject.parseArray(data.getContent(), User.class));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void approve(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", userId);
        // hideLoading sits in onFinished rather than in onSuccess, so hiding the spinner does not
        // depend on the reply parsing.
        showLoading("");
        HttpHelper.postWithParams("https://www.erp.example/h/user/cert", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        // After a successful approval the whole list is fetched again instead of
                        // removing the row locally.
                        ToastUtils.showShort("审核成功");
                        loadUsers();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
