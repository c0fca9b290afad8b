/*
 * Shows the user's balance, last and current figures fetched from the server, and opens either the
 * balance detail list or the withdraw screen. loadBalance runs on every onResume, fills the three
 * text views and caches the balance string in a field. The withdraw click reads that cached string
 * to decide whether withdrawing is allowed, and passes it on to the withdraw screen. The cache
 * starts at "0" in onCreate, so withdrawing stays blocked until a load has succeeded.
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

public class MyBalanceActivity extends BaseActivity{

    private View withdrawView;
    private TextView lastView;
    private TextView nowView;
    private TextView totalView;
    /**
     * Last balance text from a successful load. It is parsed with new BigDecimal in the withdraw
     * click, so it must hold numeric text.
     */
    private String balance;


    /**
     * Requests the balance with no query parameters. The reply is a ReturnData envelope whose
     * content is parsed again as a CoinModel, and any parse exception is shown as a toast.
     */
    private void loadBalance(){

        HttpHelper.getWithQuery("https://www.app-server.example/h/user/balance",null,new JsonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData returnData = JSONObject.parseObject(result,ReturnData.class);
                    if(returnData.isSuccess()){
                        CoinModel coinModel = JSONObject.parseObject(returnData.getContent(), CoinModel.class);
                        totalView.setText(coinModel.getBalance());
                        lastView.setText(coinModel.getPre());
                        nowView.setText(coinModel.getCurrent());
                        // Updated only when the envelope reports success, so a failed load keeps
                        // the previous value for the withdraw check.
                        balance = coinModel.getBalance();
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);

        balance = "0";

        totalView = (TextView) findViewById(R.id.tv_total);
        lastView = (TextView)findViewById(R.id.tv_last);
        nowView = (TextView)findViewById(R.id.tv_now);

        withdrawView = findViewById(R.id.action_linear);

        initTitleBar();
        setTitleText("余额管理");
        getRightTextView().setText("明细");
        getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setBackgroundColor(Color.WHITE);
        getRightTextView().setTextColor(Color.rgb(133, 177, 70));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBalanceActivity.this,MyBalanceDetailListActivity.class);
                startActivity(intent);
            }
        });

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two compareTo tests together mean the balance must be greater than zero.
                // compareTo ignores scale, so "0.00" is blocked and "12.50" passes.
                BigDecimal total = new BigDecimal(balance);
                if(total.compareTo(BigDecimal.ZERO)!=-1&&total.compareTo(BigDecimal.ZERO)!=0){
                    // Requests the balance again so this screen's figures are refreshed while the
                    // withdraw screen is open.
                    loadBalance();
                    Intent intent = new Intent(MyBalanceActivity.this,MyBalanceWithDrawActivity.class);
                    // The withdraw screen gets the cached balance string under the key "total".
                    intent.putExtra("total",balance);
                    startActivity(intent);
                }else {
                    ToastUtils.showShort("余额不足，无法提现");
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the first showing after onCreate and every return from the detail list or
        // withdraw screens.
        loadBalance();
    }
}
