/*
 * Lets the user refund an intent-money deposit recorded against a customer. onCreate binds the
 * spinner to the shared followUps list, then checkIdAndLoad reads the customer id and, if it is
 * positive, fetches that customer's deposit and refund follow-ups. Deposits that have no refund
 * for the same customer and house are appended to the list and shown in the spinner. Submit posts
 * the customer id, the remarks and the chosen deposit's follow-up id, then returns RESULT_OK and
 * closes on success.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.CustomerFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取消定金
 */

public class DialogReIntentPaidActivity extends Activity {
    private Button cancelButton, submitButton;
    private EditText purposeEdit;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private RelativeLayout houseLayout;
    private Spinner followUpSpinner;
    private int customerId;
    /**
     * Backing list shared with followUpAdapter; it is filled in place, so the adapter only shows
     * new entries after notifyDataSetChanged. Spinner rows show each CustomerFollowUp's
     * toString().
     */
    private List<CustomerFollowUp> followUps = new ArrayList<>();
    private ArrayAdapter<CustomerFollowUp> followUpAdapter;

    /**
     * An intent with no "id" extra yields 0 and is treated like any other non-positive id: an
     * error toast, no request, and an empty spinner.
     */
    private void checkIdAndLoad() {
        customerId = getIntent().getIntExtra("id", 0);
        if (customerId <= 0) {
            ToastUtils.showShort(R.string.data_error);
        } else {
            loadFollowUps();
        }
    }

    private void loadFollowUps() {
        Map<String, String> params = new HashMap<>();
        // Only page 1 with size 20 is requested, so matching below runs over whatever that single
        // page returns.
        params.put("pageNo", String.valueOf(1));
        params.put("size", String.valueOf(20));
        // Both flags are sent in one comma-joined value so deposits and refunds arrive in the same
        // response.
        params.put("flag", "意向金,退意向金");
        HttpHelper.getWithQuery(String.format("https://www.house-erp.example/h/customer/followup/%s", customerId), params, new JsonCallback<String>() {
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
                        List<CustomerFollowUp> depositList = new ArrayList<CustomerFollowUp>();
                        List<CustomerFollowUp> refundList = new ArrayList<CustomerFollowUp>();
                        List<CustomerFollowUp> pendingList = new ArrayList<CustomerFollowUp>();
                        // Splits the page by flag; records with any other flag are ignored.
                        for (int i = 0; i < followUpList.size(); i++) {
                            if ("意向金".equals(followUpList.get(i).getFlag())) {
                                depositList.add(followUpList.get(i));
                            }
                            if ("退意向金".equals(followUpList.get(i).getFlag())) {
                                refundList.add(followUpList.get(i));
                            }
                        }
                        // A deposit stays pending only if no refund has the same customer and
                        // house. Example: deposits for (customer 5, house 8) and (5, 9) plus one
                        // refund for (5, 8) leave only the (5, 9) deposit. Matching ignores
                        // follow-up ids, so one refund clears every deposit for that pair.
                        for (int i = 0; i < depositList.size(); i++) {
                            boolean unpaid = true;//尚未退意向金
                            for (int j = 0; j < refundList.size(); j++) {
                                if (depositList.get(i).getCustomerId() == refundList.get(j).getCustomerId() && depositList.get(i).getHouseId() == refundList.get(j).getHouseId()) {
                                    unpaid = false;//已经退意向金
                                    break;
                                }
                            }
                            if (unpaid) {
                                pendingList.add(depositList.get(i));
                            }
                        }
                        if (pendingList != null && pendingList.size() > 0) {
                            followUps.addAll(pendingList);
                        }
                        followUpAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void submitUnDeposit() {
        // The spinner is empty when the id was invalid, the load failed, or every deposit has
        // already been refunded; submitting is refused in those cases.
        if (followUpSpinner.getSelectedItem() == null) {
            ToastUtils.showShort(R.string.data_error);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("customerId", customerId);
        params.put("remarks", purposeEdit.getText().toString());
        // Sends the id of the selected deposit follow-up record itself, not its house or customer
        // id.
        params.put("customerFollowupId", ((CustomerFollowUp) followUpSpinner.getSelectedItem()).getId());
        HttpHelper.postWithParams("https://www.house-erp.example/h/customer/followup/unDeposit", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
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
        setContentView(R.layout.activity_dialog_re_intent_paid);
        followUpSpinner = (Spinner) findViewById(R.id.sp_area);
        houseLayout = (RelativeLayout) findViewById(R.id.activity_dialog_house);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        purposeEdit = (EditText) findViewById(R.id.et_purpose);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The adapter must exist before checkIdAndLoad runs at the end of onCreate, because the
        // load callback calls notifyDataSetChanged on it.
        followUpAdapter = new ArrayAdapter<CustomerFollowUp>(this, R.layout.simple_spinner_item_small, followUps);
        followUpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        followUpSpinner.setAdapter(followUpAdapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUnDeposit();
            }
        });
        checkIdAndLoad();
    }
}
