/*
 * Turns an existing user, chosen from an autocomplete list, into a warrant officer for one area.
 * initData starts two independent requests: one fills the clerk suggestions, and the other fills
 * the area spinner with cities returned for a fixed parent id. selectedClerk is set by picking a
 * suggestion and cleared by any later text edit. submit needs both that clerk and a selected area
 * before it POSTs areaId and areaText to a path ending in the clerk's id. Success returns
 * RESULT_OK and closes the screen.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.Clerk;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将已有人员添加为权证人员界面
 */
public class WarrantExistActivity extends BaseActivity {

    private LinearLayout buttonsLayout;
    private Button submitButton;
    private Button cancelButton;
    private AutoCompleteTextView clerkInput;
    /**
     * Set only when a suggestion is picked. Typing a name alone never sets it, and editing the
     * text afterwards clears it.
     */
    private Clerk selectedClerk;
    private Spinner areaSpinner;

    //可选人员
    private List<Clerk> clerks = new ArrayList<>();
    private ArrayAdapter<Clerk> clerkAdapter;
    //市级区域
    private List<Area> areas = new ArrayList<>();
    private ArrayAdapter<Area> areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_exist);

        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        areaSpinner = (Spinner) findViewById(R.id.sp_area);
        clerkInput = (AutoCompleteTextView) findViewById(R.id.et_referrer);

        setTitleText("添加权证人员");
        initTitleBar();

        // ArrayAdapter filters and labels suggestions by each Clerk's toString, so that text
        // decides what the user can type to find someone.
        clerkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, clerks);
        areaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areas);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        areaSpinner.setAdapter(areaAdapter);
        clerkInput.setAdapter(clerkAdapter);

        clerkInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择某一项
                selectedClerk = (Clerk) parent.getItemAtPosition(position);
            }
        });
        // A pick writes its text before onItemClick, so only a later edit drops the picked clerk.
        clerkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Retyping the same name by hand therefore still requires picking it again from
                // the list.
                selectedClerk = null;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateClerk guarantees selectedClerk is non-null before submit uses its id.
                if (validateClerk()) {
                    submit();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    private void initData() {
        // The two loads run independently and can finish in either order. A failed one leaves its
        // list empty without a message.
        loadClerks();
        loadCities();
    }

    /**
     * 验证输入
     */
    private boolean validateClerk() {
        boolean validate = false;

        // Only the clerk is checked here; submit checks the area.
        if (selectedClerk == null) {
            ToastUtils.showShort("请选择人员！");
            clerkInput.setError("请选择人员！");
        } else {
            validate = true;
        }

        return validate;
    }

    private void loadClerks() {
        Map<String, String> params = new HashMap<>();
        // No query values are sent, and the returned clerks become the suggestion list.
        HttpHelper.getWithQuery("https://www.backend.example/h/user/search", params, new JsonCallback<String>() {
            /**
             * 请求成功回调，一般用于处理返回信息。
             * @param data 服务器返回的数据
             */
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Clerk> clerks = JSONObject.parseArray(returnData.getContent(), Clerk.class);
                        if (clerks != null && clerks.size() > 0) {
                            // Appends to the existing clerks, and notifyDataSetChanged refreshes
                            // the suggestions.
                            WarrantExistActivity.this.clerks.addAll(clerks);
                            clerkAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadCities() {
        Map<String, String> params = new HashMap<>();
        // The parent id is fixed, so only the cities returned for that one parent are offered.
        params.put("pid", "3205");
        HttpHelper.getWithQuery("https://www.backend.example/h/area/cityList", params, new JsonCallback<String>() {
            /**
             * 请求成功回调，一般用于处理返回信息。
             * @param data 服务器返回的数据
             */
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Area> cities = JSONObject.parseArray(returnData.getContent(), Area.class);
                        if (cities != null && cities.size() > 0) {
                            // Appends to the areas list. No entry is preselected beyond the
                            // spinner's default first position.
                            WarrantExistActivity.this.areas.addAll(cities);
                            areaAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }


    /**
     * 提交表单
     */
    private void submit() {
        //将选中的人员添加为权证人员
        Map<String, Object> params = new HashMap<>();
        // An empty spinner returns null here, which stops the submit with a toast before any
        // request is made.
        Area area = (Area) areaSpinner.getSelectedItem();
        if (area == null) {
            ToastUtils.showShort("请选择区域！");
            return;
        }
        params.put("areaId", area.getId());
        params.put("areaText", area.getText());

        // hideLoading runs in onFinished, which is declared before onSuccess in this callback.
        showLoading("");
        // The clerk's id is the last path segment, and the body carries only the chosen area.
        HttpHelper.postWithParams(String.format("https://www.backend.example/h/warrantOfficer/%s", selectedClerk.getId()), params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();

                hideLoading();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("添加成功！");
                        setResult(RESULT_OK);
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
}
