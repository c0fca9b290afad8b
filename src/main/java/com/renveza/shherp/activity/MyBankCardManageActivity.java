/*
 * Shows and binds the user's bank card. On creation it starts an asynchronous query for the card
 * already bound, which fills the card field when the reply arrives. It also prefills the name
 * field from the optional "name" extra. Submitting posts only the card number to the bind endpoint
 * and closes the screen on a success reply. The query and the bind are separate requests that
 * share only the etCard field.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyBankCardManageActivity extends BaseActivity {
    private EditText etCard,etName;
    private Button btnSubmit;

    /**
     * Posts with no params; on a success reply the content is parsed and its "cardNumber" entry is
     * written into etCard, while any other outcome leaves the field untouched and shows nothing.
     */
    private void loadBankCard(){
        HttpHelper.postWithParams("https://www.app.example/h/user/bankcard/query", null, new JsonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData data = JSONObject.parseObject(s,ReturnData.class);
                    if(data.isSuccess()){
                        // The content must be a JSON object so that the parsed value can be cast
                        // to a Map; anything else throws and falls into the silent catch.
                        Map<String,String> map = (Map<String,String>)JSONArray.parse(data.getContent());
                        etCard.setText(map.get("cardNumber"));
                    }

                }catch (Exception e){
                    // an unreadable response leaves the card field empty
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bankcard_manage);
        initTitleBar();
        setTitleText("银行卡管理");
        etCard = findViewById(R.id.et_card);
        etName = findViewById(R.id.et_name);
        btnSubmit = findViewById(R.id.btn_submit);
        // Runs before the listener is attached; the reply sets etCard whenever it arrives,
        // independent of what the user is doing.
        loadBankCard();
        // Only fills the name when the caller passed one; otherwise the layout's default stays.
        if(getIntent().getStringExtra("name") != null){
            etName.setText(getIntent().getStringExtra("name"));
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; length and digits of the card number are not
                // validated here.
                if(TextUtils.isEmpty(etCard.getText())){
                    ToastUtils.showShort("请输入正确的银行卡卡号");
                    return;
                }
                Map params = new HashMap<>();
                // etName is never sent; the bind request carries only the card number.
                params.put("cardNumber", etCard.getText());
                HttpHelper.postWithParams("https://www.app.example/h/user/bankcard/bind", params, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            ReturnData data = JSONObject.parseObject(s,ReturnData.class);
                            // A non-success reply shows nothing and keeps the screen open.
                            if(data.isSuccess()){
                                ToastUtils.showShort("银行卡绑定成功");
                                finish();
                            }
                        }catch (Exception e){
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });

            }
        });

    }
}
