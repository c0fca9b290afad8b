/*
 * Collects a buyer's contact details, purchase preferences, chosen community, flat layout and
 * avatar in one form, then creates or updates the customer record on the server. onCreate binds
 * the views and adapters before initForm runs; initForm fills the spinner option lists, fetches
 * the school list for autocomplete, builds the layout picker and, when the intent carries a
 * "customer" extra, loads that record's detail to prefill the fields. The avatar goes through
 * PhotoPicker and then UCrop, and onActivityResult routes those results into photoPath and
 * photoChanged. On submit, validateForm gates the flow: a changed photo is uploaded first and the
 * server path it returns is handed to saveCustomer, otherwise saveCustomer runs at once with a
 * null profile. The customer field doubles as the mode flag, where null means create with POST and
 * non-null means edit with PUT.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.common.ExitConfirmDialog;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.School;
import com.renveza.shherp.ui.adapter.FilterArrayAdapter;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Inherits setTitleText, initTitleBar, showLoading and hideLoading from BaseActivity, and calls
 * them while loading and saving.
 */
public class CustomerActivity extends BaseActivity {
    private ImageView photoView;
    private EditText nameEdit;
    private Spinner sexSpinner;
    private EditText phoneEdit;
    private EditText wechatEdit;
    private Spinner infoSourceSpinner;
    private Spinner expiresSpinner;
    /**
     * Shows a one-letter grade for the chosen purchase deadline; only the expiresSpinner listener
     * writes it.
     */
    private TextView expiresHintView;
    private Spinner useSpinner;
    private EditText downPaymentEdit;
    private EditText priceMaxEdit;
    private Spinner schoolNeedSpinner;
    /**
     * Row that holds the first school input; it is shown or hidden together with schoolContainer,
     * depending on whether 学区房 is chosen.
     */
    private LinearLayout schoolLayout;
    private AutoCompleteTextView schoolEdit;
    /**
     * Tapping this icon appends another empty school row through addSchoolRows(null).
     */
    private ImageView duplicateView;
    /**
     * Holds the extra school rows. Each child is a horizontal LinearLayout whose child at index 1
     * is the AutoCompleteTextView that collectSchools reads.
     */
    private LinearLayout schoolContainer;
    private TextView houseTypeView;
    private TextView courtView;
    private TextView uploadView;
    private EditText familyEdit;
    private EditText remarksEdit;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout buttonsLayout;
    private RelativeLayout rootLayout;

    /**
     * Each adapter wraps its option list below directly, so the spinners get their entries when
     * items are added to a list and notifyDataSetChanged is called.
     */
    private ArrayAdapter<CommonModel> sexAdapter;
    /**
     * Three-column layout picker built once in initRoomPickers and shown when houseTypeView is
     * tapped.
     */
    private OptionsPickerView pickerView;
    private ArrayAdapter<CommonModel> useAdapter;
    private ArrayAdapter<CommonModel> infoSourceAdapter;
    private ArrayAdapter<CommonModel> expiresAdapter;
    private ArrayAdapter<CommonModel> schoolNeedAdapter;
    /**
     * Shared by schoolEdit and every dynamically added school row, so all of them suggest from the
     * same schools list.
     */
    private FilterArrayAdapter<School> schoolAdapter;

    /**
     * Every option list starts with the placeholder 请选择 at index 0, and validateForm treats that
     * entry as no choice.
     */
    private List<CommonModel> sexOptions = new ArrayList<CommonModel>(); //性别选项
    private List<CommonModel> useOptions = new ArrayList<CommonModel>(); //用途选项
    private List<CommonModel> infoSourceOptions = new ArrayList<CommonModel>(); //信息来源选项
    private List<CommonModel> expiresOptions = new ArrayList<CommonModel>(); //买房期限选项
    /**
     * Ids run -1, 0, 1, so 学区房 has id 0; saveCustomer tests for id 0 to derive schoolNeed.
     */
    private List<CommonModel> schoolNeedOptions = new ArrayList<CommonModel>(); //学区选项
    /**
     * Filled in place by loadSchools. It stays empty until that request succeeds, so autocomplete
     * offers nothing before then.
     */
    private List<School> schools = new ArrayList<School>(); //学校列表
    /**
     * Digit strings set either by the layout picker or from a loaded customer. saveCustomer parses
     * them with Integer.parseInt, so they must be set before a save.
     */
    private String roomCount, livingRoomCount, bathroomCount;
    private List<String> roomCountOptions = new ArrayList<String>(); //房间选项
    private List<String> livingRoomOptions = new ArrayList<String>(); //客厅选项
    private List<String> bathroomOptions = new ArrayList<String>(); //卫生间选项
    /**
     * Community returned by CourtSearchActivity; null until a selection comes back. In edit mode a
     * null court leaves the loaded area and community ids unchanged.
     */
    private Court court;
    /**
     * Null means create mode. In edit mode it starts as the object from the intent, is replaced by
     * the server copy in loadCustomerDetail, and saveCustomer then mutates it in place.
     */
    private Customer customer; //客源对象
    /**
     * Holds either the local file path after cropping or the stored profile string after loading.
     * validateForm requires it to be non-empty.
     */
    private String photoPath; //图片路径
    /**
     * While editing, this stays false until the first phone text change, so the prefill from
     * loadCustomerDetail does not trigger a duplicate check.
     */
    private boolean phoneChecked = false; //电话号码重复检查
    /**
     * Set only by a successful crop. It decides whether submit uploads a file before saving.
     */
    private boolean photoChanged = false; //图片是否更改
    /**
     * Kept so that onKeyDown can cancel a pending upload or save.
     */
    private Callback.Cancelable uploadCall, saveCall; //请求对象 用于页面退出时中止请求

