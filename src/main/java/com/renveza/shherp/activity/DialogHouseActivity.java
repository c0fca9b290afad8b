/*
 * Records a follow-up on a house. Flag 1 gives a plain follow-up, and flag 2 gives a sign-sole
 * record, which also needs a deadline and a photo. The house and flag arrive as intent extras, and
 * initHouseView sets the title and visible sections from the flag. On submit, validateForm checks
 * the form. Flag 1 then posts at once, while flag 2 first uploads the cropped photo and posts
 * using the first path the server returns. The photo goes from a picker through a crop step in
 * onActivityResult, and its local path is kept in picPath. Back cancels both request handles.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseDialogActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.HouseFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.x;

public class DialogHouseActivity extends BaseDialogActivity {

    private RelativeLayout rootLayout;
    private LinearLayout buttonLayout;
    private Button cancelButton;
    private Button submitButton;
    private LinearLayout picLayout;
    private ImageView picView;
    private LinearLayout deadlineLayout;
    private TextView deadlineView;
    private EditText resultEdit;
    private EditText methodEdit;
    private EditText purposeEdit;
    private TextView titleView;

    /**
     * Holds the local path of the cropped image. It stays null until a crop succeeds, and
     * validateForm requires it when flag is above 1.
     */
    private String picPath;
    private House house;
    /**
     * 1 selects the plain follow-up form and 2 the sign-sole form. 0 means the extra was missing,
     * and the submit listener then does nothing.
     */
    private int flag; // 标志

    /**
     * Holds the most recent request handles, kept so onKeyDown can cancel them when Back is
     * pressed.
     */
    private Callback.Cancelable followUpTask;
    private Callback.Cancelable uploadTask;

    private void initHouseView() {
        house = getIntent().getParcelableExtra("house");
        flag = getIntent().getIntExtra("flag", 0);
        // Missing data only shows a toast, and the layout keeps its default title and visibility.
        // Flag values other than 1 and 2 also leave the layout unchanged.
        if (house == null || flag == 0) {
            ToastUtils.showShort(R.string.data_error);
        } else {
            switch (flag) {
                case 1:
                    titleView.setText("跟进");
                    deadlineLayout.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    titleView.setText("签独家");
                    deadlineLayout.setVisibility(View.VISIBLE);
                    picLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Checks purpose, method and result in that order and stops at the first empty one, which gets
     * focus and an error mark. The deadline and photo checks run only after all three are filled
     * and flag is above 1. It returns true only when every item required for the current flag is
     * present.
     */
    private boolean validateForm() {
        if ("".equals(purposeEdit.getText().toString().trim())) {
            ToastUtils.showShort("目的不能为空！");
            purposeEdit.requestFocus();
            purposeEdit.setError("目的不能为空！");
        } else if ("".equals(methodEdit.getText().toString().trim())) {
            ToastUtils.showShort("方法不能为空！");
            methodEdit.requestFocus();
            methodEdit.setError("方法不能为空！");
        } else if ("".equals(resultEdit.getText().toString().trim())) {
            ToastUtils.showShort("结果不能为空！");
            resultEdit.requestFocus();
            resultEdit.setError("结果不能为空！");
        } else {
            if (flag > 1) {
                // deadlineView starts with today's date from onCreate and is otherwise changed
                // only by the date picker.
                if ("".equals(deadlineView.getText().toString())) {
                    ToastUtils.showShort("请选择时间！");
                } else if (picPath == null || "".equals(picPath)) {
                    ToastUtils.showShort("照片不能为空!");
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * img is used only by the sign-sole branch; flag 1 ignores it, which is why the submit
     * listener passes an empty string there.
     */
    private void submitByFlag(String img) {
        switch (flag) {
            case 1:
                submitFollowUp();
                break;
            case 2:
                submitSignSole(img);
                break;
        }
    }

    private void submitSignSole(String img) {
        HouseFollowUp followUp = new HouseFollowUp();
        followUp.setHouseId(house.getId());
        followUp.setGoal(purposeEdit.getText().toString().trim());
        followUp.setWay(methodEdit.getText().toString().trim());
        followUp.setResult(resultEdit.getText().toString().trim());
        // The deadline is sent as displayed, in yyyy-MM-dd form as written by onCreate or the date
        // picker.
        followUp.setDeadline(deadlineView.getText().toString().trim());
        followUp.setImg(img);
        Map<String, Object> map = FormMapper.toParamMapWithDeals(followUp);
        // This loading indicator is hidden in onFinished at the end of the request.
        showLoading("");
        followUpTask = HttpHelper.postWithParams("https://www.erp-server.example/h/house/followup/signSole", map, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A reply without success leaves the dialog open and shows no message.
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("添加签独家成功！");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the same goal, way and result fields as submitSignSole, without a deadline or image,
     * and posts them to the plain follow-up endpoint.
     */
    private void submitFollowUp() {
        HouseFollowUp followUp = new HouseFollowUp();
        followUp.setHouseId(house.getId());
        followUp.setGoal(purposeEdit.getText().toString().trim());
        followUp.setWay(methodEdit.getText().toString().trim());
        followUp.setResult(resultEdit.getText().toString().trim());
        Map<String, Object> map = FormMapper.toParamMapWithDeals(followUp);
        showLoading("");
        followUpTask = HttpHelper.postWithParams("https://www.erp-server.example/h/house/followup", map, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("添加跟进成功！");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void handleCropResult(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            // Only the path part of the crop output Uri is kept. The submit listener later wraps
            // it in a File for upload.
            picPath = resultUri.getPath();
            x.image().bind(picView, picPath, HttpHelper.scaledImageOptions(null));
        }
    }

    private void handleCropError(Intent data) {
        // UCrop may return no error object, so a generic toast covers that case.
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * Posts the file as a multipart part named "pic". A success reply's content is parsed as a
     * JSON array of strings, and the first entry becomes the image reference passed to
     * submitByFlag. An empty list or an unsuccessful reply ends here without submitting the form.
     * The upload's loading indicator is hidden in onFinished, and the submit call then shows its
     * own.
     */
    private void uploadPicture(File file) {
        Map<String, Object> map = new HashMap<>();
        map.put("pic", file);
        showLoading("");
        uploadTask = HttpHelper.postMultipart("https://www.erp-server.example/h/user/file", map, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<String> piclist = JSONObject.parseArray(returnData.getContent(), String.class);
                        if (piclist != null && piclist.size() > 0) {
                            submitByFlag(piclist.get(0));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void openPhotoPicker() {
        // Allows one photo, with the camera and preview enabled. The selection comes back through
        // onActivityResult with the picker or preview request code.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick from the picker or the preview sends only the first selected photo to
        // the crop screen.
        if (resultCode == Activity.RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null && photos.size() > 0) {
                CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_house);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_dialog_house);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        picView = (ImageView) findViewById(R.id.iv_pic);
        deadlineLayout = (LinearLayout) findViewById(R.id.ll_deadline);
        deadlineView = (TextView) findViewById(R.id.tv_deadline);
        resultEdit = (EditText) findViewById(R.id.et_result);
        methodEdit = (EditText) findViewById(R.id.et_method);
        purposeEdit = (EditText) findViewById(R.id.et_purpose);
        titleView = (TextView) findViewById(R.id.tv_title);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0, meaning the extra was missing, makes submit a no-op.
                if (flag > 0) {
                    if (validateForm()) {
                        // When flag is above 1, validateForm has already ensured picPath is
                        // non-empty, so the upload runs before the form is posted.
                        if (flag > 1) {
                            File file = new File(picPath);
                            uploadPicture(file);
                        } else {
                            submitByFlag("");
                        }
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

        // Prefilling today's date lets the deadline check pass without ever opening the picker.
        deadlineView.setText(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        deadlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the current date, not on the date shown in
                // deadlineView.
                new DatePickerDialog(DialogHouseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added, and both month and day
                        // are padded to two digits. For example, monthOfYear 2 and dayOfMonth 7
                        // give "03" and "07", matching the yyyy-MM-dd form.
                        deadlineView.setText(String.valueOf(year)
                                + "-"
                                + String.valueOf(monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : ("" + (monthOfYear + 1)))
                                + "-"
                                + String.valueOf(dayOfMonth < 10 ? ("0" + dayOfMonth) : ("" + dayOfMonth)));
                    }
                },
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });
        // This runs after every view is bound, because it writes to titleView and to the layout
        // visibility.
        initHouseView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any upload or post still in flight before the default handling closes the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploadTask != null) uploadTask.cancel();
            if (followUpTask != null) followUpTask.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
