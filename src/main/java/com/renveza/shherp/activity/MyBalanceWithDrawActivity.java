/*
 * Lets the user withdraw money from their account balance. The available balance comes from the
 * "total" intent extra and is shown on screen. On submit, the click handler parses the typed
 * amount as a BigDecimal and rejects text that will not parse or an amount above the total.
 * Otherwise it shows a loading indicator and posts the request. The callback hides the indicator
 * when the call finishes, closes the screen on a success reply, and otherwise toasts the server's
 * error text.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MyBalanceWithDrawActivity extends BaseActivity {
    private Button btnSubmit;
    private EditText etMoney;
    private TextView tvRealMoney;
    /**
     * Balance as a string from the launching screen; it must be numeric, because every submit
     * parses it with new BigDecimal.
     */
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance_draw);
        setTitleText("余额提现");
        initTitleBar();
        btnSubmit = findViewById(R.id.btn_submit);
        etMoney = findViewById(R.id.et_money);
        tvRealMoney = findViewById(R.id.tv_realMoney);
        Intent intent = getIntent();
        total = intent.getStringExtra("total");

        tvRealMoney.setText("当前可用余额:"+total+"元");
        // Allows a decimal point, so text such as "." can still be typed; the
        // NumberFormatException catch below turns that into a toast.
        etMoney.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing at all: no toast and no request.
                if(!TextUtils.isEmpty(etMoney.getText())){
                    BigDecimal value;
                    try {
                        value = new BigDecimal(String.valueOf(etMoney.getText()));
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort("请输入正确的金额");
                        return;
                    }
                    // compareTo returns 1 only when the amount is larger, so withdrawing exactly
                    // the balance passes, e.g. 50.00 against "50".
                    if(value.compareTo(new BigDecimal(total)) == 1){
                        ToastUtils.showShort("提现余额不得大于总余额");
                        return;
                    }
                    showLoading("");
                    Map params = new HashMap<>();
                    // "0" under "stata" with the key "amount" marks a withdrawal; the coin
                    // exchange screen posts to the same URL with "1" and "diamond".
                    params.put("stata","0");
                    // The map stores the EditText's Editable itself, not the parsed BigDecimal.
                    params.put("amount", etMoney.getText());
                    HttpHelper.postWithParams("https://www.app.example/h/user/accout", params, new JsonCallback<String>() {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Clears the indicator shown by showLoading before the request was
                            // sent.
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            try{
                                ReturnData data = JSONObject.parseObject(s,ReturnData.class);
                                // Only a success reply closes the screen; otherwise the user stays
                                // on it with the typed amount and can retry.
                                if(data.isSuccess()){
                                  ToastUtils.showShort("提现成功，请耐心等待到账");
                                  finish();
                                }else{
                                    ToastUtils.showShort(data.getError());
                                }
                            }catch (Exception e){
                                // A reply that fastjson cannot map to ReturnData surfaces as the
                                // exception message.
                                ToastUtils.showShort(e.getMessage());
                            }
                        }
                    });
                }

            }
        });

    }
}
