/*
 * Form for selling a customer. Typing in the name box sends a search for exchangeable customers on
 * every non-empty change, and picking a dropdown entry sets selectedCustomer, while any later edit
 * that differs from that name clears it. Submit checks for a selection and a non-empty price, then
 * posts the customer id and price and finishes with RESULT_OK on success; cancel finishes without
 * setting a result.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeCustomerActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private EditText diamondInput;
    private AutoCompleteTextView nameInput;

    private ArrayAdapter<Customer> customerAdapter;
    private List<Customer> customers = new ArrayList<>();
    /**
     * Set only by a dropdown click and cleared by onTextChanged; validateInput rejects null or id
     * -1.
     */
    private Customer selectedCustomer;

    private LinearLayout buttonLayout;
    private Button cancelButton;
    private Button submitButton;

    /**
     * Checks run in order and only the first failure is reported, by toast, focus and field error.
     * A whitespace-only price counts as empty.
     */
    private boolean validateInput() {
        boolean successful = false;
        if (selectedCustomer == null || selectedCustomer.getId() == -1) {
            ToastUtils.showShort("请选择客源！");
            nameInput.requestFocus();
            nameInput.setError("请选择客源！");
        } else if ("".equals(diamondInput.getText().toString().trim())) {
            ToastUtils.showShort("出售价格不能为空！");
            diamondInput.requestFocus();
            diamondInput.setError("出售价格不能为空！");
        } else {
            successful = true;
        }

        return successful;
    }

    private void submitExchange() {
        String url = "https://erp.example/h/customer/exchange";
        Map<String, Object> params = new HashMap<>();
        params.put("customerId", selectedCustomer.getId());
        // The price text is passed to FormUtils.parseIntSafe without trimming here.
        params.put("diamond", FormUtils.parseIntSafe(diamondInput.getText().toString()));

        //送审进度显示
        showLoading("");

        HttpHelper.postWithParams(url,params, new JsonCallback<String>(){

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    // A non-success reply leaves the form open with no message.
                    if(rd.isSuccess()){
                        ToastUtils.showShort("添加成功！");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Each successful reply replaces the shared list and builds a new adapter over it;
     * ArrayAdapter displays each Customer through its toString.
     */
    private void searchCustomers(String keyword) {
        String url = "https://erp.example/h/customer/search/owner";
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("isExchangeable", "true");
        HttpHelper.getWithQuery(url,params, new JsonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        List<Customer> temp = JSONObject.parseArray(rd.getContent(), Customer.class);
                        // A null parse result keeps the previous suggestions.
                        if (temp != null) {
                            customers.clear();
                            customers.addAll(temp);
                            customerAdapter = new ArrayAdapter<Customer>(ExchangeCustomerActivity.this,android.R.layout.simple_list_item_1, customers);
                            nameInput.setAdapter(customerAdapter);
                            customerAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_customer);

        setTitleText("出售客源");

        initTitleBar();

        rootLayout = (RelativeLayout) findViewById(R.id.activity_exchange_customer);
        diamondInput= (EditText) findViewById(R.id.et_diamond);
        nameInput = (AutoCompleteTextView) findViewById(R.id.actv_customer_name);

        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文字改动后清除已选中的客源
                if (selectedCustomer != null && !s.toString().equals(FormUtils.nullToEmpty(selectedCustomer.getName()))) {
                    selectedCustomer = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                // Empty text sends no search, so clearing the box keeps the last suggestions.
                // Setting the selected name also triggers a fresh search.
                if(key.length()>0) {
                    searchCustomers(key);
                }
            }
        });

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //view就是选中的item
                if (i >= 0) {
                    selectedCustomer = (Customer) adapterView.getItemAtPosition(i);
                    if (selectedCustomer != null) {
                        nameInput.setText(FormUtils.nullToEmpty(selectedCustomer.getName()));
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitExchange();
                }
            }
        });

        // Finishes without a result, so the caller receives the default cancelled result.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
