/*
 * Withdraws an amount from a balance that the caller passes as the "total" string extra. onCreate
 * shows that total, limits the keyboard to decimal numbers and wires the submit button. A click
 * checks the typed amount against the total as BigDecimal, posts it while a loading indicator
 * shows, and closes the screen when the server reports success.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.ReturnData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MyStoresBalanceWithDrawActivity extends BaseActivity {
    private Button submitButton;
    private EditText moneyInput;
    private TextView realMoneyView;
    /**
     * Available balance exactly as the caller sent it. It is shown as-is and parsed again on every
     * click.
     */
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance_draw);
        setTitleText("余额提现");
        initTitleBar();
        submitButton = (Button) findViewById(R.id.btn_submit);
        moneyInput = (EditText) findViewById(R.id.et_money);
        realMoneyView = (TextView) findViewById(R.id.tv_realMoney);
        this.total = getIntent().getStringExtra("total");
        realMoneyView.setText("当前可用余额:" + this.total + "元");
        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the click do nothing, with no message.
                if (!TextUtils.isEmpty(moneyInput.getText())) {
                    BigDecimal input;
                    try {
                        // The decimal keyboard still allows text such as "." alone, which
                        // BigDecimal rejects, so parsing is guarded and ends the click with a
                        // toast.
                        input = new BigDecimal(String.valueOf(moneyInput.getText()));
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort("请输入正确的金额");
                        return;
                    }
                    BigDecimal totalAmount = new BigDecimal(total);
                    // BigDecimal.compareTo ignores scale and returns 1 only when the input is
                    // larger. With a total of "100.00", an input of "100" gives 0 and is sent,
                    // while "100.01" gives 1 and is refused.
                    int result = input.compareTo(totalAmount);
                    if (result == 1) {
                        ToastUtils.showShort("提现余额不得大于总余额");
                    } else {
                        showLoading("");
                        Map params = new HashMap<>();
                        params.put("stata", "2");
                        params.put("amount", moneyInput.getText());
                        HttpHelper.postWithParams("https://www.store.example/h/user/accout", params, new JsonCallback<String>() {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                // Pairs with showLoading above so the indicator clears once the
                                // request ends.
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                try {
                                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                                    if (data.isSuccess()) {
                                        ToastUtils.showShort("提现成功，请耐心等待到账");
                                        // finish leaves the screen only on success; a refusal
                                        // keeps the form open and shows the server's error text.
                                        finish();
                                    } else {
                                        ToastUtils.showShort(data.getError());
                                    }

                                } catch (Exception e) {
                                    ToastUtils.showShort(e.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
