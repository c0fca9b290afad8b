/*
 * Provides the form for creating or editing one outgoing cash-flow entry, with a date, amount, tag
 * and detail, and saves it to the server. onCreate binds the views and the spinner adapter,
 * defaults the date to today, then calls loadAccountArgs. loadAccountArgs reads an optional
 * "account" extra, which switches save() from a POST of a new entry to a PUT of that entry. The
 * tag list arrives asynchronously in loadTags, so the spinner's selection for an edited entry is
 * restored only inside that callback. A successful save sets RESULT_OK and finishes, which the
 * calling list uses as its signal to reload.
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

public class AccountPayableActivity extends BaseActivity {

    private EditText moneyEdit;
    private TextView dateText;
    private EditText detailEdit;
    private Spinner typeSpinner;
    private Button saveButton;
    private Button cancelButton;

    /**
     * Null means create mode; when non-null it is the object passed in by the caller, and save()
     * mutates it in place before sending it.
     */
    private Account account;

    private RelativeLayout rootLayout;
    private LinearLayout btnLayout;

    /**
     * Backing list shared with the adapter; loadTags refills this same instance, so the adapter
     * must be notified after each change.
     */
    private List<CommonModel> typeItems = new ArrayList<>();

    private ArrayAdapter<CommonModel> adapter;

    /**
     * Date sent with the entry in year-month-day form with zero-padding; starts as today and is
     * replaced by the picker or by the edited entry's own date.
     */
    private String cashDate;

    /**
     * Expects a 1-based month, so callers add 1 to Calendar's 0-based month; zero-pads month and
     * day, e.g. m=3 becomes "03" while d=12 stays "12".
     */
    private String formatDate(int y, int m, int d){
        return y+"-"+(m<10?("0"+m):m)+"-"+(d<10?("0"+d):d);
    }

    /**
     * Finds the first entry whose text equals selectValue by linear scan; a null value selects
     * index 0, which in loadTags is the prompt entry.
     */
    private void selectSpinnerItem(Spinner spinner, List<CommonModel> items, String selectValue){
        if(selectValue != null) {
            int i = 0;
            for (; i < items.size(); i++) {
                if (selectValue.equals(items.get(i).getText())) {
                    break;
                }
            }
            // fall back to the first entry when the value is not in the list
            if (i >= items.size()) {
                i = 0;
            }
            spinner.setSelection(i);
            spinner.setSelected(true);
        }else{
            spinner.setSelection(0);
            spinner.setSelected(true);
        }
    }

    /**
     * Returns true only when the trimmed amount is non-empty and the spinner holds a real tag;
     * otherwise it toasts the first problem found and returns false.
     */
    private boolean validateInput(){
        // A blank amount gets focus and an inline error as well as the toast, so the user lands on
        // the field.
        if("".equals(moneyEdit.getText().toString().trim())){
            ToastUtils.showShort("金额不能为空！");
            moneyEdit.requestFocus();
            moneyEdit.setError("金额不能为空！");
        }else if(typeSpinner.getSelectedItem() == null || "请选择".equals(typeSpinner.getSelectedItem().toString().trim())){
            ToastUtils.showShort("请选择类型！");
        }else{
            return true;
        }
        return false;
    }

    /**
     * Called only after validateInput passes, so the selected item is non-null and the cast to
     * CommonModel holds. Both branches fix the type to "OUT" and copy the same four form values.
     */
    private void save(){
        if(account == null){
            Account newAccount = new Account();
            newAccount.setCashDate(cashDate);
            // The amount text is converted through parseDoubleSafe rather than parsed directly.
            newAccount.setCash(FormUtils.parseDoubleSafe(moneyEdit.getText().toString()));
            newAccount.setTag(((CommonModel)typeSpinner.getSelectedItem()).getText());
            newAccount.setType("OUT");
            newAccount.setDetail(detailEdit.getText().toString());
            Map<String, Object> accountParams = FormMapper.toParamMapWithDeals(newAccount);
            // The loading indicator is hidden in onFinished; the edit branch below shows none.
            showLoading("");
            HttpHelper.postWithParams("https://www.erp.example/h/cashFlow", accountParams, new JsonCallback<String>(){
                @Override
                public void onFinished() {
                    super.onFinished();
                    AccountPayableActivity.this.hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        // A response that parses but reports failure shows nothing and leaves the
                        // form open.
                        if(returnData.isSuccess()){
                            ToastUtils.showShort("新增成功！");
                            // RESULT_OK is what makes the list screen reload after this activity
                            // finishes.
                            AccountPayableActivity.this.setResult(RESULT_OK);
                            AccountPayableActivity.this.finish();
                        }
                    }catch(Exception e){
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }else{
            account.setCashDate(cashDate);
            account.setCash(FormUtils.parseDoubleSafe(moneyEdit.getText().toString()));
            account.setTag(((CommonModel)typeSpinner.getSelectedItem()).getText());
            account.setType("OUT");
            account.setDetail(detailEdit.getText().toString());
            Map<String, Object> accountParams = FormMapper.toParamMapWithDeals(account);
            // The entry's id is placed in the path, so an edited entry must carry the id it was
            // loaded with.
            HttpHelper.putWithParams(String.format("https://www.erp.example/h/cashFlow/%s", account.getId()), accountParams, new JsonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if(returnData.isSuccess()){
                            ToastUtils.showShort("修改成功！");
                            AccountPayableActivity.this.setResult(RESULT_OK);
                            AccountPayableActivity.this.finish();
                        }
                    }catch(Exception e){
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * loadTags is started before the fields are filled, but selecting the saved tag waits for its
     * response, because the spinner has no items yet at this point.
     */
    private void loadAccountArgs(){
        account = getIntent().getParcelableExtra("account");
        loadTags();
        if(account != null){
            setTitleText("编辑应付款");
            cashDate = account.getCashDate();
            dateText.setText(cashDate);
            // The amount is shown through String.valueOf on the stored number, so 100 shows as
            // "100.0".
            moneyEdit.setText(String.valueOf(account.getCash()));
            detailEdit.setText(account.getDetail());
        }else{
            setTitleText("新增应付款");
        }
    }

    /**
     * Requests the tags for the "OUT" type with no query parameters.
     */
    private void loadTags(){
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://www.erp.example/h/cashFlow/tag/OUT", params, new JsonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CashFlowTag> tags = JSONObject.parseArray(returnData.getContent(), CashFlowTag.class);
                        // An empty or missing tag list leaves typeItems unchanged, so the spinner
                        // keeps whatever it showed before.
                        if(tags != null && tags.size() > 0){
                            typeItems.clear();
                            // The prompt entry is kept at index 0; validateInput rejects it by its
                            // text and selectSpinnerItem falls back to it.
                            CommonModel firstModel = new CommonModel();
                            firstModel.setId(0);
                            firstModel.setText("请选择");
                            typeItems.add(firstModel);
                            for(CashFlowTag tag : tags){
                                CommonModel commonModel = new CommonModel();
                                // Every entry gets id 0, so entries are told apart only by their
                                // text.
                                commonModel.setId(0);
                                commonModel.setText(tag.getItem());
                                typeItems.add(commonModel);
                            }
                            adapter.notifyDataSetChanged();
                            // Restores an edited entry's tag here because only now do the items
                            // exist; a tag missing from the list falls back to the prompt entry.
                            if(account != null) {
                                selectSpinnerItem(typeSpinner, typeItems, account.getTag());
                            }
                        }
                    }
                }catch(Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_payable);
        rootLayout = (RelativeLayout)findViewById(R.id.activity_account_payable);
        detailEdit = (EditText)findViewById(R.id.et_detail);
        typeSpinner = (Spinner)findViewById(R.id.sp_type);
        moneyEdit = (EditText)findViewById(R.id.et_money);
        dateText = (TextView)findViewById(R.id.tv_time);
        btnLayout = (LinearLayout)findViewById(R.id.ll_btns);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        saveButton = (Button)findViewById(R.id.btn_submit);

        // The adapter wraps typeItems itself, so later refills show up after notifyDataSetChanged
        // without creating a new adapter.
        adapter = new ArrayAdapter<>(AccountPayableActivity.this, R.layout.simple_spinner_item_small, typeItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        // Calendar months are 0-based, hence the +1 before formatDate.
        cashDate = formatDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)+1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dateText.setText(cashDate);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date already chosen.
                new DatePickerDialog(AccountPayableActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear from the picker is 0-based, so it is shifted to 1-based
                        // before formatting.
                        cashDate = formatDate(year, monthOfYear+1, dayOfMonth);
                        dateText.setText(cashDate);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()){
                    save();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountPayableActivity.this.finish();
            }
        });

        initTitleBar();

        // Runs last so the views and the adapter are bound before loadAccountArgs fills them and
        // before the tag callback can fire.
        loadAccountArgs();
    }
}
