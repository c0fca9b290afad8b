/*
 * Lets the user view and bind the phone number of a finance contact. On creation the currently
 * bound number is fetched and placed in the field. While the user types, reaching eleven
 * characters triggers a server check of the number, and the submit button posts the field content
 * to the add-or-update endpoint. The check only reports a problem in a toast and does not block
 * submission, so the two requests run independently of each other.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FinancialPersonnelActivity extends BaseActivity {

    private EditText phoneEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_personnel);

        setTitleText("财务人员");
        initTitleBar();

        phoneEdit = (EditText) findViewById(R.id.phone);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The text watcher below is attached right after this request is sent; if the response
        // arrives afterwards, its setText also reaches afterTextChanged.
        loadBoundPhone();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check the number once it has the full 11 digits
                if (s.length() == 11) {
                    validatePhone(phoneEdit);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                // The Editable itself is put into the map, not a String. On success the screen
                // shows a toast and closes; otherwise the server's msg is shown and the screen
                // stays open.
                params.put("phone", phoneEdit.getText());
                HttpHelper.postWithParams("https://api.example/h/user/finace/addOrupdate", params, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                            if (returnData.isSuccess()) {
                                ToastUtils.showShort("绑定成功");
                                finish();
                            } else {
                                ToastUtils.showShort(returnData.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the current text as phone to the boolphone check. Only a false success flag produces
     * output, a toast of returnData.getError(), so a number that passes the check gives no
     * feedback at all.
     */
    private void validatePhone(EditText editPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", String.valueOf(editPhone.getText()));
        HttpHelper.getWithQuery("https://api.example/h/user/boolphone", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (!returnData.isSuccess()) {
                        ToastUtils.showShort(returnData.getError());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts with an empty body, reads the content as a JSON object and puts its phone value into
     * the field; a false success flag shows the server's msg instead. Content that is not a JSON
     * object, or a phone value that is not text, throws into the catch and ends as a toast.
     */
    private void loadBoundPhone() {
        Map<String, Object> params = new HashMap<>();
        HttpHelper.postWithParams("https://api.example/h/user/finace/selectFinace", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        Map data = (Map) JSON.parse(returnData.getContent());
                        phoneEdit.setText((CharSequence) data.get("phone"));
                    } else {
                        ToastUtils.showShort(returnData.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