    /**
     * 表单数据初始化
     */
    private void initForm() {
        //只执行一次的任务
        initSpinnerOptions(); //设置选项
        // initForm runs once, at the end of onCreate, after every adapter exists;
        // initSpinnerOptions notifies those adapters and loadSchools relies on schoolAdapter.
        loadSchools(); //获取所有学校，供自动完成使用
        initRoomPickers(); //初始化户型选择器
        // The intent extra decides the mode. Without it the form stays in create mode and customer
        // stays null.
        customer = this.getIntent().getParcelableExtra("customer"); //获取客源对象
        if (customer != null) { //编辑客源信息
            this.setTitleText("编辑客源");
            // Prefilling happens asynchronously, so the form shows empty fields until the detail
            // response arrives.
            loadCustomerDetail();
        } else { //新增客源
            this.setTitleText("新增客源");
        }
    }

    /**
     * 处理被裁剪过后的图片
     *
     * @param data 包含有图片的Intent
     */
    private void handleCropResult(Intent data) {
        // UCrop.getOutput reads the cropped file's Uri from the result intent. A null Uri leaves
        // the previous photo and both flags untouched.
        Uri resultUri = UCrop.getOutput(data); //获取剪切图片的路径
        if (resultUri != null) {
            // photoPath now points to a local file, which the submit handler wraps in a File for
            // upload.
            photoPath = resultUri.getPath(); //更新图片路径
            photoChanged = true; //图片发生更改
            // Shows the cropped image at once with the circular options; nothing is sent to the
            // server until submit.
            x.image().bind(photoView, photoPath, HttpHelper.defaultCircularOptions()); //加载临时图片
        }
    }

