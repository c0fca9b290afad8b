/*
 * Edits the WeChat ID. loadWechat fills the field from the user in the intent. The right title-bar
 * button requires non-blank input before saveWechat PUTs it together with the name, phone, profile
 * and signature copied from that user. Success sets RESULT_OK so the profile screen reloads, then
 * the screen finishes.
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

public class PersonInfoEditWeChatActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private EditText wechatInput;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_edit_we_chat);
        initTitleBar();
        setTitleText("微信号");
        getRightButton().setVisibility(View.VISIBLE);
        // Bound before wechatInput is looked up. This works because the field is only read at
        // click time, after onCreate has assigned it.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is refused with an error on the field and a
                // toast, and nothing is sent.
                if (wechatInput.getText().toString().trim().length() > 0) {
                    saveWechat();
                } else {
                    wechatInput.requestFocus();
                    wechatInput.setError("微信号不能为空！");
                    ToastUtils.showShort("微信号不能为空！");
                }
            }
        });
        // 继续初始化UI
        rootLayout = findViewById(R.id.activity_person_info_edit_we_chat);
        wechatInput = findViewById(R.id.et_text);
        // 加载微信号
        loadWechat();
    }


    /**
     * 加载微信号
     */
    private void loadWechat() {
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            // A null WeChat ID shows as an empty field, and without a user the field stays blank.
            wechatInput.setText(user.getWechat() == null ? "" : user.getWechat());
        }
    }

    /**
     * 保存微信号
     */
    private void saveWechat() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", user.getName());
        params.put("phone", user.getPhone());
        params.put("profile", user.getProfile());
        params.put("signature", user.getSignature());
        // The new ID is trimmed, so an input with a trailing space is sent without it, while the
        // other four fields come unchanged from the passed user.
        params.put("wechat", wechatInput.getText().toString().trim());
        HttpHelper.putWithParams("https://www.app-backend.example/h/user", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // On an unsuccessful response the screen stays open silently, and an exception
                    // while parsing is shown as a toast.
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
