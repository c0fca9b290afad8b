/*
 * Signs a user in with phone and password and stores the session. The register link opens
 * RegisterActivity with request code 1, and its OK result prefills both fields; the forgot link
 * just opens ForgetPwdActivity. login trims and checks the two fields and posts them with the push
 * client id. On a successful reply it parses the user and saves phone, password, cookie string,
 * id, roles and permits in LoginSession. It then calls LoginSession.login and finishes with
 * RESULT_OK.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;

import java.net.HttpCookie;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.cookie.DbCookieStore;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar();
        setTitleText("登录");

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks before prefilling.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity returns the new account and password
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // This only fills the fields; the user still has to press login. A missing extra gives
            // null, which setText shows as empty.
            phoneEdit.setText(data.getStringExtra("account"));
            passwordEdit.setText(data.getStringExtra("pwd"));
        }
    }

    private void login() {
        final String phone = phoneEdit.getText().toString().trim();
        // Both values are trimmed, so leading or trailing spaces are never sent, and the trimmed
        // password is what LoginSession stores.
        final String password = passwordEdit.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtils.showShort("请输入手机号");
            return;
        }
        if ("".equals(password)) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The password travels in the "key" param.
        params.put("key", password);
        // The push SDK's client id for this device is sent with the login request.
        params.put("clientId", PushManager.getInstance().getClientid(getApplicationContext()));
        showLoading("登录中...");
        HttpHelper.postWithParams("https://www.erp-server.example/h/user/login", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        User user = JSONObject.parseObject(returnData.getContent(), User.class);
                        StringBuilder cookie = new StringBuilder();
                        // Joins every cookie in the store as name=value pairs with "; " between
                        // them. For example, cookies a=1 and b=2 give "a=1; b=2", and an empty
                        // store gives "".
                        for (HttpCookie c : DbCookieStore.INSTANCE.getCookies()) {
                            if (cookie.length() > 0) {
                                cookie.append("; ");
                            }
                            cookie.append(c.getName()).append("=").append(c.getValue());
                        }
                        LoginSession.setPhone(phone);
                        LoginSession.setPassword(password);
                        LoginSession.setCookie(cookie.toString());
                        LoginSession.setUserId(user.getId());
                        // Arrays.toString turns roles ["a","b"] into "[a, b]" and a null array
                        // into "null", and that string is what gets stored.
                        LoginSession.setRoles(Arrays.toString(user.getRoles()));
                        LoginSession.setPermits(Arrays.toString(user.getPermits()));
                        // Called only after every LoginSession field above is set.
                        LoginSession.login();
                        // RESULT_OK is set only after a successful reply; an unsuccessful reply
                        // shows nothing and leaves the screen open.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
