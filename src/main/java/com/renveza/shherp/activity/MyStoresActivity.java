/*
 * Shows an outlet balance with its previous and current figures, fetched from a balance endpoint
 * on every resume, and gates withdrawal on that balance. loadBalance writes the three text views
 * and keeps the balance string. The withdraw button parses that string as a BigDecimal before
 * opening the withdraw screen with it. The title bar's right text opens the balance detail list.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.CoinModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.math.BigDecimal;

public class MyStoresActivity extends BaseActivity {

    private View withdrawButton;

    private TextView balanceView;

    private TextView preBalanceView;

    private TextView currentBalanceView;

    /**
     * The balance is kept as the server's string and parsed as a BigDecimal on each withdraw tap.
     * It is set to "0" in onCreate, so a tap before the first reply is refused.
     */
    private String balance;


    /**
     * load balance.
     */
    private void loadBalance() {
            // Sent with a null parameter map; only successful replies change the views and the
            // stored balance.
            HttpHelper.getWithQuery("https://www.service.example/h/user/outlet/query/balance", null, new JsonCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        if (rd.isSuccess()) {
                            CoinModel coin = JSONObject.parseObject(rd.getContent(), CoinModel.class);
                            balanceView.setText(coin.getBalance());
                            preBalanceView.setText(coin.getPre());
                            currentBalanceView.setText(coin.getCurrent());

                            // Stored as text, so the withdraw check and the intent extra both use
                            // the exact server value.
                            balance = coin.getBalance();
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

        setContentView(R.layout.activity_my_balance);

        balance = "0";

        balanceView = (TextView) findViewById(R.id.tv_total);
        preBalanceView = (TextView) findViewById(R.id.tv_last);
        currentBalanceView = (TextView) findViewById(R.id.tv_now);
        withdrawButton = findViewById(R.id.action_linear);

        initTitleBar();
        setTitleText("");

        getRightTextView().setText("");
        getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setBackgroundColor(Color.WHITE);
        getRightTextView().setTextColor(Color.rgb(0x85, 0xb1, 0x46));

        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyStoresActivity.this, MyStoresBalanceDetailListActivity.class);
                startActivity(intent);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal total  =  new  BigDecimal(balance);
                // Balances of zero or below, such as "0.00" or "-5", stop here with a toast, while
                // "12.5" passes.
                if (total.compareTo(BigDecimal.ZERO) == -1 || total.compareTo(BigDecimal.ZERO) == 0) {
                    ToastUtils.showShort("余额不足，无法提现");
                    return;
                }

                // The reload is asynchronous, so the intent below carries the balance known before
                // this request returns.
                loadBalance();

                Intent intent = new Intent(MyStoresActivity.this, MyStoresBalanceWithDrawActivity.class);

                // Passed as a string under the key "total".
                intent.putExtra("total", balance);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the figures after returning from the withdraw or
        // detail screens.
        super.onResume();
        //load data.
        loadBalance();
    }
}
