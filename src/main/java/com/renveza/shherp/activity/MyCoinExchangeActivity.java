/*
 * Lets the user exchange coins. It shows the available count from the "total" extra and checks the
 * typed count on submit. A zero count or one that is not a multiple of 1000 is refused, as is a
 * count above the total. A valid count is posted to the same account endpoint as the withdrawal
 * screen, with "stata" set to "1". A loading indicator covers the request, and a success reply
 * closes the screen, after which MyCoinActivity reloads its total in onResume.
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

public class MyCoinExchangeActivity extends BaseActivity {
    private Button btnSubmit;
    private EditText etMoney;
    private TextView tvRealMoney;
    /**
     * Coin count forwarded from MyCoinActivity; parsed with new BigDecimal on every submit.
     */
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin_exchange);
        btnSubmit = findViewById(R.id.btn_submit);
        etMoney = findViewById(R.id.et_money);
        tvRealMoney = findViewById(R.id.tv_realMoney);
        initTitleBar();
        setTitleText("全程币兑换");
        Intent intent = getIntent();
        total = intent.getStringExtra("total");

        tvRealMoney.setText("当前可用全程币:"+total+"个");
        // Number class without the decimal flag, so the keypad offers whole counts.
        etMoney.setInputType(EditorInfo.TYPE_CLASS_NUMBER );
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing at all: no toast and no request.
                if(!TextUtils.isEmpty(etMoney.getText())){
                    BigDecimal value = new BigDecimal(String.valueOf(etMoney.getText()));
                    // Zero and counts not divisible by 1000 are refused, e.g. 2500 leaves
                    // remainder 500 and shows the toast, while 3000 leaves 0 and goes on.
                    if(value.signum() == 0 || value.remainder(new BigDecimal(1000)).signum() != 0){
                        ToastUtils.showShort("兑换个数需1000倍数");
                    }else{
                        // Only a count strictly above the total is refused, e.g. 3000 against
                        // "2800" fails while 3000 against "3000" passes.
                        if(value.compareTo(new BigDecimal(total)) == 1){
                            ToastUtils.showShort("兑换个数不得大于总个数");
                            return;
                        }
                        showLoading("");
                        Map params = new HashMap<>();
                        // "1" under "stata" with the key "diamond" marks an exchange, where the
                        // withdrawal screen sends "0" and "amount" to the same URL.
                        params.put("stata","1");
                        params.put("diamond", etMoney.getText());
                        HttpHelper.postWithParams("https://www.app.example/h/user/accout", params, new JsonCallback<String>() {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                // Clears the indicator shown by showLoading before the request.
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                try{
                                    ReturnData data = JSONObject.parseObject(s,ReturnData.class);
                                    // Success closes this screen, so MyCoinActivity's onResume
                                    // fetches the reduced total.
                                    if(data.isSuccess()){
                                        ToastUtils.showShort("兑换成功，请耐心等待到账");
                                        finish();
                                    }else{
                                        // A failure reply keeps the screen open and shows the
                                        // server's error text.
                                        ToastUtils.showShort(data.getError());
                                    }
                                }catch (Exception e){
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
