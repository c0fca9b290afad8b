/*
 * Shows a dialog-styled screen where the user marks a warrant as finished or unfinished and sends
 * that choice to the server. onCreate reads the warrant and deal ids from the launching intent and
 * wires the two buttons. Submit first runs isReasonValid and then submitFinishedDate, which sends
 * a PUT request. On a success reply the screen returns the date (or an empty string), plus both
 * ids, to the caller as RESULT_OK and closes. Cancel closes without setting a result.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class DialogFinishedDateActivity extends Activity {

    private LinearLayout buttonLayout;
    private Button cancelButton;
    private Button submitButton;

    private RadioGroup statusGroup;
    private RadioButton unfinishedRadio;
    private RadioButton finishedRadio;
    private EditText reasonEdit;

    /**
     * Both ids default to 0 when the extra is absent. warrantId also forms the request path, while
     * dealId is only echoed back in the result.
     */
    private int warrantId;
    private int dealId;

    private void submitFinishedDate() {
        Map<String, Object> map = new HashMap<>();
        // The date is computed once and captured as final, so the success callback returns the
        // same yyyy-MM-dd string that was sent.
        final String date = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        final boolean finished = finishedRadio.isChecked();
        // finishDate is included only for the finished choice, so an unfinished submission carries
        // just the reason.
        if (finished) {
            map.put("finishDate", date);
        }
        // The trimmed reason is always sent, even when finished is checked and the field is empty.
        map.put("reason", reasonEdit.getText().toString().trim());
        HttpHelper.putWithParams(String.format("https://www.erp-server.example/h/warrant/%s", warrantId), map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("设置成功！");
                        Intent data = new Intent();
                        // An unfinished result comes back as an empty string rather than a date,
                        // so the caller can tell the two cases apart.
                        data.putExtra("finishedDate", finished ? date : "");
                        data.putExtra("warrantId", warrantId);
                        data.putExtra("dealId", dealId);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // A reply without success only shows a toast and leaves the dialog open
                        // for another try.
                        ToastUtils.showShort("设置失败！");
                    }
                } catch (Exception e) {
                    // Parse failures show the exception message and also keep the dialog open.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Only the unfinished choice requires a reason, and whitespace-only text counts as empty after
     * trimming. With finished checked, or with neither radio checked, this returns true whatever
     * the field holds.
     */
    private boolean isReasonValid() {
        boolean valid = true;
        if (unfinishedRadio.isChecked()) {
            // 如果是未完成，需要填写超时原因
            String reason = reasonEdit.getText().toString().trim();
            if ("".equals(reason)) {
                reasonEdit.setError("请输入超时原因！");
                ToastUtils.showShort("请输入超时原因！");
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_finished_date);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        statusGroup = (RadioGroup) findViewById(R.id.rg);
        unfinishedRadio = (RadioButton) findViewById(R.id.rb_unfinished);
        finishedRadio = (RadioButton) findViewById(R.id.rb_finished);
        reasonEdit = (EditText) findViewById(R.id.et_reason);

        warrantId = getIntent().getIntExtra("warrantId", 0);
        dealId = getIntent().getIntExtra("dealId", 0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReasonValid()) {
                    submitFinishedDate();
                }
            }
        });
    }
}
