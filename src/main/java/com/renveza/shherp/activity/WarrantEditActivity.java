/*
 * Shows a fuller warrant officer form with a profile photo, area, price, working start date,
 * service concept and service advantage, plus name and phone when adding. A WarrantOfficer extra
 * under "warrantOfficer" switches it to edit mode, which prefills the fields from that officer and
 * hides name and phone. Tapping the photo starts PhotoPicker, onActivityResult hands the first
 * chosen file to CropUtil, and a successful crop stores its local path in imagePath and sets
 * imageChanged. On submit, after validatePrice, an unchanged photo sends imagePath directly. A
 * changed photo is uploaded first, and the URL from the upload response is passed to submit, which
 * then POSTs or PUTs the form.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.WarrantOfficer;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

/**
 * 添加或修改权证人员界面
 */
public class WarrantEditActivity extends BaseActivity {

    /**
     * 被修改的权证人员，为空时表示添加
     */
    private WarrantOfficer warrantOfficer;

    private LinearLayout buttonsLayout;
    /**
     * Both rows are hidden in edit mode, and the edit branch of submit omits name and phone.
     */
    private LinearLayout phoneLayout;
    private LinearLayout referrerLayout;
    private Button submitButton;
    private Button cancelButton;
    private ImageView profileImage;
    /**
     * Holds the officer's stored profile value in edit mode, or a local cropped file path after a
     * crop; it is null in add mode before any crop. submit receives it directly only while
     * imageChanged is false.
     */
    private String imagePath;

    /**
     * Shows the chosen date as yyyy-MM-dd text, or stays empty; submit sends empty text as null.
     */
    private TextView workingTimeText;
    /**
     * 是否修改了用户头像
     */
    private boolean imageChanged = false;
    /**
     * Must be non-blank to pass validatePrice. submit parses it with FormUtils.parseIntSafe and
     * sends a parsed 0 as null.
     */
    private EditText priceEdit;
    private EditText advantageEdit;
    private EditText conceptEdit;
    private EditText phoneEdit;
    private EditText referrerEdit;
    private Spinner areaSpinner;

