/*
 * Runs a password reset in three stages: the user enters an 11-character phone number, requests an
 * SMS code, submits that code, and then sets a new password of at least six characters. One button
 * serves both the request and the submit stage, and the step field decides which. Layouts are
 * shown or hidden to move between stages. A Handler-driven countdown of 60 one-second ticks keeps
 * the button in submit mode until it runs out, and the start and stop callbacks pause and resume
 * it.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity  {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private TextView secondsText;
    private EditText passwordEdit;
    private Button registerButton;
    private TextView phoneText;
    private TextView tipsText;
    private LinearLayout codeLayout;
    private LinearLayout setPswLayout;

    /**
     * Selects what a click on codeButton does: getCode requests an SMS code, and commit submits
     * the entered code for verification.
     */
    private enum getOrCommit {
        getCode, commit
    };

    private getOrCommit step;

    /**
     * Seconds left before a new code can be requested; it is reset to 60 on each send and kept
     * across stop and start, so a paused countdown resumes from the same value, not from the time
     * that has passed.
     */
    private int countdown=60;
    Handler handler = new Handler();
    /**
     * Ticks once per second by posting itself again; for example, the first tick after a send
     * turns 60 into 59 and shows 59 followed by the resend text, while the tick that reaches 0
     * puts the step back to getCode, restores the label and hides the seconds text instead of
     * posting again.
     */
    Runnable countdownRunnable = new Runnable(){
        public void run() {
            countdown--;
            if (countdown== 0) {
                step=getOrCommit.getCode;
                codeButton.setText("获取验证码");
                secondsText.setVisibility(View.GONE);
            }
            else {
                secondsText.setText(countdown+"秒后重新发送");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Binds the views and hides every later-stage widget, so only the phone field and the code
     * button are visible at first.
     */
    public void initViews() {
        setTitleText("忘记密码");
        initTitleBar();

        step=getOrCommit.getCode;
        codeLayout=(LinearLayout)findViewById(R.id.ll_code);
        setPswLayout=(LinearLayout)findViewById(R.id.ll_set_psw);
        phoneText=(TextView) findViewById(R.id.tv_show_phone);
        tipsText=(TextView) findViewById(R.id.tv_show_tips);
        phoneEdit=(EditText) findViewById(R.id.et_phone);
        codeEdit=(EditText) findViewById(R.id.et_code);
        codeButton=(Button) findViewById(R.id.btn_code);
        secondsText=(TextView) findViewById(R.id.tv_show_seconds);
        passwordEdit=(EditText) findViewById(R.id.et_password);
        registerButton=(Button) findViewById(R.id.btn_register);

        setPswLayout.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        codeEdit.setVisibility(View.GONE);
        secondsText.setVisibility(View.GONE);

        codeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadingUtil.dismiss(ForgetPwdActivity.this);
                if (step==getOrCommit.getCode) {
                    if (validatePhone()) {
                        // The step switches to commit and the button is disabled before the
                        // request goes out, so a second click cannot start another code request
                        // while this one is pending.
                        step=getOrCommit.commit;
                        phoneText.setText("您的手机号："+phoneEdit.getText().toString());
                        phoneText.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.VISIBLE);
                        codeEdit.setVisibility(View.VISIBLE);
                        phoneEdit.setVisibility(View.GONE);
                        codeButton.setEnabled(false);

                        //获取验证码
                        Map<String,String> params = new HashMap<>();
                        params.put("phone",phoneEdit.getText().toString().trim());
                        showLoading("获取验证码，请稍后...");
                        HttpHelper.getWithQuery("https://www.service-host.example/h/user/smsCode", params, new JsonCallback<String>() {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                hideLoading();
                                // A successful send re-enables the button in onSuccess; if it is
                                // still disabled here, the step goes back to getCode so the next
                                // click requests a code again.
                                if (!codeButton.isEnabled()) {
                                    step=getOrCommit.getCode;
                                    codeButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                JSONObject obj= JSONObject.parseObject(data);
                                if (obj.getBoolean("success")) {
                                    ToastUtils.showShort("验证码已发送！");
                                    codeButton.setText("提交");
                                    codeButton.setEnabled(true);
                                    // Restarts the countdown from 60 and schedules the first tick
                                    // one second later; while it runs, the step stays commit and
                                    // the button submits.
                                    countdown=60;
                                    secondsText.setText(countdown+"秒后重新发送");
                                    secondsText.setVisibility(View.VISIBLE);
                                    handler.postDelayed(countdownRunnable, 1000);
                                }
                            }
                        });
                    }
                }
                else if (step==getOrCommit.commit) {
                    // A blank or whitespace-only code gets a prompt and no request.
                    if (codeEdit.getText().toString().trim().length()>0) {
                        //提交验证码
                        Map<String,Object> params = new HashMap<>();
                        params.put("smsCode",codeEdit.getText().toString().trim());

                        showLoading("验证中，请稍后...");
                        HttpHelper.postWithParams("https://www.service-host.example/h/user/smsCode/verify", params, new JsonCallback<String>() {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                JSONObject obj= JSONObject.parseObject(data);
                                // Only a successful verification hides the code stage and reveals
                                // the password stage.
                                if (obj.getBoolean("success")) {
                                    codeLayout.setVisibility(View.GONE);
                                    setPswLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    else {
                        ToastUtils.showShort("请输入验证码！");
                    }
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadingUtil.dismiss(ForgetPwdActivity.this);
                // The trimmed password must have at least six characters; for example, seven
                // characters plus trailing spaces pass, while five are refused with a prompt.
                if (passwordEdit.getText().toString().trim().length()>=6) {
                    //设置密码
                    Map<String,Object> params = new HashMap<>();
                    params.put("password",passwordEdit.getText().toString().trim());

                    showLoading("设置密码，请稍后...");
                    HttpHelper.postWithParams("https://www.service-host.example/h/user/passwd/found", params, new JsonCallback<String>() {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            JSONObject obj= JSONObject.parseObject(data);
                            // The activity closes only when the server reports success, so a
                            // failed response leaves the form open.
                            if (obj.getBoolean("success")) {
                                ToastUtils.showShort("设置密码成功！");
                                finish();
                            }
                        }

                    });
                }
                else {
                    ToastUtils.showShort("密码长度至少6位！");
                }
            }
        });

    }

    public void afterInit() {

    }

    /**
     * Accepts any input whose trimmed length is exactly 11, whatever the characters are; any other
     * length shows a toast and returns false.
     */
    public boolean validatePhone() {
        boolean valid = true;

        String phone = phoneEdit.getText().toString();

        if (phone.trim().length()!=11) {
            ToastUtils.showShort("手机号码不正确！");
            valid = false;
        }

        return valid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        initViews();

        afterInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The seconds text is visible only while a countdown is active; removing the callback
        // first keeps two copies of the runnable from ticking at once.
        if (secondsText.getVisibility()==View.VISIBLE) {
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops ticking while the activity is not visible, so the countdown does not advance in
        // the background.
        handler.removeCallbacks(countdownRunnable);
    }
}
