/*
 * Shows the signed-in user's profile and sends each editable row to its own edit screen. onCreate
 * binds the views, wires the click handlers and starts fetchUserInfo, whose response fills the
 * shared user field and the text and image views. Each row handler passes user to an edit screen
 * through startActivityForResult, but only while user is non-null, so taps before the first
 * successful fetch do nothing. When an edit screen returns RESULT_OK, onActivityResult fetches
 * again so the rows show the saved values. The logout button hands LoginSession a callback that
 * closes this screen.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;

import org.xutils.x;

public class PersonInfoActivity extends BaseActivity {

    private RelativeLayout certLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout signLayout;
    private FrameLayout headLayout;
    private ImageView headImage;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private TextView nameText;
    private TextView phoneText;
    private TextView wechatText;
    private TextView signText;
    private TextView certText;
    private Button logoutButton;
    private TextView signLabel;
    /**
     * Last profile parsed from the server. It is null until a fetch succeeds and is replaced on
     * each successful fetch, so edit screens receive the copy from the latest response.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initTitleBar();
        setTitleText("个人信息");
        // 继续初始化UI
        certLayout = findViewById(R.id.rl_cert);
        certText = findViewById(R.id.tv_cert);
        logoutButton = findViewById(R.id.btn_logout);
        rootLayout = findViewById(R.id.activity_person_info);
        scrollView = findViewById(R.id.sv_personinfo);
        signLayout = findViewById(R.id.rl_sign);
        signText = findViewById(R.id.tv_sign);
        signLabel = findViewById(R.id.sign);
        wechatLayout = findViewById(R.id.rl_wechat);
        wechatText = findViewById(R.id.tv_wechat);
        phoneText = findViewById(R.id.tv_phone);
        nameLayout = findViewById(R.id.rl_name);
        nameText = findViewById(R.id.tv_name);
        headLayout = findViewById(R.id.fl_head);
        headImage = findViewById(R.id.iv_head);
        // Type 0 tells the image editor to show and save the profile picture rather than the ID
        // card photo. Request code 1 is shared with the certification row.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(PersonInfoActivity.this, PersonInfoEditImageActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 1);
                }
            }
        });
        certLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(PersonInfoActivity.this, AuthenticationInterfaceActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 1);
                }
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(PersonInfoActivity.this, PersonInfoEditNameActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 2);
                }
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(PersonInfoActivity.this, PersonInfoEditWeChatActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 3);
                }
            }
        });
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(PersonInfoActivity.this, PersonInfoEditSignActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 4);
                }
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is delegated to LoginSession, and the runnable that closes this screen is
                // run by that helper, not here.
                LoginSession.requestLogout(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        // 刷新个人信息
        refreshUserInfo();
    }

    /**
     * 刷新个人信息
     */
    private void refreshUserInfo() {
        // Only delegates to fetchUserInfo, so the first load in onCreate and the reload after an
        // edit run the same request.
        fetchUserInfo();
    }

    /**
     * 获取个人信息
     */
    private void fetchUserInfo() {
        // The parameter map is empty, so the request itself names no user.
        HashMap params = new HashMap();
        HttpHelper.getWithQuery("https://www.app-backend.example/h/user/info", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Any parse or view error is caught and shown as a short toast with the exception
                // message, and the views already filled keep their values.
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A response not marked successful is ignored silently, and user and the views
                    // keep their previous state.
                    if (returnData.isSuccess()) {
                        user = JSONObject.parseObject(returnData.getContent(), User.class);
                        // Covers the case where the content parses to no object. By this point
                        // user has already been overwritten with null, which turns off the row
                        // handlers until a later fetch succeeds.
                        if (user != null) {
                            // The certification flag is also copied into LoginSession alongside
                            // this screen's label.
                            LoginSession.setCert(user.isCert());
                            x.image().bind(headImage, FormUtils.withHttpPrefix(user.getProfile()), HttpHelper.avatarOptions());
                            // A certified user gets the first label, and any other value gets the
                            // second.
                            if (user.isCert()) {
                                certText.setText("已认证");
                            } else {
                                certText.setText("认证中");
                            }
                            // Null fields become empty strings, so a missing value clears the row
                            // instead of leaving old text.
                            nameText.setText(user.getName() == null ? "" : user.getName());
                            phoneText.setText(user.getPhone() == null ? "" : user.getPhone());
                            wechatText.setText(user.getWechat() == null ? "" : user.getWechat());
                            signText.setText(user.getSignature() == null ? "" : user.getSignature());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only on RESULT_OK, and the request code is not checked, so codes 1 to 4
        // are handled alike. For example, the name editor finishing with RESULT_OK after its PUT
        // causes one new fetch. Backing out without saving returns RESULT_CANCELED, so nothing is
        // reloaded.
        if (resultCode == RESULT_OK) {
            fetchUserInfo();
        }
    }
}