    //区域列表
    private List<Area> areas = new ArrayList<>();
    private ArrayAdapter<Area> areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_edit);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        referrerLayout = (LinearLayout) findViewById(R.id.ll_referrer);
        profileImage = (ImageView) findViewById(R.id.iv_img);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        workingTimeText = (TextView) findViewById(R.id.tv_working_time);
        priceEdit = (EditText) findViewById(R.id.et_price);
        advantageEdit = (EditText) findViewById(R.id.et_service_advantage);
        conceptEdit = (EditText) findViewById(R.id.et_service_concept);
        areaSpinner = (Spinner) findViewById(R.id.sp_area);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        referrerEdit = (EditText) findViewById(R.id.et_referrer);

        initTitleBar();

        // Tapping the photo starts the pick, crop and preview chain that ends in handleCrop.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        // The adapter is backed by the areas list, which loadAreas fills and then signals with
        // notifyDataSetChanged.
        areaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areas);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);

        workingTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date. DatePicker months are zero-based, so 1 is
                // added before formatting: monthOfYear 2 is written as month "03".
                new DatePickerDialog(WarrantEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        workingTimeText.setText(formatDate(year, monthOfYear + 1, dayOfMonth));
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH
                        ), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePrice()) {
                    // With no new crop, imagePath is sent as it stands: the stored profile in edit
                    // mode, or null in add mode if no photo was cropped. uploadPhoto calls submit
                    // itself only after a successful upload, so a local file path is never sent as
                    // the profile.
                    if (!imageChanged) {
                        //头像没改，直接提交表单
                        submit(imagePath);
                    } else {
                        //头像改了，再文件上传成功后提交表单
                        uploadPhoto(new File(imagePath));
                    }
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

    /**
     * Zero-pads month and day to two digits: month 3 and day 5 give "03" and "05", while 12 and 25
     * are kept as they are.
     */
    private String formatDate(int year, int month, int dayOfMonth) {
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
    }

    /**
     * 选取照片
     */
    private void pickPhoto() {
        // The result comes back through onActivityResult. Because the count is 1, only the first
        // entry of the returned list is used.
        PhotoPicker.builder()
                .setPhotoCount(1) //最多选择一张照片
                .setShowCamera(true) //是否显示相机
                .setPreviewEnabled(true) //是否可以预览
                .start(WarrantEditActivity.this);
    }

    /**
     * 处理剪切成功的返回值
     *
     * @param result 剪切返回的数据
     */
    private void handleCrop(Intent result) {
        // On a null Uri nothing changes. Otherwise setting imageChanged makes the next submit
        // upload this file instead of sending imagePath directly.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            imagePath = resultUri.getPath();
            imageChanged = true;
            x.image().bind(profileImage, imagePath, HttpHelper.defaultImageOptions());
        }
    }

    /**
     * 处理剪切失败的返回值
     *
     * @param result 剪切返回的数据
     */
    private void handleCropError(Intent result) {
        // Falls back to a generic message when the result carries no error.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * 选中指定区域
     */
    private void selectArea(Spinner areaSpinner, List<Area> areas, int areaId) {
        //选中指定市区
        int index = 0;
        // Linear search for the first matching id. If nothing matches, position 0 is selected:
        // areaId 9 against ids [4, 6] selects the first area.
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
     * 上传头像
     *
     * @param file 头像文件
     */
    private void uploadPhoto(File file) {
        showLoading("请稍后...");

        Map<String, Object> params = new HashMap<>();
        // The file is sent under the multipart field name "headPhoto".
        params.put("headPhoto", file);

        HttpHelper.postMultipart("https://www.backend.example/h/user/file", params, new JsonCallback<String>() {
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
                        List<String> urls = JSONObject.parseArray(returnData.getContent(), String.class);
                        // Only the first returned URL is used. If the response is not a success or
                        // has no URLs, the form is not submitted.
                        if (urls != null && urls.size() > 0) {
                            submit(urls.get(0));
                        } else {
                            ToastUtils.showShort("头像上传失败！");
                        }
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
    }

    private void initData() {
        // A null extra means add mode. The field then steers the branches in loadAreas and submit.
        warrantOfficer = getIntent().getParcelableExtra("warrantOfficer");
        if (warrantOfficer != null) {
            setTitleText("修改权证人员");
            phoneLayout.setVisibility(View.GONE);
            referrerLayout.setVisibility(View.GONE);

            //有拿到的用户，编辑用户，初始化页面显示
            imagePath = warrantOfficer.getProfile();
            x.image().bind(profileImage, FormUtils.withHttpPrefix(imagePath), HttpHelper.defaultImageOptions());
            conceptEdit.setText(FormUtils.nullToEmpty(warrantOfficer.getServiceConcept()));
            advantageEdit.setText(FormUtils.nullToEmpty(warrantOfficer.getServiceAdvantage()));
            // The number is shown as it is, so a stored price of 0 appears as "0".
            priceEdit.setText(String.valueOf(warrantOfficer.getPrice()));
            // A working time of 0 or less leaves the text empty. Otherwise it is formatted as
            // yyyy-MM-dd, the same shape formatDate produces, so submit sends both alike.
            workingTimeText.setText(warrantOfficer.getWorkingTime() <= 0 ? "" : DateUtils.formatDate(warrantOfficer.getWorkingTime(), "yyyy-MM-dd"));
        } else {
            setTitleText("添加权证人员");
        }

        loadAreas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the picker and its preview return the selected photo paths, and only the first path
        // is sent to cropping.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }

            if (photos != null && photos.size() > 0) {
                CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCrop(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * 验证输入
     */
    private boolean validatePrice() {
        boolean validate;

        // Only emptiness is checked here. Non-numeric text passes and is left to
        // FormUtils.parseIntSafe in submit.
        if ("".equals(priceEdit.getText().toString().trim())) {
            ToastUtils.showShort("价格不能为空！");
            priceEdit.setError("价格不能为空！");
            priceEdit.requestFocus();

            validate = false;
        } else {
            validate = true;

        }

        return validate;
    }

    private void loadAreas() {
        Map<String, String> params = new HashMap<>();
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
                    if (returnData.isSuccess()) {
                        List<Area> areas = JSONObject.parseArray(returnData.getContent(), Area.class);
                        if (areas != null && areas.size() > 0) {
                            // Appends to the existing entries. The officer's area is selected
                            // afterwards, once the list has items.
                            WarrantEditActivity.this.areas.addAll(areas);
                            areaAdapter.notifyDataSetChanged();

                            if (warrantOfficer != null) {
                                //选中当前人员所在区域
                                selectArea(areaSpinner, WarrantEditActivity.this.areas, warrantOfficer.getAreaId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are shown as a toast. A failed result or empty content shows
                    // nothing.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 提交表单
     */
    private void submit(String url) {
        // The area is checked here rather than in validatePrice. With a changed photo, the upload
        // has therefore already finished before a missing area stops the submit.
        if (areaSpinner.getSelectedItem() == null) {
            ToastUtils.showShort("请选择区域！");
            return;
        }
        if (warrantOfficer == null) {
            //添加一个权证人员
            Map<String, Object> params = new HashMap<>();
            params.put("name", referrerEdit.getText().toString().trim());
            params.put("phone", phoneEdit.getText().toString().trim());
            // url is either the uploaded file's URL or the unchanged imagePath, which can be null
            // in add mode.
            params.put("profile", url);
            params.put("areaId", ((Area) areaSpinner.getSelectedItem()).getId());
            params.put("areaText", ((Area) areaSpinner.getSelectedItem()).getText());
            // The price text is parsed twice. A parsed 0 is sent as null rather than as 0.
            params.put("price", FormUtils.parseIntSafe(priceEdit.getText().toString()) == 0 ? null :
                    FormUtils.parseIntSafe(priceEdit.getText().toString()));
            params.put("serviceConcept", conceptEdit.getText().toString().trim());
            params.put("serviceAdvantage", advantageEdit.getText().toString().trim());
            // Empty date text is sent as null. Otherwise the yyyy-MM-dd text goes as it is.
            params.put("workingTime", "".equals(workingTimeText.getText().toString()) ? null : workingTimeText.getText().toString());

            HttpHelper.postWithParams("https://www.backend.example/h/warrantOfficer", params, new JsonCallback<String>() {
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
        } else {
            //修改权证人员
            Map<String, Object> params = new HashMap<>();
            params.put("profile", url);
            params.put("areaId", ((Area) areaSpinner.getSelectedItem()).getId());
            params.put("areaText", ((Area) areaSpinner.getSelectedItem()).getText());
            params.put("price", FormUtils.parseIntSafe(priceEdit.getText().toString()) == 0 ? null :
                    FormUtils.parseIntSafe(priceEdit.getText().toString()));
            params.put("serviceConcept", conceptEdit.getText().toString().trim());
            params.put("serviceAdvantage", advantageEdit.getText().toString().trim());
            params.put("workingTime", "".equals(workingTimeText.getText().toString()) ? null : workingTimeText.getText().toString());

            // The officer's id becomes the last path segment. The profile, area, price, service
            // texts and working time are sent, but name and phone are not.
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
