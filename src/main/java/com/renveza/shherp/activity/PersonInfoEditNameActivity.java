/*
 * Edits the user's name. loadName fills the field from the user passed in the intent. The title
 * bar's right button checks the trimmed input, and saveName then sends a PUT carrying all profile
 * fields. On success it sets RESULT_OK, which makes the profile screen reload, and finishes.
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

public class PersonInfoEditNameActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private EditText nameInput;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_edit_name);
        initTitleBar();
        setTitleText("姓名");
        getRightButton().setVisibility(View.VISIBLE);
        // The listener reads nameInput only when clicked, after onCreate has assigned it below, so
        // binding it before findViewById works.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty. It is rejected with a field error and a
                // toast, and no request is sent.
                if (nameInput.getText().toString().trim().length() > 0) {
                    saveName();
                } else {
                    nameInput.requestFocus();
                    nameInput.setError("姓名不能为空！");
                    ToastUtils.showShort("姓名不能为空！");
                }
            }
        });
        // 继续初始化UI
        rootLayout = findViewById(R.id.activity_person_info_edit_text);
        nameInput = findViewById(R.id.et_text);
        // 加载姓名
        loadName();
    }

    /**
     * 加载姓名
     */
    private void loadName() {
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            // A null name becomes an empty field, and without a user the field stays blank.
            nameInput.setText(user.getName() == null ? "" : user.getName());
        }
    }

    /**
     * 保存姓名
     */
    private void saveName() {
        Map<String, Object> params = new HashMap<>();
        // Only the name comes from the input. Phone, profile, signature and wechat are copied from
        // the passed user, so the PUT resubmits them unchanged.
        params.put("name", nameInput.getText().toString().trim());
        params.put("phone", user.getPhone());
        params.put("profile", user.getProfile());
        params.put("signature", user.getSignature());
        params.put("wechat", user.getWechat());
        HttpHelper.putWithParams("https://www.app-backend.example/h/user", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // An unsuccessful response leaves the screen open with no message, and a parse
                    // error is shown as a toast.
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
