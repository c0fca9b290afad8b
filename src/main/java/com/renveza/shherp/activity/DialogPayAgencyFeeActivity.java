/*
 * Shows a warrant's agency-fee details and pays that fee through the Alipay SDK. On creation it
 * reads warrantId and dealId from the launching intent, switches the SDK to its sandbox when
 * xUtils debug mode is on, and fetches the performance text into the tip view. Tapping submit asks
 * the server for a pay order on the AlipayApp channel. The returned order string goes to PayTask
 * on a worker thread, and the SDK's result map comes back through payHandler on the main thread. A
 * 9000 status returns RESULT_OK to the caller with both ids and closes the dialog.
 */
package com.renveza.shherp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.renveza.shherp.R;
import com.renveza.shherp.alipay.AuthResult;
import com.renveza.shherp.alipay.PayResult;
import com.renveza.shherp.common.ConfigKey;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * 支付代办费
 */

public class DialogPayAgencyFeeActivity extends AppCompatActivity {
    private Button cancelButton, submitButton;
    private TipTextView reasonView;
    private LinearLayout buttonLayout;
    /**
     * Both default to 0 when the intent lacks the extra; warrantId keys every server request made
     * here, and both ids are echoed back to the caller after a successful payment.
     */
    private int warrantId, dealId;
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        Intent intent = new Intent();
                        intent.putExtra("warrantId", warrantId);
                        intent.putExtra("dealId", dealId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Any other status, including null, counts as failure and leaves the
                        // dialog open so submit can be tapped again.
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastUtils.showShort("授权成功 " + String.format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showShort("授权失败 " + String.format("authCode:%s", authResult.getAuthCode()));

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * GETs the performance content for warrantId and shows it in reasonView; a non-success
     * response leaves the view as it was, and a parse error is shown as a toast with the exception
     * message.
     */
    private void loadPerformance() {
        Map<String, Object> params = new HashMap<>();
        params.put("warrantId", warrantId);
        HttpHelper.getWithParams("https://www.house-erp.example/h/trade/performance", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        reasonView.setTextWithTip(returnData.getContent());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * POSTs warrantId to the pay endpoint whose last path segment is the enum constant name
     * AlipayApp; on success the content string is handed unchanged to startAlipay as the order
     * info.
     */
    private void requestPayOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("warrantId", warrantId);
        HttpHelper.postWithParams("https://www.house-erp.example/h/trade/pay/" + ConfigKey.PayChannelEnum.AlipayApp.name(), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        startAlipay(returnData.getContent());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new plain Thread, and its result is
     * posted to payHandler instead of touching views from here.
     */
    public void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DialogPayAgencyFeeActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                // payHandler dispatches on what, so SDK_PAY_FLAG must be set for the result to
                // reach the payment branch.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_pay_agency_fee);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        reasonView = (TipTextView) findViewById(R.id.et_reason);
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
                requestPayOrder();
            }
        });
        // Runs in onCreate, before any submit tap can create a PayTask, so debug builds pay
        // against the sandbox environment.
        if (x.isDebug()) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        loadPerformance();
    }
}