    /**
     * 下拉列表值设定
     *
     * @param spinner 下拉菜单对象
     * @param options 下拉菜单选项
     * @param val     根据下拉列表项的文字设定所选项
     */
    private void selectByText(Spinner spinner, List<CommonModel> options, String val) {
        // Searches linearly by option text. When nothing matches, the loop ends at options.size()
        // and falls back to index 0, the placeholder. For sexOptions with val 女 the loop stops at
        // 2; with val 未知 it runs to 3 and resets to 0. A null val also selects 0.
        if (val != null) {
            int i = 0;
            for (; i < options.size(); i++) {
                if (val.equals(options.get(i).getText())) {
                    break;
                }
            }
            if (i >= options.size()) { //未找到时选中第一项
                i = 0;
            }
            spinner.setSelection(i);
            spinner.setSelected(true);
        } else {
            spinner.setSelection(0);
            spinner.setSelected(true);
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param file 待上传的图片
     */
    private void uploadPhoto(File file) {
        // Sends the file as a multipart part named headPhoto. The server path it returns, not the
        // local path, becomes the customer's profile.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("headPhoto", file); //图片
        this.showLoading("请稍后...");
        // Stored in uploadCall so the back key can cancel it. onFinished hides the loading
        // indicator on every outcome.
        uploadCall = HttpHelper.postMultipart("https://www.app-server.example/h/user/file", maps, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                    if (returnData.isSuccess()) {
                        // content is itself a JSON array string, and only its first entry is used.
                        // A null or empty array stops the flow here, so nothing is saved.
                        List<String> paths = JSONObject.parseArray(returnData.getContent(), String.class); //获取上传结果
                        if (paths != null && paths.size() > 0) {
                            // The save runs only after a successful upload, so a failed upload
                            // never creates or modifies the record.
                            saveCustomer(paths.get(0));
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from parsing, or from the synchronous part of saveCustomer
                    // such as a parseInt failure, is shown as a toast with its message.
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * 为意向学校自动完成添加后续学校项
     *
     * @param schools 意向学校集合
     */
    private void addSchoolRows(List<School> schools) {
        // A null argument means the user tapped the add icon, so one empty row is built. Otherwise
        // rows are built for schools from index 1 onward, because loadSchools shows index 0 in
        // schoolEdit.
        if (schools == null) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int gap5 = DensityUtil2.dip2px(this, 5f);
            layoutParams.setMargins(0, gap5, gap5, gap5);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(this);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            label.setLayoutParams(labelParams);
            label.setText("意向学校：");
            label.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.font_color_gray));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Declared final so its click listener can tag this particular input with the School
            // picked from the dropdown.
            final AutoCompleteTextView schoolInput = new AutoCompleteTextView(this);
            schoolInput.setLayoutParams(
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            schoolInput.setHint("请输入学校名称");
            schoolInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            schoolInput.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.font_color_black));
            schoolInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // A threshold of 1 starts suggesting after a single typed character.
            schoolInput.setThreshold(1);
            schoolInput.setAdapter(schoolAdapter);
            schoolInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    School selected = (School) adapterView.getItemAtPosition(i);
                    // collectSchools saves the tag, not the text. Text typed without picking a
                    // suggestion leaves the tag null, and that row is skipped.
                    schoolInput.setTag(R.string.tag, selected);
                }
            });
            ImageView deleteView = new ImageView(this);
            LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
                    DensityUtil2.dip2px(this, 25), DensityUtil2.dip2px(this, 25));
            deleteParams.gravity = Gravity.CENTER_VERTICAL;
            deleteView.setLayoutParams(deleteParams);
            deleteView.setImageResource(R.drawable.delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // 移除当前行
                    schoolContainer.removeView((LinearLayout) paramView.getParent());
                }
            });
            layout.addView(label);
            layout.addView(schoolInput);
            layout.addView(deleteView);
            // Appended after any existing rows, so rows appear in the order the add icon was
            // tapped.
            schoolContainer.addView(layout);
        } else {
            // Starting at 1 skips the school already placed in schoolEdit; for a list of three
            // schools this adds two rows.
            for (int i = 1; i < schools.size(); i++) { //遍历所有学校
                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int gap5 = DensityUtil2.dip2px(this, 5f);
                layoutParams.setMargins(0, gap5, gap5, gap5);
                layout.setLayoutParams(layoutParams);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView label = new TextView(this);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.gravity = Gravity.CENTER_VERTICAL;
                label.setLayoutParams(labelParams);
                label.setText("意向学校：");
                label.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.font_color_gray));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                final AutoCompleteTextView schoolInput = new AutoCompleteTextView(this);
                schoolInput.setLayoutParams(
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                schoolInput.setHint("请输入学校名称");
                schoolInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                schoolInput.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.font_color_black));
                schoolInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Text and tag are prefilled together so that a loaded school the user never
                // touches is still collected on save.
                schoolInput.setText(schools.get(i).getSchoolName());
                schoolInput.setTag(R.string.tag, schools.get(i));
                schoolInput.setThreshold(1);
                schoolInput.setAdapter(schoolAdapter);
                schoolInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        School selected = (School) adapterView.getItemAtPosition(i);
                        schoolInput.setTag(R.string.tag, selected);
                    }
                });
                ImageView deleteView = new ImageView(this);
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
                        DensityUtil2.dip2px(this, 25), DensityUtil2.dip2px(this, 25));
                deleteParams.gravity = Gravity.CENTER_VERTICAL;
                deleteView.setLayoutParams(deleteParams);
                deleteView.setImageResource(R.drawable.delete);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // 移除当前行
                        schoolContainer.removeView((LinearLayout) paramView.getParent());
                    }
                });
                layout.addView(label);
                layout.addView(schoolInput);
                layout.addView(deleteView);
                schoolContainer.addView(layout);
            }
        }
    }

    /**
     * 初始化户型选择器
     */
    private void initRoomPickers() {
        // Each column offers the strings 0 to 9. The callback indexes these same lists, so they
        // must match what setNPicker receives.
        roomCountOptions = Arrays.asList("0,1,2,3,4,5,6,7,8,9".split(","));
        livingRoomOptions = Arrays.asList("0,1,2,3,4,5,6,7,8,9".split(","));
        bathroomOptions = Arrays.asList("0,1,2,3,4,5,6,7,8,9".split(","));
        pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int j, int k, View view) {
                // i, j and k are the column indexes. Picking 3, 2 and 1 stores "3", "2" and "1"
                // and shows 3房2厅1卫.
                roomCount = roomCountOptions.get(i);
                livingRoomCount = livingRoomOptions.get(j);
                bathroomCount = bathroomOptions.get(k);
                houseTypeView.setText(roomCount + "房"
                        + livingRoomCount + "厅"
                        + bathroomCount + "卫");
            }
        }).build();
        // Supplies the columns in the order the callback reads them: rooms, living rooms,
        // bathrooms.
        pickerView.setNPicker(roomCountOptions, livingRoomOptions, bathroomOptions);
    }

    /**
     * 图片裁剪异常处理
     *
     * @param data 包含异常的Intent
     */
    private void handleCropError(Intent data) {
        // UCrop.getError reads the Throwable from the result intent; a null Throwable falls back
        // to a generic message.
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * 获取所有意向学校
     *
     * @return 学校列表
     */
    private List<School> collectSchools() {
        // Builds a fresh list on each call, in screen order: schoolEdit first, then each added
        // row. An entry counts only when its text is non-blank and its tag holds a School.
        List<School> schools = new ArrayList<School>();
        //添加第一个意向学校
        if (!"".equals(schoolEdit.getText().toString().trim())
                && schoolEdit.getTag(R.string.tag) != null) {
            schools.add((School) schoolEdit.getTag(R.string.tag));
        }
        for (int i = 0; i < schoolContainer.getChildCount(); i++) {
            // Child index 1 is the AutoCompleteTextView in every row built by addSchoolRows, so
            // changing that row layout breaks this cast.
            AutoCompleteTextView textView = (AutoCompleteTextView) ((LinearLayout) schoolContainer.getChildAt(i)).getChildAt(1);
            if (!"".equals(textView.getText().toString().trim())
                    && textView.getTag(R.string.tag) != null) {
                schools.add((School) textView.getTag(R.string.tag));
            }
        }
        return schools;
    }

    /**
     * 电话号码重复检查
     *
     * @param phone 手机号码
     */
    private void checkDuplicate(String phone) {
        // Called only from the phone watcher, and only when the text is exactly 11 characters
        // long.
        Map<String, String> params = new HashMap<String, String>();
        if (customer != null) {
            // In edit mode the current customer's id is sent as the id query parameter; a new
            // customer sends none.
            params.put("id", "" + customer.getId());
        }
        // The phone number is formatted into the path. The call is not kept in a Cancelable, so
        // the back key does not cancel it.
        HttpHelper.getWithQuery(String.format("https://www.app-server.example/h/customer/duplicate/%s", phone),
                params, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                            if (returnData.isSuccess()) {
                                // content is parsed as a decimal count, and a non-numeric value
                                // throws, which toasts the message instead. Only a count above 0
                                // shows the warning, and the form is never blocked.
                                int duplicateCount = Integer.parseInt(returnData.getContent());
                                if (duplicateCount > 0) { //客源重复
                                    ToastUtils.showShort(getString(R.string.duplicate_customer));
                                }
                            }
                        } catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }

    /**
     * 新增/编辑客源
     *
     * @param profile 客源头像地址
     */
    private void saveCustomer(String profile) {
        //新增客源
        if (customer == null) {
            // This local variable shadows the field, so the field stays null and the screen
            // remains in create mode if the request fails.
            Customer customer = new Customer();
            customer.setName(nameEdit.getText().toString().trim()); //姓名
            // Spinners store the option text, not its id; for example 男 is stored rather than 1.
            customer.setSex(((CommonModel) sexSpinner.getSelectedItem()).getText()); //性别
            customer.setPhone(phoneEdit.getText().toString().trim()); //手机号码
            customer.setWechat(wechatEdit.getText().toString().trim()); //微信号
            customer.setUse(((CommonModel) useSpinner.getSelectedItem()).getText()); //买房目的
            // Typed amounts go through parseDoubleSafe and then toWanUnits before they are stored;
            // loadCustomerDetail shows stored amounts with parseWanAmount.
            customer.setDownPayment(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(downPaymentEdit.getText().toString()))); //首付能力
            customer.setPriceMax(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(priceMaxEdit.getText().toString()))); //购买力
            customer.setInfoSource(((CommonModel) infoSourceSpinner.getSelectedItem()).getText()); //信息来源
            customer.setExpires(((CommonModel) expiresSpinner.getSelectedItem()).getText()); //买房期限
            // True only for 学区房, whose id is 0; the placeholder (-1) and 无要求 (1) both give false.
            customer.setSchoolNeed(((CommonModel) schoolNeedSpinner.getSelectedItem()).getId() == 0); //学区要求
            // Area and community ids come from the community picked in CourtSearchActivity.
            customer.setAreaId(court.getAreaId()); //区域
            customer.setCourtId(court.getId()); //小区
            // parseInt needs the digit strings from the layout picker; a null value throws
            // NumberFormatException.
            customer.setShi(Integer.parseInt(roomCount)); //房
            customer.setTing(Integer.parseInt(livingRoomCount)); //厅
            customer.setWei(Integer.parseInt(bathroomCount)); //卫
            customer.setFamily(familyEdit.getText().toString().trim()); //家人概况
            customer.setRemarks(remarksEdit.getText().toString().trim()); //备注
            customer.setProfile(profile); //头像地址
            // School entries are sent only with 学区房. Any other choice clears the list, even if
            // rows were filled in.
            if (customer.isSchoolNeed()) { //学区要求
                customer.setSchools(collectSchools());
            } else {
                customer.setSchools(null);
            }
            // Create uses toParamMapWithDeals and edit uses toParamMap; the two branches also
            // differ in the HTTP verb.
            Map<String, Object> params = FormMapper.toParamMapWithDeals(customer);
            showLoading("");
            // POST creates the record. On success the screen returns RESULT_OK and closes; a
            // non-success response leaves the form open with no message.
            saveCall = HttpHelper.postWithParams("https://www.app-server.example/h/customer", params, new JsonCallback<String>() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("新增成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception ex) {
                        ToastUtils.showShort(ex.getMessage());
                    }
                }
            });
        } else { //编辑客源
            //区域小区有变更的情况
            if (court != null) {
                // In edit mode court is null unless a new community was picked, so the loaded ids
                // are kept by default.
                customer.setAreaId(court.getAreaId());
                customer.setCourtId(court.getId());
            }
            customer.setName(nameEdit.getText().toString().trim()); //姓名
            customer.setSex(((CommonModel) sexSpinner.getSelectedItem()).getText()); //性别
            customer.setPhone(phoneEdit.getText().toString().trim()); //客源电话号码
            customer.setWechat(wechatEdit.getText().toString().trim()); //微信号
            customer.setUse(((CommonModel) useSpinner.getSelectedItem()).getText()); //买房目的
            customer.setDownPayment(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(downPaymentEdit.getText().toString()))); //首付能力
            customer.setPriceMax(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(priceMaxEdit.getText().toString()))); //购买力
            customer.setInfoSource(((CommonModel) infoSourceSpinner.getSelectedItem()).getText()); //信息来源
            customer.setExpires(((CommonModel) expiresSpinner.getSelectedItem()).getText()); //买房期限
            customer.setSchoolNeed(((CommonModel) schoolNeedSpinner.getSelectedItem()).getId() == 0); //学区要求
            customer.setShi(Integer.parseInt(roomCount)); //房
            customer.setTing(Integer.parseInt(livingRoomCount)); //厅
            customer.setWei(Integer.parseInt(bathroomCount)); //卫
            customer.setFamily(familyEdit.getText().toString().trim()); //家人概况
            customer.setRemarks(remarksEdit.getText().toString().trim()); //备注
            // A null profile means the photo was not changed, so the stored profile stays as it
            // was.
            if (profile != null) customer.setProfile(profile); //头像地址
            if (customer.isSchoolNeed()) { //学区要求
                customer.setSchools(collectSchools());
            } else {
                customer.setSchools(null);
            }
            Map<String, Object> params = FormMapper.toParamMap(customer);
            showLoading("");
            // PUT to a path built from the customer id, which comes from the loaded detail object.
            saveCall = HttpHelper.putWithParams(String.format("https://www.app-server.example/h/customer/%s", customer.getId()), params, new JsonCallback<String>() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("修改成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception ex) {
                        ToastUtils.showShort(ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 获取客户详细
     */
    private void loadCustomerDetail() {
        // Sends no query parameters, because the id is already in the path.
        Map<String, String> params = new HashMap<String, String>();
        HttpHelper.getWithQuery(String.format("https://www.app-server.example/h/customer/%s", customer.getId()),
                params, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                            if (returnData.isSuccess()) {
                                //解析客源数据
                                Customer c = JSONObject.parseObject(returnData.getContent(), Customer.class);
                                if (c != null) {
                                    // Replaces the intent object with the server copy, so later
                                    // edits and the PUT start from server values.
                                    customer = c; //获取当前客源对象
                                    // The stored profile string counts as a photo for
                                    // validateForm, so editing needs no new photo. For display,
                                    // profiles containing http are loaded as they are, and other
                                    // values are resolved through HttpHelper.address; a null
                                    // profile binds an empty string.
                                    photoPath = customer.getProfile(); //图片路径
                                    //设置页面标题
                                    setTitleText("编辑客源");
                                    nameEdit.setText(customer.getName() == null ? "" : customer.getName());
                                    selectByText(sexSpinner, sexOptions, customer.getSex()); //客源性别
                                    //加载头像
                                    x.image().bind(photoView, customer.getProfile() == null ? ""
                                            : (customer.getProfile().contains("http")
                                            ? customer.getProfile() : HttpHelper.address("https://www.app-server.example/h/" + customer.getProfile())), HttpHelper.defaultCircularOptions());
                                    phoneEdit.setText(customer.getPhone() == null ? "" : customer.getPhone());
                                    wechatEdit.setText(customer.getWechat() == null ? "" : customer.getWechat());
                                    selectByText(useSpinner, useOptions, customer.getUse()); //用途
                                    // Amounts are converted for display with parseWanAmount;
                                    // saveCustomer converts the edited text with toWanUnits.
                                    downPaymentEdit.setText("" + NumberFormatUtils.parseWanAmount(customer.getDownPayment()));
                                    priceMaxEdit.setText("" + NumberFormatUtils.parseWanAmount(customer.getPriceMax()));
                                    selectByText(infoSourceSpinner, infoSourceOptions, customer.getInfoSource()); //信息来源
                                    selectByText(expiresSpinner, expiresOptions, customer.getExpires());
                                    // Position 1 is 学区房 and position 2 is 无要求. The selection
                                    // listener then shows or hides the school rows to match.
                                    schoolNeedSpinner.setSelection(customer.isSchoolNeed() ? 1 : 2);
                                    schoolNeedSpinner.setSelected(true);
                                    // Only the text is set here and court stays null, so saving
                                    // keeps the loaded area and community ids unless a new
                                    // community is picked.
                                    courtView.setText(customer.getCourtText());
                                    // Copying the counts keeps saveCustomer's parseInt working
                                    // even if the picker is never opened.
                                    roomCount = String.valueOf(customer.getShi());
                                    livingRoomCount = String.valueOf(customer.getTing());
                                    bathroomCount = String.valueOf(customer.getWei());
                                    houseTypeView.setText(roomCount + "房" +
                                            livingRoomCount + "厅" +
                                            bathroomCount + "卫");
                                    familyEdit.setText(customer.getFamily() == null ? "" : customer.getFamily());
                                    remarksEdit.setText(customer.getRemarks() == null ? "" : customer.getRemarks());
                                }
                            }
                        } catch (Exception ex) {
                            // Errors are both logged and toasted, unlike the other callbacks,
                            // which only toast.
                            LogUtil.e(ex.getMessage());
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取所有学校
     */
    private void loadSchools() {
        // Searches with an empty schoolName. The result fills the shared list behind every
        // autocomplete input.
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolName", "");
        HttpHelper.getWithQuery("https://www.app-server.example/h/school/search", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class); //解析返回结果
                    if (returnData.isSuccess()) {
                        //解析学校数据
                        List<School> ss = JSONObject.parseArray(returnData.getContent(), School.class);
                        if (ss != null && ss.size() > 0) {
                            // The same list object is cleared and refilled because schoolAdapter
                            // wraps it; replacing the reference would detach the adapter.
                            schools.clear(); //删除全部
                            schools.addAll(ss); //添加全部
                            schoolAdapter.notifyDataSetChanged(); //通知数据更新
                            // Loaded schools are applied here rather than in loadCustomerDetail,
                            // using whichever customer object the field holds when this response
                            // arrives.
                            if (customer != null) {
                                if (customer.getSchools() != null && customer.getSchools().size() >= 1) { //仅当学校数据获取之后
                                    schoolEdit.setText(customer.getSchools().get(0).getSchoolName()); //意向学校自动完成
                                    // Tagging the first school keeps it in collectSchools even if
                                    // the user never touches that input.
                                    schoolEdit.setTag(R.string.tag, customer.getSchools().get(0));
                                    //后续意向学校
                                }
                                // With more than one school, addSchoolRows adds rows for the
                                // second onward.
                                if (customer.getSchools() != null && customer.getSchools().size() > 1) {
                                    addSchoolRows(customer.getSchools());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * 初始化下拉菜单选项
     */
    private void initSpinnerOptions() {
        //性别
        String[] sexItems = "请选择,男,女".split(",");
        // Ids equal positions, so 请选择 is 0 and the real choices start at 1.
        for (int i = 0; i < sexItems.length; i++) {
            sexOptions.add(new CommonModel(i, sexItems[i]));
        }
        // The adapters were created in onCreate before initForm; notifying them makes the spinners
        // show the new entries.
        sexAdapter.notifyDataSetChanged(); //通知更新

        //用途
        String[] useItems = "请选择,投资,上学,改善,婚房,别墅,给父母".split(",");
        for (int i = 0; i < useItems.length; i++) {
            useOptions.add(new CommonModel(i, useItems[i]));
        }
        useAdapter.notifyDataSetChanged();

        //信息来源
        String[] infoSourceItems = "请选择,网络,门店,转介绍".split(",");
        for (int i = 0; i < infoSourceItems.length; i++) {
            infoSourceOptions.add(new CommonModel(i, infoSourceItems[i]));
        }
        infoSourceAdapter.notifyDataSetChanged();

        //买房期限
        String[] expiresItems = "请选择,随时,60天内,60天外".split(",");
        for (int i = 0; i < expiresItems.length; i++) {
            expiresOptions.add(new CommonModel(i, expiresItems[i]));
        }
        expiresAdapter.notifyDataSetChanged();

        //学区要求，编号从-1开始，学区房为0
        String[] schoolNeedItems = "请选择,学区房,无要求".split(",");
        for (int i = 0; i < schoolNeedItems.length; i++) {
            // Subtracting one makes 学区房 id 0, which saveCustomer relies on.
            schoolNeedOptions.add(new CommonModel(i - 1, schoolNeedItems[i]));
        }
        schoolNeedAdapter.notifyDataSetChanged();
    }

    /**
     * 表单校验
     */
    private boolean validateForm() {
        // Checks run in on-screen order and stop at the first failure, showing a single toast.
        // Text fields also get focus and an inline error, while spinners get only the toast. Each
        // spinner check compares the selected item's string form with 请选择. Returns true only when
        // every check passes.
        if ("".equals(nameEdit.getText().toString().trim())) {
            ToastUtils.showShort("姓名不能为空！");
            nameEdit.requestFocus();
            nameEdit.setError("姓名不能为空！");
        } else if ("请选择".equals(sexSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择性别！");
        } else if (phoneEdit.getText().toString().trim().length() != 11) {
            // Only the length is checked, so any 11 characters pass.
            ToastUtils.showShort("手机号码格式不对！");
            phoneEdit.requestFocus();
            phoneEdit.setError("手机号码格式不对！");
        } else if ("".equals(wechatEdit.getText().toString().trim())) {
            ToastUtils.showShort("微信号不能为空！");
            wechatEdit.requestFocus();
            wechatEdit.setError("微信号不能为空！");
        } else if ("请选择".equals(useSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择购房用途！");
        } else if ("".equals(downPaymentEdit.getText().toString().trim())) {
            ToastUtils.showShort("首付能力不能为空！");
            downPaymentEdit.requestFocus();
            downPaymentEdit.setError("首付能力不能为空！");
        } else if ("".equals(priceMaxEdit.getText().toString().trim())) {
            ToastUtils.showShort("购买力不能为空！");
            priceMaxEdit.requestFocus();
            priceMaxEdit.setError("购买力不能为空！");
        } else if ("请选择".equals(infoSourceSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择信息来源！");
        } else if ("请选择".equals(expiresSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择买房期限！");
        } else if ("请选择".equals(schoolNeedSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择学区要求！");
        } else if ("".equals(courtView.getText().toString())) {
            // courtView and houseTypeView are filled only by the community search, the layout
            // picker or a loaded customer, so empty text means nothing has been chosen yet.
            ToastUtils.showShort("请选择小区！");
        } else if ("".equals(houseTypeView.getText().toString())) {
            ToastUtils.showShort("请选择户型！");
        } else if (photoPath == null || "".equals(photoPath)) {
            // In create mode this passes only after a crop; in edit mode the loaded profile is
            // enough.
            ToastUtils.showShort("照片不能为空!");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 打开图片选择目录
     */
    private void openPhotoPicker() {
        // Picks a single photo, with camera and preview enabled. The result returns to
        // onActivityResult under PhotoPicker.REQUEST_CODE or PhotoPreview.REQUEST_CODE.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(CustomerActivity.this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes four kinds of result: a picked photo goes to cropping, request 1 returns a
        // community, a finished crop updates the avatar, and a crop error is toasted. Cancelled
        // results match no branch and do nothing.
        if (resultCode == RESULT_OK
                && (requestCode == PhotoPicker.REQUEST_CODE
                || requestCode == PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size() > 0) {
                // Only the first selected path is cropped; the crop result is handled below under
                // UCrop.REQUEST_CROP.
                Uri source = Uri.fromFile(new File(photos.get(0)));
                CropUtil.startCrop(this, source);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            // Request 1 is the community search started from courtView.
            court = data.getParcelableExtra("court");
            if (court != null) {
                courtView.setText(court.getText());
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data); //处理裁剪后的图片
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch matches on the result code alone, so a crop error is reported whatever
            // request produced it.
            handleCropError(data); //图片裁剪异常处理
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        //初始化控件
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Every view lookup must come before initForm, which writes to these views.
        sexSpinner = (Spinner) findViewById(R.id.sp_sex);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_customer);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        familyEdit = (EditText) findViewById(R.id.et_family);
        uploadView = (TextView) findViewById(R.id.tv_upload);
        houseTypeView = (TextView) findViewById(R.id.tv_house_type);
        courtView = (TextView) findViewById(R.id.tv_court);
        schoolContainer = (LinearLayout) findViewById(R.id.ll_container);
        schoolLayout = (LinearLayout) findViewById(R.id.ll_school);
        duplicateView = (ImageView) findViewById(R.id.iv_duplicate);
        schoolEdit = (AutoCompleteTextView) findViewById(R.id.actv_school);
        schoolNeedSpinner = (Spinner) findViewById(R.id.sp_school_need);
        expiresHintView = (TextView) findViewById(R.id.tv_expires);
        expiresSpinner = (Spinner) findViewById(R.id.sp_expires);
        infoSourceSpinner = (Spinner) findViewById(R.id.sp_info_source);
        priceMaxEdit = (EditText) findViewById(R.id.et_price_max);
        downPaymentEdit = (EditText) findViewById(R.id.et_down_payment);
        useSpinner = (Spinner) findViewById(R.id.sp_use);
        wechatEdit = (EditText) findViewById(R.id.et_wechat);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        photoView = (ImageView) findViewById(R.id.iv_img);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // initTitleBar runs before initForm calls setTitleText.
        initTitleBar();

        // Each tap on the add icon appends another empty school row.
        duplicateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                addSchoolRows(null);
            }
        });

        //1.创建适配器
        sexAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, sexOptions);
        //2.设置下拉列表下拉时的菜单样式，(可省略)
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //3.设置适配器
        sexSpinner.setAdapter(sexAdapter);
        useAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, useOptions);
        useAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useSpinner.setAdapter(useAdapter);
        infoSourceAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, infoSourceOptions);
        infoSourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        infoSourceSpinner.setAdapter(infoSourceAdapter);
        expiresAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, expiresOptions);
        expiresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiresSpinner.setAdapter(expiresAdapter);
        // Maps positions 0 to 3 to the hint: the placeholder clears it, 随时 shows A, 60天内 shows B
        // and 60天外 shows C.
        expiresSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        expiresHintView.setText("");
                        break;
                    case 1:
                        expiresHintView.setText("A");
                        break;
                    case 2:
                        expiresHintView.setText("B");
                        break;
                    case 3:
                        expiresHintView.setText("C");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        schoolNeedAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, schoolNeedOptions);
        schoolNeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolNeedSpinner.setAdapter(schoolNeedAdapter);
        schoolNeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches on option text rather than position, and the size check keeps get() in
                // range. The school inputs appear only for 学区房.
                if (schoolNeedOptions != null && schoolNeedOptions.size() > position &&
                        "学区房".equals(schoolNeedOptions.get(position).getText())) {
                    schoolLayout.setVisibility(View.VISIBLE);
                    schoolContainer.setVisibility(View.VISIBLE);
                } else {
                    schoolLayout.setVisibility(View.GONE);
                    schoolContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Every school input filters this same list, which loadSchools refills in place.
        schoolAdapter = new FilterArrayAdapter<School>(this, android.R.layout.simple_list_item_1, schools);
        schoolEdit.setAdapter(schoolAdapter);
        schoolEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                School selected = (School) adapterView.getItemAtPosition(i);
                // Stores the chosen School object; collectSchools reads this tag, not the text.
                schoolEdit.setTag(R.string.tag, selected);
            }
        });


        houseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView.show(); //弹出户型选择器
            }
        });

        courtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelect puts the search screen into selection mode. The choice comes back in
                // onActivityResult as the court extra under request code 1.
                Intent intent = new Intent(CustomerActivity.this, CourtSearchActivity.class);
                intent.putExtra("isSelect", true); //小区选择
                startActivityForResult(intent, 1);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //编辑客源时，第一次不查重
                if (customer == null) {
                    // In create mode every change is checked. In edit mode the first change, which
                    // is the prefill from loadCustomerDetail, is skipped because phoneChecked is
                    // still false, and the assignment below turns checks on from then on.
                    phoneChecked = true;
                }
                // A request fires on each change that leaves exactly 11 characters, for example
                // typing the last digit, or deleting one digit and retyping it.
                if (editable.toString().length() == 11 && phoneChecked) {
                    checkDuplicate(editable.toString());
                }
                phoneChecked = true;
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoPicker(); //选择头像
            }
        });

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoPicker(); //选择头像
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    // In create mode a form that passes validation always has photoChanged true,
                    // because only a crop can fill photoPath there.
                    if (photoChanged) { //图片变更了
                        // Uploads first; its callback calls saveCustomer with the server path.
                        uploadPhoto(new File(photoPath));
                    } else { //图片未更改的情况
                        // A null profile keeps the existing profile in edit mode.
                        saveCustomer(null); //保存客户数据
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving goes through ExitConfirmDialog's confirmation.
                ExitConfirmDialog.confirmExit(CustomerActivity.this);
            }
        });

        // Must run last: initSpinnerOptions and loadSchools use the adapters created above, and
        // the phone watcher must already exist when loadCustomerDetail sets the phone text.
        initForm(); //表单准备
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key cancels a pending upload or save, and the event is still passed to the
            // superclass for the usual handling.
            if (uploadCall != null) {
                uploadCall.cancel(); //中止图片上传
            }
            if (saveCall != null) {
                saveCall.cancel(); //中止信息保存
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
