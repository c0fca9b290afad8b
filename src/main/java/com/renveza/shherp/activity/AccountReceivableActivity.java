/*
 * Form for creating or editing one incoming cash-flow record, saved with type IN. onCreate binds
 * the views, sets the date to today and wires the date picker and buttons, then initData reads an
 * optional "account" parcelable from the intent. When a record is passed in, the form is prefilled
 * and submit sends a PUT to that record's id; otherwise it sends a POST that creates a new record.
 * The tag spinner fills asynchronously in loadTags, which reselects the edited record's tag once
 * the list arrives. A successful save sets RESULT_OK and closes the screen, so the caller knows to
 * reload.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Account;
import com.renveza.shherp.model.CashFlowTag;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountReceivableActivity extends BaseActivity{

    private TextView timeView;

    private EditText moneyEdit;
    private EditText detailEdit;

    private Spinner typeSpinner;

    private ArrayAdapter<CommonModel> tagAdapter;
    /**
     * Backs tagAdapter through the same list instance, so loadTags changes it in place and must
     * call notifyDataSetChanged afterwards.
     */
    private List<CommonModel> tagList = new ArrayList<>();

    private Button submitButton;

    private Button cancelButton;

    /**
     * Date string sent with the record. It starts as today in onCreate and is replaced by the
     * edited record's date in initData, or by the user's choice in the picker.
     */
    private String cashDate;

    /**
     * Null when creating a new record. Otherwise it holds the record passed in by the caller,
     * which submit overwrites field by field and sends back with PUT.
     */
    private Account account;

    /**
     * Expects a 1-based month and pads month and day to two digits. For example, year Y with month
     * 3 and day 7 gives "Y-03-07", and month 11 with day 25 gives "Y-11-25".
     */
    private String formatDate(int year, int monthOfYear, int dayOfMonth) {
        return year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
    }

    /**
     * Finds the first entry whose display text equals selectedItem. If there is no match, or
     * selectedItem is null, it falls back to index 0, which loadTags fills with the placeholder
     * entry.
     */
    private void selectSpinnerItem(Spinner spinner, List<CommonModel> dataList, String selectedItem) {
        if (selectedItem != null) {
            int selectedIndex = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (selectedItem.equals(dataList.get(i).getText())) {
                    selectedIndex = i;
                    break;
                }
            }
            spinner.setSelection(selectedIndex);
            spinner.setSelected(true);
        } else {
            spinner.setSelection(0);
            spinner.setSelected(true);
        }
    }

    private RelativeLayout rootLayout;

    private LinearLayout buttonsLayout;

    /**
     * Only two checks run, in order, so at most one message appears: the amount must be non-blank,
     * and a real tag must be chosen. The amount is not checked as a number here; parseDoubleSafe
     * converts it during submit.
     */
    private boolean validateInput() {
        boolean pass = false;

        if ("".equals(moneyEdit.getText().toString().trim())) {
            ToastUtils.showShort("金额不能为空！");
            moneyEdit.requestFocus();
            moneyEdit.setError("金额不能为空！");
        } else if (null == typeSpinner.getSelectedItem() || "请选择".equals(typeSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择类型！");
        } else {
            pass = true;
        }

        return pass;
    }

    private void submit() {
        // Both branches copy the same form fields, and the type is always "IN". Only the HTTP
        // method, the URL and the loading indicator differ.
        if (null == account) {
            // This local shadows the account field, so the field stays null while the new record
            // is built and posted.
            Account account = new Account();

            account.setCashDate(cashDate);
            account.setCash(FormUtils.parseDoubleSafe(moneyEdit.getText().toString()));
            account.setTag(((CommonModel) typeSpinner.getSelectedItem()).getText());
            account.setType("IN");
            account.setDetail(detailEdit.getText().toString());

            // The request parameters come from FormMapper's conversion of the populated record.
            Map<String, Object> map = FormMapper.toParamMapWithDeals(account);

            showLoading("");
            HttpHelper.postWithParams("https://www.erp-server.example/h/cashFlow", map, new JsonCallback<String>() {

                @Override
                public void onFinished() {
                    // Hides the loading indicator that was shown just before the POST.
                    super.onFinished();

                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                        // When the server reports failure, nothing is shown and the form stays
                        // open for another try.
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("新增成功！");

                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed surfaces as its exception message.
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        } else {
            account.setCashDate(cashDate);
            account.setCash(FormUtils.parseDoubleSafe(moneyEdit.getText().toString()));
            account.setTag(((CommonModel) typeSpinner.getSelectedItem()).getText());
            account.setType("IN");
            account.setDetail(detailEdit.getText().toString());

            Map<String, Object> map = FormMapper.toParamMapWithDeals(account);
            // Updates the existing record by putting its id into the resource path.
            HttpHelper.putWithParams(String.format("https://www.erp-server.example/h/cashFlow/%s", account.getId()), map, new JsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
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

    private void initData() {
        // Null when the list screen's add button opened the form. It is set when the list's edit
        // menu passed a record in.
        account = getIntent().getParcelableExtra("account");
        // Started before prefilling because it is asynchronous. Its callback selects the edited
        // record's tag only after the tags arrive, since the spinner is empty until then.
        loadTags();
        if (null != account) {
            setTitleText("编辑应收款");
            cashDate = account.getCashDate();
            timeView.setText(cashDate);

            // The amount is shown as String.valueOf of the stored double.
            moneyEdit.setText(String.valueOf(account.getCash()));

            detailEdit.setText(account.getDetail());
        } else {
            setTitleText("新增应收款");
        }
    }

    /**
     * Rebuilds tagList with a placeholder at index 0 followed by one entry per server tag, all
     * with id 0. A null or empty tag list, a failed response or a parse error leaves tagList as it
     * was.
     */
    private void loadTags() {
        HttpHelper.getWithQuery("https://www.erp-server.example/h/cashFlow/tag/IN", new HashMap<String, String>(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CashFlowTag> data = JSONObject.parseArray(returnData.getContent(), CashFlowTag.class);
                        if (null != data && data.size() > 0) {
                            tagList.clear();

                            CommonModel commonModel = new CommonModel();
                            commonModel.setId(0);
                            commonModel.setText("请选择");
                            tagList.add(commonModel);

                            for (CashFlowTag item : data) {
                                CommonModel common = new CommonModel();
                                common.setId(0);
                                common.setText(item.getItem());
                                tagList.add(common);
                            }
                            // Must follow the list changes so that the spinner redraws with the
                            // new entries.
                            tagAdapter.notifyDataSetChanged();

                            if (null != account) {
                                selectSpinnerItem(typeSpinner, tagList, account.getTag());
                            }
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_receivable);

        detailEdit = (EditText) findViewById(R.id.et_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_account_receivable);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        typeSpinner = (Spinner) findViewById(R.id.sp_type);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        timeView = (TextView) findViewById(R.id.tv_time);

        // 初始化类型下拉列表
        tagAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, tagList);
        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(tagAdapter);

        // Calendar.MONTH is 0-based, so 1 is added to match formatDate's 1-based month.
        cashDate = formatDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The form shows today's date as the default; initData overwrites it when editing.
        timeView.setText(cashDate);

        timeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, and the chosen date replaces cashDate.
                new DatePickerDialog(AccountReceivableActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker reports a 0-based month, so it is shifted to 1-based before
                        // formatting.
                        cashDate = formatDate(year, monthOfYear + 1, dayOfMonth);
                        timeView.setText(cashDate);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit runs only after validation passes. validateInput shows its own messages
                // when it fails.
                if (validateInput()) {
                    submit();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setResult, so the list screen does not reload.
                finish();
            }
        });

        initTitleBar();

        // Runs last because it sets the title and fills views that onCreate has already bound.
        initData();
    }
}
