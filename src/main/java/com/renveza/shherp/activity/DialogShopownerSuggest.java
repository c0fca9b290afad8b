/*
 * Collects a shop manager's opinion on a customer follow-up and saves it to the server. The
 * follow-up id comes from the intent's "id" extra, defaulting to 0. Submit first checks that the
 * text is not empty, then PUTs it to the follow-up's suggest endpoint. On success it returns
 * RESULT_OK and closes; cancel closes without a result.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 店长意见
 */

public class DialogShopownerSuggest extends Activity {
    private Button cancelButton, submitButton;
    private EditText suggestEdit;
    private LinearLayout buttonLayout;
    private int followUpId;

    /**
     * Only an exactly empty string fails, marking the field with an error and showing a toast;
     * whitespace-only text passes.
     */
    private boolean isSuggestValid() {
        boolean valid;
        if ("".equals(suggestEdit.getText().toString())) {
            suggestEdit.setError("店长意见不能为空！");
            ToastUtils.showShort("店长意见不能为空！");
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    private void submitSuggest() {
        Map<String, Object> params = new HashMap<>();
        params.put("suggest", suggestEdit.getText().toString());
        // The follow-up id goes into the path, so id 0 from a missing extra is still sent as
        // /suggest/0.
        HttpHelper.putWithParams(String.format("https://www.house-erp.example/h/customer/followup/suggest/%s", followUpId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A non-success response keeps the dialog open without any message; only a
                    // parse exception produces a toast.
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("操作成功！");
                        setResult(Activity.RESULT_OK);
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
        setContentView(R.layout.activity_dialog_shopowner_suggest);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        suggestEdit = (EditText) findViewById(R.id.et_suggest);

        followUpId = getIntent().getIntExtra("id", 0);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSuggestValid()) {
                    submitSuggest();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
