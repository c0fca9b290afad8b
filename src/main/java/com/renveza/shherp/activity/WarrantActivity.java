/*
 * Shows a form that either adds a new warrant officer with name, phone and area, or changes only
 * the area of an existing one. Which mode runs depends on whether a WarrantOfficer parcelable
 * arrives in the intent under "warrantOfficer". onCreate binds views and listeners, then initData
 * reads that extra, hides the phone and name rows in edit mode and starts loadAreas. The area
 * request fills the shared areas list behind the spinner and, in edit mode, preselects the
 * officer's area. The submit button runs validateInput and then submit, which either POSTs a new
 * officer or PUTs the area change to the officer's id, returning RESULT_OK and closing on success.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.WarrantOfficer;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加或修改权证人员界面
 */
public class WarrantActivity extends BaseActivity {

    /**
     * 被修改的权证人员，为空时表示添加
     */
    private WarrantOfficer warrantOfficer;

    private LinearLayout buttonsLayout;
    /**
     * Both rows are hidden by initData in edit mode, because the edit branch of submit sends only
     * the area.
     */
    private LinearLayout phoneLayout;
    private LinearLayout referrerLayout;

    private EditText phoneEdit;
    /**
     * Holds the new officer's name: validateInput requires it to be non-blank, and submit sends it
     * trimmed as "name".
     */
    private EditText referrerEdit;
    private Button submitButton;
    private Button cancelButton;
    private Spinner areaSpinner;

    //区域列表
    private List<Area> areas = new ArrayList<>();
    private ArrayAdapter<Area> areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant);

        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        areaSpinner = (Spinner) findViewById(R.id.sp_area);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        referrerLayout = (LinearLayout) findViewById(R.id.ll_referrer);
        referrerEdit = (EditText) findViewById(R.id.et_referrer);

        initTitleBar();

        // ArrayAdapter keeps the given list as its backing data, so entries that loadAreas appends
        // show up once notifyDataSetChanged is called; until then the spinner is empty.
        areaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areas);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own toast and field error when it fails, so nothing more
                // is needed here.
                if (validateInput()) {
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

        // initData runs last, so the title bar, layouts and adapter it touches already exist.
        initData();
    }

    private void initData() {
        // A null extra means add mode. The field keeps its value for the life of the activity and
        // decides the branches in validateInput, loadAreas and submit.
        warrantOfficer = getIntent().getParcelableExtra("warrantOfficer");
        if (warrantOfficer != null) {
            setTitleText("修改权证人员");
            phoneLayout.setVisibility(View.GONE);
            referrerLayout.setVisibility(View.GONE);
        } else {
            setTitleText("添加权证人员");
        }

        loadAreas();
    }

    /**
     * 选中指定区域
     */
    private void selectArea(Spinner areaSpinner, List<Area> areas, int areaId) {
        //选中指定市区
        int index = 0;
        // Linear search for the first area whose id equals areaId. If none matches, index stays 0
        // and the first area is selected: areaId 7 against ids [3, 5] selects position 0.
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getId() == areaId) {
                index = i;
                break;
            }
        }
        areaSpinner.setSelection(index);
        areaSpinner.setSelected(true);
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        boolean validate = false;
        // An empty spinner, for example before loadAreas succeeds, has no selected item, so this
        // stops the submit before the casts in submit could get null.
        if (areaSpinner.getSelectedItem() == null) {
            ToastUtils.showShort("请选择区域！");
            return false;
        }
        // Edit mode sends only the area, so the name and phone checks are skipped.
        if (warrantOfficer != null) return true;

        if ("".equals(referrerEdit.getText().toString().trim())) {
            ToastUtils.showShort("姓名不能为空！");
            referrerEdit.setError("姓名不能为空！");
            referrerEdit.requestFocus();
        } else if (phoneEdit.getText().toString().trim().length() != 11) {
            ToastUtils.showShort("手机号格式不正确！");
            phoneEdit.setError("手机号格式不正确！");
            phoneEdit.requestFocus();
        } else {
            validate = true;
        }

        return validate;
    }

    private void loadAreas() {
        Map<String, String> params = new HashMap<>();
        // The empty params send no query values. The callback runs later, after onCreate has
        // returned.
        HttpHelper.getWithQuery("https://www.backend.example/h/area/all", params, new JsonCallback<String>() {
            /**
             * 请求成功回调，一般用于处理返回信息。
             * @param data 服务器返回的数据
             */
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    // A failed result or empty content leaves the spinner unchanged with no
                    // message. Any exception from parsing is shown as a toast.
                    if (returnData.isSuccess()) {
                        List<Area> areas = JSONObject.parseArray(returnData.getContent(), Area.class);
                        if (areas != null && areas.size() > 0) {
                            // Appends to the existing entries rather than replacing them.
                            WarrantActivity.this.areas.addAll(areas);
                            areaAdapter.notifyDataSetChanged();

                            // Selection waits until the list is filled, since the spinner has
                            // nothing to select before then.
                            if (warrantOfficer != null) {
                                //选中当前人员所在区域
                                selectArea(areaSpinner, WarrantActivity.this.areas, warrantOfficer.getAreaId());
                            }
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
        // The mode chosen in initData decides between a POST with name, phone and area and a PUT
        // carrying only the area.
        if (warrantOfficer == null) {
            //添加一个权证人员
            Map<String, Object> params = new HashMap<>();
            params.put("name", referrerEdit.getText().toString().trim());
            params.put("phone", phoneEdit.getText().toString().trim());
            params.put("areaId", ((Area) areaSpinner.getSelectedItem()).getId());
            params.put("areaText", ((Area) areaSpinner.getSelectedItem()).getText());

            // hideLoading runs in this callback's onFinished. The edit branch below shows no
            // loading indicator.
            showLoading("");
            HttpHelper.postWithParams("https://www.backend.example/h/warrantOfficer", params, new JsonCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);

                    try {
                        ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("添加成功！");
                            // RESULT_OK is set before finish so that the starting activity
                            // receives it.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showShort(returnData.getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();

                    hideLoading();
                }
            });
        } else {
            //修改权证人员
            Map<String, Object> params = new HashMap<>();
            params.put("areaId", ((Area) areaSpinner.getSelectedItem()).getId());
            params.put("areaText", ((Area) areaSpinner.getSelectedItem()).getText());
            // The officer's id becomes the last path segment, and only areaId and areaText are
            // sent.
            HttpHelper.putWithParams(String.format("https://www.backend.example/h/warrantOfficer/%s", warrantOfficer.getId()), params, new JsonCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);

                    try {
                        ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("修改成功！");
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
}
