/*
 * Lets the user pick an estimated date for one warrant and saves it with a PUT request. The
 * warrant and deal ids come from the launching intent. A tap on the date text opens a date picker
 * that fills the text in year-month-day form. A successful save returns the date and both ids to
 * the caller with RESULT_OK.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.ReturnData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DialogEstimateActivity extends Activity {

    private TextView dateText;
    private LinearLayout btnsLayout;
    private Button submitButton, cancelButton;

    /**
     * Both default to 0 when the extra is missing. Only warrantId is checked before saving, and
     * dealId is only passed back in the result.
     */
    private int warrantId, dealId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_estimate);

        dateText = (TextView) findViewById(R.id.tv_date);
        btnsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        warrantId = getIntent().getIntExtra("warrantId", 0);
        dealId = getIntent().getIntExtra("dealId", 0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogEstimateActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A warrantId of 0 means the launch data is missing, so no request is sent.
                if (warrantId != 0) {
                    if(!"".equals(dateText.getText().toString()))
                        submitEstimatedDate(dateText.getText().toString());
                    else
                        ToastUtils.showShort("预计时间不能为空！");
                }
                else
                    ToastUtils.showShort("参数传递异常！");
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current day taken from Calendar.
                new DatePickerDialog(DialogEstimateActivity.this,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker dp, int year, int monthOfYear,
                                                  int dayOfMonth)
                            {
                                // DatePicker months count from 0, so 1 is added; for example a
                                // picked month index of 2 becomes "03".
                                dateText.setText(formatDate(year, monthOfYear + 1, dayOfMonth));
                            }
                        },
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });
    }

    /**
     * Zero-pads month and day below 10 and leaves the year as given, for example month 9 and day 5
     * give "09" and "05".
     */
    private String formatDate(int year, int month, int day) {
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    private void submitEstimatedDate(final String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("estimatedDate", date);
        // The warrant id is put into the request path, and the date is sent as the estimatedDate
        // parameter.
        HttpHelper.putWithParams(String.format("https://www.erp-backend.example/h/warrant/%s", warrantId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("设置成功！");
                        Intent intent = new Intent();
                        // The date that was sent is returned, so it matches what was saved even
                        // if the text view was changed in between.
                        intent.putExtra("estimatedDate", date);
                        intent.putExtra("warrantId", warrantId);
                        intent.putExtra("dealId", dealId);
                        setResult(RESULT_OK, intent);
                        DialogEstimateActivity.this.finish();
                    } else
                        ToastUtils.showShort("设置失败！");
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
