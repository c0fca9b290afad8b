/*
 * Shows and edits the signed-in user's warrant-officer profile: service area, service concept,
 * service advantage, working-time date and avatar. Startup puts a placeholder at index 0 of the
 * area list and then fetches the cities. The profile is requested only after the cities arrive, so
 * selectArea can find the stored area in the spinner's list. The title-bar text button toggles
 * between read-only and edit mode. Leaving edit mode validates the form, then either saves at once
 * or first uploads a newly cropped avatar and saves with the path the server returns. The avatar
 * flow goes picker, then crop, then handleCropResult, which sets photoPath and photoChanged for
 * the save step to read.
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
import com.renveza.shherp.util.LoginSession;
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

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class WarrantInfoActivity extends BaseActivity {
    private ImageView avatarView;
    private Spinner areaSpinner;
    private EditText serviceConceptInput;
    private EditText serviceAdvantageInput;
    private LinearLayout buttonsLayout;
    private Button cancelButton;
    private Button submitButton;
    private TextView workingTimeView;
    private TextView editButton;
    /**
     * Local file path of the last successfully cropped image; stays empty until handleCropResult
     * assigns it.
     */
    private String photoPath = "";
    /**
     * Set true only by handleCropResult; decides whether submitting uploads a file first and
     * whether saveProfile sends the "profile" key.
     */
    private boolean photoChanged = false;
    private boolean editing = false;
    /**
     * Backs areaAdapter directly, so adding items here and calling notifyDataSetChanged updates
     * the spinner; index 0 always holds the placeholder added by initAreas.
     */
    private List<Area> areaList = new ArrayList<>();
    private ArrayAdapter<Area> areaAdapter;
    /**
     * Sends the current form state as a PUT; the profile argument is sent only when photoChanged
     * is true, so an untouched avatar is not overwritten, and it is ignored otherwise.
     */
    private void saveProfile(String profile) {
        Map<String, Object> params = new HashMap<>();
        // Casts the selected spinner item to Area; when reached through the edit button,
        // validateInput has already rejected the placeholder at position 0.
        params.put("areaId", ((Area) areaSpinner.getSelectedItem()).getId());
        params.put("areaText", ((Area) areaSpinner.getSelectedItem()).getText());
        if (photoChanged) params.put("profile", profile);
        params.put("serviceConcept", serviceConceptInput.getText().toString().trim());
        params.put("serviceAdvantage", serviceAdvantageInput.getText().toString().trim());
        // An empty working-time label is sent as null rather than as an empty string.
        params.put("workingTime", "".equals(workingTimeView.getText().toString()) ? null : workingTimeView.getText().toString());
        LogUtil.d(params.toString());
        HttpHelper.putWithParams("https://www.erp-api.example/h/warrantOfficer/me", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    // The reply is parsed into ReturnData; isSuccess picks a fixed success toast
                    // or the server's message, and a parse failure shows the exception text.
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("修改成功！");
                    } else {
                        ToastUtils.showShort(returnData.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
    /**
     * Linear search for the entry whose id equals areaId; the first match wins, and with no match
     * the index stays 0, so the placeholder is selected.
     */
    private void selectArea(List<Area> list, int areaId) {
        int areaIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == areaId) {
                areaIndex = i;
                break;
            }
        }
        areaSpinner.setSelection(areaIndex);
        areaSpinner.setSelected(true);
    }
    /**
     * Limits the picker to a single photo with a camera tile and preview; the chosen path comes
     * back through onActivityResult.
     */
    private void pickPhoto() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size()>0){
                // Only the first path is used, matching the one-photo limit set in pickPhoto.
                CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
            }
        }else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK){
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR){
            handleCropError(data);
        }
    }
    /**
     * A null output URI leaves photoPath and photoChanged untouched; otherwise the cropped local
     * file is shown right away, before any upload.
     */
    private void handleCropResult(Intent result){
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            photoPath = resultUri.getPath();
            photoChanged = true;
            x.image().bind(avatarView, photoPath, HttpHelper.defaultImageOptions());
        }
    }

    /**
     * Falls back to a generic message when the crop intent carries no throwable.
     */
    private void handleCropError(Intent result){
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * Posts the file as multipart under "headPhoto" and shows a loading indicator until
     * onFinished. The reply content is parsed as a list of strings, and its first entry becomes
     * the profile value passed to saveProfile; an empty list shows a failure toast and nothing is
     * saved.
     */
    private void uploadPhoto(File file){
        showLoading("请稍后...");
        Map<String, Object> params = new HashMap<>();
        params.put("headPhoto",file);
        HttpHelper.postMultipart("https://www.erp-api.example/h/user/file", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    ReturnData returnData = JSONObject.parseObject(data,ReturnData.class);
                    if(returnData.isSuccess()){
                        List<String> photos = JSONObject.parseArray(returnData.getContent(),String.class);
                        if (photos!=null && photos.size()>0){
                            saveProfile(photos.get(0));
                        } else {
                            ToastUtils.showShort("头像上传失败！");
                        }
                    } else {
                        ToastUtils.showShort(returnData.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Checks concept, then advantage, then area, and stops at the first failure, flagging and
     * focusing the offending field. Trimming makes whitespace-only input count as empty.
     */
    private boolean validateInput() {
        if ("".equals(serviceConceptInput.getText().toString().trim())) {
            ToastUtils.showShort("服务理念不能为空！");
            serviceConceptInput.setError("服务理念不能为空！");
            serviceConceptInput.requestFocus();
            return false;
        } else if ("".equals(serviceAdvantageInput.getText().toString().trim())) {
            ToastUtils.showShort("服务优势不能为空！");
            serviceAdvantageInput.setError("服务优势不能为空！");
            serviceAdvantageInput.requestFocus();
            return false;
        } else if (areaSpinner.getSelectedItemPosition() <= 0) {
            ToastUtils.showShort("请选择区域！");
            return false;
        }
        return true;
    }

    /**
     * Fetches the current user's profile by the id held in LoginSession and fills the form. It is
     * called only from loadCities' success path, so areaList is already filled when selectArea
     * runs. A null officer or an unsuccessful result leaves the fields unchanged.
     */
    private void loadProfile() {
        Map<String, String> params = new HashMap<>();
        params.put("id", LoginSession.getUserId() + "");
        HttpHelper.getWithQuery("https://www.erp-api.example/h/warrantOfficer/detail", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        WarrantOfficer warrantOfficer = JSONObject.parseObject(returnData.getContent(), WarrantOfficer.class);
                        if (warrantOfficer != null) {
                            selectArea(areaList, warrantOfficer.getAreaId());
                            serviceConceptInput.setText(warrantOfficer.getServiceConcept());
                            serviceAdvantageInput.setText(warrantOfficer.getServiceAdvantage());
                            // Formatted as yyyy-MM-dd, the same shape formatDate produces for
                            // dates picked in the dialog.
                            workingTimeView.setText(DateUtils.formatDate(warrantOfficer.getWorkingTime(),"yyyy-MM-dd"));
                            x.image().bind(avatarView, FormUtils.withHttpPrefix(warrantOfficer.getProfile()), HttpHelper.defaultImageOptions());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Requests the city list for a fixed parent id and appends it after the placeholder.
     * loadProfile runs only when a non-empty list arrives, so an empty or failed reply leaves the
     * form blank.
     */
    private void loadCities() {
        Map<String, String> params = new HashMap<>();
        params.put("pid", "3205");
        HttpHelper.getWithQuery("https://www.erp-api.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    ReturnData returnData = JSONObject.parseObject(data, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Area> areas = JSONObject.parseArray(returnData.getContent(), Area.class);
                        if (areas != null && areas.size() > 0) {
                            areaList.addAll(areas);
                            areaAdapter.notifyDataSetChanged();
                            loadProfile();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * The placeholder with id 0 is added before the request, which keeps it at index 0 after the
     * cities are appended.
     */
    private void initAreas() {
        Area prompt = new Area();
        prompt.setId(0);
        prompt.setText("请选择");
        areaList.add(prompt);
        loadCities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every input starts disabled, so the screen is read-only until the title-bar button
        // switches to edit mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_info);
        avatarView = (ImageView) findViewById(R.id.iv_img);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        workingTimeView = (TextView) findViewById(R.id.tv_working_time);
        serviceAdvantageInput = (EditText) findViewById(R.id.et_service_advantage);
        serviceConceptInput = (EditText) findViewById(R.id.et_service_concept);
        areaSpinner = (Spinner) findViewById(R.id.sp_area);
        areaSpinner.setEnabled(false);
        serviceAdvantageInput.setEnabled(false);
        serviceConceptInput.setEnabled(false);
        workingTimeView.setEnabled(false);
        avatarView.setEnabled(false);
        // The adapter wraps areaList itself rather than a copy of it.
        areaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, areaList);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);
        initTitleBar();
        setTitleText("个人资料");
        editButton = getRightTextView();
        editButton.setText("修改");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already editing, a failed validation keeps edit mode on. On success, the
                // request is fired and the fields lock immediately, without waiting for the
                // server's reply.
                if (editing) {
                    if (validateInput()) {
                        // Without a new photo the save goes out directly. Otherwise the upload
                        // runs first, and its callback calls saveProfile with the server path.
                        if (!photoChanged){
                            saveProfile(photoPath);
                        }else{
                            uploadPhoto(new File(photoPath));
                        }

                        editing = false;
                        editButton.setText("修改");
                        areaSpinner.setEnabled(false);
                        serviceAdvantageInput.setEnabled(false);
                        serviceConceptInput.setEnabled(false);
                        workingTimeView.setEnabled(false);
                        avatarView.setEnabled(false);
                    }
                } else {
                    // Entering edit mode only enables the inputs; nothing is sent.
                    editing = true;
                    editButton.setText("完成");
                    areaSpinner.setEnabled(true);
                    serviceAdvantageInput.setEnabled(true);
                    serviceConceptInput.setEnabled(true);
                    workingTimeView.setEnabled(true);
                    avatarView.setEnabled(true);
                }
            }
        });
        editButton.setVisibility(View.VISIBLE);
        workingTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date; DatePicker months are zero-based, hence the +1
                // before formatting.
                DatePickerDialog dialog = new DatePickerDialog(WarrantInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        workingTimeView.setText(formatDate(year, monthOfYear + 1, dayOfMonth));
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // Called last, after the adapter is attached, so the placeholder and fetched cities show
        // in the spinner.
        initAreas();
    }

    /**
     * Zero-pads month and day to two digits; month 3 and day 5 give "-03-05" after the year, while
     * 12 and 25 stay "-12-25".
     */
    private String formatDate(int year, int month, int day) {
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }
}
