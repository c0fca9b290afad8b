/*
 * Android form that creates or edits a cash-flow record through HTTP endpoints. onCreate loads two
 * string arrays from resources, wires views and listeners in initViews, then loadCashFlowDetail
 * fills the fields from an optional "cashFlow" intent extra. Picking income or expense fetches
 * that direction's tags the first time and reuses the cached list afterwards, and picking a tag
 * shows or hides the fee-type, deal and date sections. Confirm validates the form, then either
 * uploads the cropped picture and submits with its returned path, or submits directly;
 * submitCashFlow POSTs a new record or PUTs to the existing id. Photo and crop results, and the
 * deal picker's result (request code 1), all come back through onActivityResult.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.CashFlowDetail;
import com.renveza.shherp.model.CashFlowTag;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.yalantis.ucrop.UCrop;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import java.io.File;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Holds the form state across callbacks: the cached tag lists, the record being edited, the
 * cropped picture path and the chosen deal.
 */
public class AddFinancialActivity extends Activity {

    private TextView titleView;
    private Spinner inOutSpinner;       //是否支出
    private Spinner typeSpinner;        //财务科目
    private TextView descView;          //描述
    private TextView stuffTipView;      //目的提示
    private EditText detailEdit;        //目的填写
    private TextView moneyTipView;      //方法提示
    private EditText moneyEdit;         //金额
    private TextView confirmView;       //提交
    private TextView cancelView;        //取消
    private TextView cashDateView;      //现金流时间
    private TextView cashDateEndView;   //现金流结束时间
    private LinearLayout feeTypeLayout;
    private Spinner feeTypeSpinner;     //收费科目
    private LinearLayout dealLayout;
    private TextView dealView;
    private LinearLayout dateLayout;
    private ImageView imageView;

    private ArrayAdapter<String> inOutAdapter;
    private ArrayAdapter<CashFlowTag> tagAdapter;
    private ArrayAdapter<String> feeTypeAdapter;
    /**
     * Position 0 of this list is treated as income ("IN") and any other position as expense
     * ("OUT") when reading, restoring and submitting the type.
     */
    private List<String> inOutTypes;
    private List<CashFlowTag> inTags;
    private List<CashFlowTag> outTags;
    private List<String> attachTypes;
    /**
     * Null means add mode. Non-null means edit mode, and this also picks PUT over POST and the
     * success message.
     */
    private CashFlowDetail cashFlow;    //活动参数:现金流详情
    /**
     * Set only by a successful crop. When it is not blank, confirm uploads the file before
     * submitting.
     */
    private String picturePath;

