/*
 * Shows the user's coin figures and leads to the coin detail list and the coin exchange screen.
 * loadDiamond fetches today's, yesterday's and total values, puts them in three TextViews and
 * stores the total in diamond. It runs in onCreate and again in onResume, so coming back from the
 * exchange screen shows a fresh total. The exchange row reads diamond and opens
 * MyCoinExchangeActivity only when it is above zero, passing it as the "total" extra. The top-up
 * row only shows a toast, and the title bar's right text opens MyCoinDetailListActivity.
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

public class MyCoinActivity extends BaseActivity{
    private TextView tvToday,tvYesterday,tvTotal;
    private View linearTopup,linearExc;
    /**
     * Latest total as a string; it is read by the exchange row's click handler and forwarded as
     * the "total" extra.
     */
    private String diamond;

    /**
     * GETs the coin summary with no query params. A non-success reply keeps the values already
     * shown, and a parse failure toasts the exception message.
     */
    private void loadDiamond(){
        HttpHelper.getWithQuery("https://www.app.example/h/user/diamond",null,new JsonCallback<String>(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try{
                    ReturnData data = JSONObject.parseObject(s,ReturnData.class);
                    if(data.isSuccess()){
                        CoinModel model = JSONObject.parseObject(data.getContent(),CoinModel.class);
                        tvToday.setText(model.getToday());
                        tvYesterday.setText(model.getYesterday());
                        tvTotal.setText(model.getDiamond());
                        diamond = model.getDiamond();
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
        setContentView(R.layout.activity_my_coin);
        initTitleBar();
        setTitleText("全程币管理");
        // Starting at "0" means a tap on the exchange row before the first reply is refused
        // instead of parsing null.
        diamond = "0";
        tvToday = findViewById(R.id.tv_today);
        tvYesterday = findViewById(R.id.tv_yesterday);
        tvTotal = findViewById(R.id.tv_total);
        linearTopup = findViewById(R.id.linear_topup);
        linearExc = findViewById(R.id.linear_exc);

        getRightTextView().setText("明细");
        getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setBackgroundColor(Color.WHITE);
        getRightTextView().setTextColor(Color.rgb(133,177,70));
        // onResume also runs right after onCreate, so the first launch sends this request twice.
        loadDiamond();
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCoinActivity.this,MyCoinDetailListActivity.class);
                startActivity(intent);
            }
        });
        linearTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("充值功能暂未开发");
            }
        });
        linearExc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal value = new BigDecimal(diamond);
                // Zero or negative totals are refused, e.g. "0" shows the toast while "1500" opens
                // the exchange screen; the multiple-of-1000 rule is checked only on that next
                // screen.
                if(value.compareTo(BigDecimal.ZERO) == -1 ||value.compareTo(BigDecimal.ZERO) == 0){
                    ToastUtils.showShort("全程币不足，无法提现");
                }else{
                    Intent intent = new Intent(MyCoinActivity.this,MyCoinExchangeActivity.class);
                    intent.putExtra("total",diamond);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen returns to the foreground, e.g. after the exchange screen
        // finishes on success.
        loadDiamond();
    }
}
