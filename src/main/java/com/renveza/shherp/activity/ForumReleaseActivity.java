/*
 * Lets the user write a new forum post in the category passed in by the caller and submit it. The
 * submit button checks only that the title is not empty, then submitPost sends the category,
 * title, content and device info. On success it shows the server message, or a default text if
 * that is blank, and finishes with RESULT_OK and "isSuccess" set to true so the caller can react.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DeviceUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 论坛发帖
 */
public class ForumReleaseActivity extends BaseActivity {

    private EditText titleInput;
    private EditText contentInput;
    private TextView submitButton;

    private String category;

    /**
     * 发帖
     */
    private void submitPost() {
        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        // The raw text objects from the inputs are put in the map as they are; the title is not
        // trimmed, so a title made only of spaces passes the empty check.
        params.put("title", titleInput.getText());
        params.put("content", contentInput.getText());
        params.put("device", DeviceUtils.getDeviceInfo(this));
        showLoading("");
        HttpHelper.postWithParams("https://www.forum.example/h/bbsPost/", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or failure, so the loading dialog always closes.
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort(ValueUtils.isBlank(returnData.getMsg()) ? "发表成功" : returnData.getMsg());
                        Intent data = new Intent().putExtra("isSuccess", true);
                        // The caller receives RESULT_OK together with isSuccess=true; if the
                        // server reports failure, the screen stays open with its input kept.
                        setResult(RESULT_OK, data);
                        finish();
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
        setContentView(R.layout.activity_forum_release);

        titleInput = (EditText) findViewById(R.id.tv_title);
        contentInput = (EditText) findViewById(R.id.tv_content);
        // The title bar's generic "other" view serves as the submit button; it is relabelled and
        // shown at the end of onCreate.
        submitButton = (TextView) findViewById(R.id.other);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(titleInput.getText())) {
                    ToastUtils.showShort("亲，至少写个标题啊！");
                } else {
                    submitPost();
                }
            }
        });

        initTitleBar();

        // Read after the click listener is attached, but before any click can happen, so
        // submitPost always sees the category.
        category = getIntent().getStringExtra("category");

        // 标题
        setTitleText("发帖");

        submitButton.setText("发表");
        submitButton.setVisibility(View.VISIBLE);
    }
}
