/*
 * Edits the personal signature. loadSign fills the field from the intent's user. The right
 * title-bar button calls saveSign, which PUTs the trimmed text with the other fields copied from
 * that user. Success sets RESULT_OK so the profile screen reloads, then the screen finishes.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonInfoEditSignActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private EditText signInput;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_edit_sign);
        initTitleBar();
        setTitleText("个性签名");
        getRightButton().setVisibility(View.VISIBLE);
        // There is no emptiness check, unlike the name and WeChat editors, so a blank or
        // whitespace-only entry is saved as an empty signature.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSign();
            }
        });
        // 继续初始化UI
        rootLayout = findViewById(R.id.activity_person_info_edit_sign);
        signInput = findViewById(R.id.et_text);
        // 加载签名
        loadSign();
    }

    /**
     * 加载签名
     */
    private void loadSign() {
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            // A null signature shows as an empty field, and without a user the field stays blank.
            signInput.setText(user.getSignature() == null ? "" : user.getSignature());
        }
    }

    /**
     * 保存签名
     */
    private void saveSign() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", user.getName());
        params.put("phone", user.getPhone());
        params.put("profile", user.getProfile());
        // Trimming means surrounding spaces are never sent. For example, an input of two spaces is
        // sent as an empty string, and name, phone, profile and wechat are resent unchanged from
        // the passed user.
        params.put("signature", signInput.getText().toString().trim());
        params.put("wechat", user.getWechat());
        HttpHelper.putWithParams("https://www.app-backend.example/h/user", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // Only a successful response closes the screen. Otherwise it stays open
                    // without a message, and parse errors appear as a toast.
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("修改成功！");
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
