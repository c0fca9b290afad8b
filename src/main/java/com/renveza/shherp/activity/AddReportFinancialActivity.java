/*
 * Collects one expense entry and posts it to the server as form parameters: an amount, a type from
 * a string-array resource, a detail text and, for three specific types, a start and end date.
 * onCreate binds the views first, then setupViews attaches every listener. The type listener sets
 * needDate, and both validateInput and submitReport read it to decide whether dates are required
 * and sent. The two date pickers share startTime and endTime so that each can refuse a choice that
 * would put the start after the end. A reply whose success flag is set sets RESULT_OK before
 * closing; any other parsed reply closes without a result.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.ReturnData;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class AddReportFinancialActivity extends BaseActivity{

    private Spinner typeSpinner;
    private EditText moneyEdit;
    private TextView startDateView;
    private TextView endDateView;
    private LinearLayout dateLayout;
    private EditText detailEdit;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    private ArrayAdapter<String> itemAdapter;
    private List<String> items;

    /**
     * Written only by the type spinner listener and true only while one of the three date-range
     * types is selected; validateInput and submitReport both branch on it.
     */
    private boolean needDate = false;
    /**
     * Epoch milliseconds of the dates picked so far; 0 means not picked yet, which the start
     * picker reads as no end bound.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Left-pads to two digits so the text matches the yyyy-MM-dd pattern; for example 7 becomes
     * "07" and 12 stays "12".
     */
    private String twoDigits(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    private void setupViews(){
        items = Arrays.asList(getResources().getStringArray(R.array.cashFlowItem_out));
        itemAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_small, items);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(itemAdapter);
        //根据所选类型显示或隐藏时间范围
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Trimmed before comparing, so stray spaces in the resource entries still match
                // the three names below.
                String type = ((String) typeSpinner.getSelectedItem()).trim();
                // Any other type hides the date row and clears needDate; dates picked earlier stay
                // in the views and in startTime/endTime, but they are then neither checked nor
                // sent.
                if ("房租".equals(type)||"固定资产".equals(type)||"管理办公费".equals(type)) {
                    dateLayout.setVisibility(View.VISIBLE);
                    needDate = true;
                } else {
                    dateLayout.setVisibility(View.GONE);
                    needDate = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前时间
                Calendar c= Calendar.getInstance();

                DatePickerDialog datePickerDialog =new DatePickerDialog(AddReportFinancialActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added: month index 2 and day
                        // 5 become "-03-05".
                        String dateStr = year + "-" + twoDigits((monthOfYear + 1)) + "-" + twoDigits(dayOfMonth);
                        long pickedStart = DateUtils.parseDate(dateStr, "yyyy-MM-dd").getTime();
                        // A start later than an already chosen end is refused with a toast, and
                        // the earlier start stays; an equal date is accepted.
                        if(endTime!=0&&pickedStart>endTime)
                            ToastUtils.showShort("开始时间必须小于截止时间！");
                        else {
                            startTime = pickedStart;
                            startDateView.setText(dateStr);
                        }
                    }
                }, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前时间
                Calendar c= Calendar.getInstance();
                DatePickerDialog datePickerDialog =new DatePickerDialog(AddReportFinancialActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String dateStr = year + "-" + twoDigits((monthOfYear + 1)) + "-" + twoDigits(dayOfMonth);
                        long pickedEnd = DateUtils.parseDate(dateStr, "yyyy-MM-dd").getTime();
                        // Compared against startTime, which is 0 until a start is picked, so any
                        // end date is accepted first; an end equal to the start also passes.
                        if(startTime>pickedEnd){
                            ToastUtils.showShort("截止时间必须大于开始时间！");
                        }else {
                            endTime = pickedEnd;
                            endDateView.setText(dateStr);
                        }
                    }
                }, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput())
                    submitReport();
            }
        });
    }

    private void submitReport() {
        //提交新增支出：金额、类型，以及需要时的时间区间
        Map<String, Object> map = new HashMap<>();
        // Sent as the raw text; the fee is not parsed to a number here, and validateInput only
        // checks that it is not empty.
        map.put("fee", moneyEdit.getText().toString());
        map.put("type",typeSpinner.getSelectedItem().toString());
        map.put("detail", detailEdit.getText().toString());

        // The dates go out as the displayed yyyy-MM-dd text, not as the millisecond fields.
        if (needDate) {
            map.put("startDate",startDateView.getText().toString());
            map.put("endDate", endDateView.getText().toString());
        }
        LogUtil.d(map.toString());
        // The loading indicator is hidden in onFinished below, not in onSuccess.
        showLoading("");
        HttpHelper.postWithParams("https://www.erp.example/h/cashFlowNote", map, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                AddReportFinancialActivity.this.hideLoading();
            }
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    // A failure while parsing the reply or reading its flag is reported as a toast
                    // with the exception message, and the activity stays open.
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if(returnData.isSuccess()){
                        ToastUtils.showShort("新增成功！");
                        setResult(RESULT_OK);
                        AddReportFinancialActivity.this.finish();
                    }else
                        AddReportFinancialActivity.this.finish();
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private boolean validateInput() {

        // Only a completely empty field is refused; whitespace-only input passes this check.
        if ("".equals(moneyEdit.getText().toString())) {
            ToastUtils.showShort("请输入金额！");
            return false;
        }

        // Runs only while a date type is selected; an empty text in either date view blocks
        // submission.
        if (needDate && ("".equals(startDateView.getText().toString()) || "".equals(endDateView.getText().toString()))) {
            ToastUtils.showShort("请选择日期！");
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setupViews runs, because it attaches listeners to every one
        // of them.
        setContentView(R.layout.activity_add_report_financial);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        detailEdit = (EditText) findViewById(R.id.et_detail);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        endDateView = (TextView) findViewById(R.id.tv_end);
        startDateView= (TextView) findViewById(R.id.tv_start);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        typeSpinner = (Spinner) findViewById(R.id.sp_type);
        setTitleText("添加支出");
        initTitleBar();
        setupViews();
    }

}