    private boolean initialized = false;
    /**
     * Set from the deal picker result, or from the edited record's deal id. It is required before
     * submitting either of the two received-income items.
     */
    private Deal selectedDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_financial);
        // Touches outside the window do not finish the activity, so a half-filled form is not
        // dropped by accident.
        setFinishOnTouchOutside(false);
        inOutTypes = Arrays.asList(getResources().getStringArray(R.array.cashFlowType));
        attachTypes = Arrays.asList(getResources().getStringArray(R.array.attachType));
        initViews();
        // Must run after initViews, because it writes into the views and spinners that initViews
        // looks up.
        loadCashFlowDetail();
    }

    /**
     * Returns the position of the first tag whose item equals the given item. It falls back to 0
     * when the list is null or has no match, so the first tag gets selected.
     */
    private int findTagIndex(List<CashFlowTag> tags, String item) {
        int index = 0;
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getItem().equals(item)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        inOutSpinner = (Spinner) findViewById(R.id.sp_inOrOut);
        typeSpinner = (Spinner) findViewById(R.id.sp_type);
        descView = (TextView) findViewById(R.id.tv_desc);
        stuffTipView = (TextView) findViewById(R.id.tv_stuff_tip);
        detailEdit = (EditText) findViewById(R.id.tv_detail);
        moneyTipView = (TextView) findViewById(R.id.tv_money_tip);
        moneyEdit = (EditText) findViewById(R.id.tv_money);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cashDateView = (TextView) findViewById(R.id.cash_date);
        cashDateEndView = (TextView) findViewById(R.id.cash_date_end);
        feeTypeLayout = (LinearLayout) findViewById(R.id.ll_feeType);
        dealLayout = (LinearLayout) findViewById(R.id.ll_deal);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        dealView = (TextView) findViewById(R.id.tv_deal);
        imageView = (ImageView) findViewById(R.id.iv_picture);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limits the picker to one photo; the chosen path arrives in onActivityResult
                // under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder().setPhotoCount(1).start(AddFinancialActivity.this);
            }
        });

        //初始化科目变化监听
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs whenever a tag adapter is installed or the user changes the tag, keeping
                // the visible sections in step with the current item.
                CashFlowTag tag = (CashFlowTag) typeSpinner.getSelectedItem();
                updateTagViews(tag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //初始化是否支出Adapter、Tag
        inOutAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_small, inOutTypes);
        inOutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inOutSpinner.setAdapter(inOutAdapter);
        //初始化是否支出变化监听
        inOutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = (String) inOutSpinner.getSelectedItem();
                // The first entry of the cash-flow type array stands for income.
                if (inOutTypes.get(0).equals(type)) {
                    // The first time, the tags are fetched asynchronously and loadInTags installs
                    // the adapter itself. Later switches rebuild the adapter from the cached list
                    // without a request.
                    if (inTags == null) loadInTags();
                    else {
                        tagAdapter = new ArrayAdapter<>(AddFinancialActivity.this, R.layout.simple_spinner_item_small, inTags);
                        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(tagAdapter);
                    }
                } else {
                    // Expense counterpart of the branch above, caching the fetched list in outTags
                    // through loadOutTags.
                    if (outTags == null) loadOutTags();
                    else {
                        tagAdapter = new ArrayAdapter<>(AddFinancialActivity.this, R.layout.simple_spinner_item_small, outTags);
                        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(tagAdapter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //初始化日期选择
        cashDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields open the same picker, which writes the chosen date back into
                // whichever view was clicked.
                showDatePicker(v, 0);
            }
        });
        cashDateEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v, 1);
            }
        });

        //成交记录
        dealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("请选择成交记录");
                // Request code 1 is the one onActivityResult treats as a deal selection; the
                // "needRadio" extra is passed to the deal list.
                Intent intent = new Intent(AddFinancialActivity.this, MyDealListActivity.class).putExtra("needRadio", true);
                startActivityForResult(intent, 1);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验必填
                if (!validateInput()) return;

                // With a picture, submission happens only inside the upload callback, using the
                // server-returned path. Without one, the request carries no "pic" parameter.
                if (!ValueUtils.isBlank(picturePath))
                    uploadPicture(new File(picturePath));
                else
                    submitCashFlow(null);
            }
        });
    }

    /**
     * 处理图片裁剪完成后，image view 设置图片
     */
    private void handleCropResult(Intent result) {
        // A null output URI leaves the previous picture and path untouched.
        final Uri resultUri = UCrop.getOutput(result);
        if (null != resultUri) {
            picturePath = resultUri.getPath();
            // The local cropped file is shown in the image view; the same path is uploaded on
            // confirm.
            x.image().bind(imageView, picturePath, HttpHelper.scaledImageOptions(null));
        }
    }

    private void showDatePicker(View view, int dateType) {
        final TextView dateView = (TextView) view;
        Calendar calendar = Calendar.getInstance();
        new TimePickerView.Builder(view.getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Writes the date as year-month-day text, which submitCashFlow later sends
                // unchanged as cashDate or cashDateEnd.
                dateView.setText(DateUtils.formatDate(date, "yyyy-MM-dd") + "");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR) + 50)
                .build().show();
    }

    /**
     * 根据所选科目更新view
     */
    private void updateTagViews(CashFlowTag tag) {
        // The item text decides the layout. The two received-income items need a fee type and a
        // deal and take no date; the other items hide the deal and fee sections.
        String item = tag.getItem();
        //实收佣金、实收其它
        if ("佣金实收".equals(item) || "其它实收".equals(item)) {
            //设置收费科目
            if (feeTypeSpinner == null) {
                // The fee-type spinner is built lazily and only once; loadCashFlowDetail does the
                // same guarded setup, so either path may create it first.
                feeTypeSpinner = (Spinner) findViewById(R.id.sp_feeType);
                feeTypeAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, attachTypes);
                feeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                feeTypeSpinner.setAdapter(feeTypeAdapter);
            }
            //设置成交记录
            if (selectedDeal == null) {
                ToastUtils.showShort("请选择成交记录");
                Intent intent = new Intent(AddFinancialActivity.this, MyDealListActivity.class).putExtra("needRadio", true);
                startActivityForResult(intent, 1);
            }
            feeTypeLayout.setVisibility(View.VISIBLE);
            dealLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.GONE);
        } else {
            dealLayout.setVisibility(View.GONE);
            feeTypeLayout.setVisibility(View.GONE);
            // Three listed items also hide the date section. Because submitCashFlow sends dates
            // only when this section is visible, their dates are never submitted.
            dateLayout.setVisibility("提成".equals(item) || "公共事业费".equals(item) || "社会保险费".equals(item) ? View.GONE : View.VISIBLE);
        }
        descView.setText(tag.getDescr());
    }


    /**
     * 上传图片
     */
    private void uploadPicture(File bpFile) {
        // Sends the file as the multipart field "pic". The response content is parsed as a JSON
        // string array, and its first entry becomes the picture value for submitCashFlow.
        Map<String, Object> params = new HashMap<>();
        params.put("pic", bpFile);
        HttpHelper.postMultipart("https://www.erp.example/h/user/file", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData = JSONObject.parseObject(content, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<String> list = JSONObject.parseArray(returnData.getContent(), String.class);
                        // An empty or missing list, or an unsuccessful response, ends here without
                        // submitting and without any message.
                        if (list != null && list.size() > 0) {
                            submitCashFlow(list.get(0));
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    private void loadCashFlowDetail() {
        // The extra is absent when adding, so every step below applies to edit mode only.
        cashFlow = (CashFlowDetail) getIntent().getSerializableExtra("cashFlow");
        if (cashFlow != null) {
            //binding title
            titleView.setText("编辑计划");
            //binding type
            inOutSpinner.setSelection("IN".equals(cashFlow.getType()) ? 0 : 1);
            // At this point the tag lists are still null, because they load asynchronously, so
            // this selects 0. The load callbacks reapply the saved item once the list arrives.
            typeSpinner.setSelection(findTagIndex("IN".equals(cashFlow.getType()) ? inTags : outTags, cashFlow.getItem()));
            //binding basic data
            moneyEdit.setText(cashFlow.getCash() == null ? "" : cashFlow.getCash().setScale(2, RoundingMode.HALF_UP).toString());
            detailEdit.setText(cashFlow.getDetail());
            cashDateView.setText(cashFlow.getCashDate());
            cashDateEndView.setText(cashFlow.getCashDateEnd());
            //关联成交记录时显示收费科目并加载成交信息
            if (cashFlow.getDealId() != null) {
                feeTypeLayout.setVisibility(View.VISIBLE);
                if (feeTypeSpinner == null) {
                    feeTypeSpinner = (Spinner) findViewById(R.id.sp_feeType);
                    feeTypeAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, attachTypes);
                    feeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    feeTypeSpinner.setAdapter(feeTypeAdapter);
                }
                // The stored attach type is used directly as a spinner position, which matches
                // submitCashFlow sending the position as attachType.
                feeTypeSpinner.setSelection(cashFlow.getAttachType());
                // Starts from a Deal carrying only the id, so a confirm before the fetch completes
                // still has an id to send. loadDealInfo then replaces it with the full record.
                selectedDeal = new Deal();
                selectedDeal.setId(cashFlow.getDealId());
                loadDealInfo();
            }
        }
    }


    /**
     * 对某个 Intent 返回错误处理
     */
    private void handleCropError(Intent result) {
        // Shows the crop library's error message, or a generic one when the result carries no
        // error.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }


    /**
     * Checks in order the detail text, the amount and the selected tag, stopping at the first
     * failure with a toast that uses the field's label text. The amount is only checked for being
     * blank after trimming, not parsed.
     */
    private boolean validateInput() {
        if ("".equals(detailEdit.getText().toString().trim())) {
            ToastUtils.showShort(stuffTipView.getText() + "不能为空！");
            detailEdit.requestFocus();
            detailEdit.setError("目的不能为空！");
        } else if ("".equals(moneyEdit.getText().toString().trim())) {
            ToastUtils.showShort(moneyTipView.getText() + "不能为空！");
            moneyEdit.requestFocus();
            moneyEdit.setError("方法不能为空！");
        } else if (typeSpinner.getSelectedItem() == null) {
            ToastUtils.showShort("请选择财务科目");
        } else {
            return true;
        }
        return false;
    }

    private void loadInTags() {
        // Fetches income tags, caches them in inTags and installs them in the type spinner. In
        // edit mode it then reselects the record's saved item.
        HttpHelper.getWithQuery("https://www.erp.example/h/cashFlow/tag/IN", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData = JSONObject.parseObject(content, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CashFlowTag> list = JSON.parseArray(returnData.getContent(), CashFlowTag.class);
                        inTags = list;
                        tagAdapter = new ArrayAdapter<>(AddFinancialActivity.this, R.layout.simple_spinner_item_small, inTags);
                        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(tagAdapter);
                        // For an expense record being edited, this looks in outTags, which may
                        // still be null, and so selects position 0.
                        if (cashFlow != null) typeSpinner.setSelection(findTagIndex("IN".equals(cashFlow.getType()) ? inTags : outTags, cashFlow.getItem()));
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    private void loadOutTags() {
        // Mirror of loadInTags for expense tags, caching the result in outTags.
        HttpHelper.getWithQuery("https://www.erp.example/h/cashFlow/tag/OUT", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData = JSONObject.parseObject(content, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<CashFlowTag> list = JSON.parseArray(returnData.getContent(), CashFlowTag.class);
                        outTags = list;
                        tagAdapter = new ArrayAdapter<>(AddFinancialActivity.this, R.layout.simple_spinner_item_small, outTags);
                        tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(tagAdapter);
                        if (cashFlow != null) typeSpinner.setSelection(findTagIndex("IN".equals(cashFlow.getType()) ? inTags : outTags, cashFlow.getItem()));
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    private void loadDealInfo() {
        // Looks up the deal by id and replaces selectedDeal with the full record. The summary line
        // shows the court, floor area, decoration, formatted closing cost and agent names.
        HttpHelper.getWithQuery("https://www.erp.example/h/deal/mgr/" + selectedDeal.getId(), null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData = JSONObject.parseObject(content, ReturnData.class);
                    if (returnData.isSuccess()) {
                        Deal model = JSONObject.parseObject(returnData.getContent(), Deal.class);
                        selectedDeal = model;
                        dealLayout.setVisibility(View.VISIBLE);
                        dealView.setText(FormUtils.nullToEmpty(model.getCourtText()) + " " + model.getFloorage() + "平 " +
                                FormUtils.nullToEmpty(model.getDecorationStandard()) + " " + NumberFormatUtils.formatMoney(model.getClosingCost()) +
                                " 成交人 " + joinNames(model.getAgentNames()));
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }

            // Joins names with the separator "、", for example ["A","B","C"] becomes "A、B、C". A
            // null or empty list gives "".
            private String joinNames(List<String> names) {
                String ret = "";
                if (names != null && names.size() > 0) {
                    for (int i = 0; i < names.size(); i++) {
                        if (names.size() - 1 == i) ret += names.get(i);
                        else ret = ret + names.get(i) + "、";
                    }
                }
                return ret;
            }
        });
    }

    /**
     * A pic value of null means no picture field is sent. The casts below rely on validateInput
     * having rejected a null tag selection before either submit path.
     */
    private void submitCashFlow(String pic) {
        Map<String, Object> params = new HashMap<>();
        if (pic != null) params.put("pic", pic);
        params.put("item", ((CashFlowTag) typeSpinner.getSelectedItem()).getItem());
        // Type follows the position of the first spinner, not its text: 0 is "IN", anything else
        // is "OUT".
        params.put("type", inOutSpinner.getSelectedItemPosition() == 0 ? "IN" : "OUT");
        params.put("cash", moneyEdit.getText().toString().trim());
        params.put("detail", detailEdit.getText().toString().trim());
        // Start and end dates are sent only when the date section is visible, and a blank end date
        // is left out.
        if (dateLayout.getVisibility() == View.VISIBLE) {
            params.put("cashDate", cashDateView.getText().toString().trim());
            String cashDateEnd = cashDateEndView.getText().toString().trim();
            if (!ValueUtils.isBlank(cashDateEnd))
                params.put("cashDateEnd", cashDateEnd);
        }
        String selectedItem = ((CashFlowTag) typeSpinner.getSelectedItem()).getItem();
        // A deal is required only when the selected tag belongs to the income list and is one of
        // the two received-income items. Without a deal, the method returns before any request; on
        // the upload path, the picture has already been uploaded by then.
        if (inTags != null && inTags.contains(typeSpinner.getSelectedItem())
                && ("佣金实收".equals(selectedItem) || "其它实收".equals(selectedItem))) {
            if (selectedDeal == null) {
                ToastUtils.showShort("请选择成交记录");
                return;
            } else {
                params.put("dealId", selectedDeal.getId());
                // feeTypeSpinner is created by updateTagViews or loadCashFlowDetail whenever one
                // of these items has been shown, and its position is sent as the attach type.
                params.put("attachType", feeTypeSpinner.getSelectedItemPosition());
            }
        }
        JsonCallback<String> callback = new JsonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ReturnData returnData = JSONObject.parseObject(content, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort(cashFlow == null ? "添加成功" : "编辑成功");
                        // RESULT_OK tells the caller the record changed before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        };
        // With no record, the form is POSTed as a new cash flow; otherwise it is PUT to the
        // record's id path.
        if (cashFlow == null) {
            HttpHelper.postWithParams("https://www.erp.example/h/cashFlow", params, callback);
        } else {
            HttpHelper.putWithParams("https://www.erp.example/h/cashFlow/" + cashFlow.getId(), params, callback);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选图返回后进入裁剪
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null && photos.size() > 0)
                CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                selectedDeal = new Deal();
                selectedDeal.setId(data.getIntExtra("dealId", -1));
                selectedDeal.setCourtText(data.getStringExtra("title"));
                dealView.setText(selectedDeal.getCourtText());
            }
        }
    }
}
