/*
 * Shows a form for adding or editing a clerk and submits it to the server. When the intent carries
 * a "clerk" extra, the form is prefilled and a later submit sends a PUT to that clerk's id;
 * otherwise it sends a POST to create one. Photo picking, cropping and form input feed shared
 * fields (profileUrl, photoChanged, referrer) that the submit button reads. Submit first
 * validates; if a new photo was cropped, it is uploaded and saveClerk runs from the upload
 * callback with the server-returned path, otherwise saveClerk runs at once. A successful save
 * returns RESULT_OK and finishes.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.common.ExitConfirmDialog;
import com.renveza.shherp.model.Clerk;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ClerkActivity extends BaseActivity {

    private ImageView ivPhoto;
    private EditText etName;
    private EditText etAge;
    private RadioButton rbMan;
    private RadioButton rbWomen;
    private RadioGroup rgSex;
    private EditText etDeveloper;
    private EditText etPhone;
    private EditText etIdNum;
    private TextView tvUpload;
    private Button btnSubmit;
    private Button btnCancel;
    private LinearLayout llButtons;
    private RelativeLayout rlRoot;
    private AutoCompleteTextView acReferrer;

    private Spinner spRole;

    /**
     * Holds either the stored profile path of the clerk being edited or, after a crop, the local
     * file path of the cropped image; photoChanged tells the two apart.
     */
    private String profileUrl;

    private ArrayAdapter<Clerk> clerkAdapter;
    /**
     * Non-null only when a "clerk" extra was passed; it switches saveClerk from create (POST) to
     * update (PUT) and is mutated in place on save.
     */
    private Clerk editingClerk;
    /**
     * Set only by choosing an entry from the referrer dropdown; any text change clears it, so
     * typed-but-not-picked names submit referrer id 0.
     */
    private Clerk referrer;
    private ArrayAdapter<CommonModel> roleAdapter;

    /**
     * Becomes true after a successful crop and makes submit upload the file before saving.
     */
    private boolean photoChanged = false;

    /**
     * Index 0 is always the placeholder clerk added in initForm; loadClerks appends server results
     * after it.
     */
    private List<Clerk> clerkList = new ArrayList<>();
    /**
     * Filled in initForm with three entries whose ids are 0, 1 and 2; index 0 is the placeholder
     * that validateInput rejects.
     */
    private List<CommonModel> roleList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Picker and preview both return the chosen paths under KEY_SELECTED_PHOTOS; only the
            // first is used, and cropping it brings control back here with UCrop.REQUEST_CROP.
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                //获取选择器返回的数据
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null && photos.size() > 0) {
                    Uri uri = Uri.fromFile(new File(photos.get(0))); //从文件中创建uri
                    //开始裁剪
                    CropUtil.startCrop(this, uri);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Reached for the crop error result code; it is not reached for a cancelled pick.
            handleCropError(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clerk);
        initTitleBar();
        setTitleText("新增店员");

        spRole = (Spinner) findViewById(R.id.sp_role);
        acReferrer = (AutoCompleteTextView) findViewById(R.id.et_referrer);
        rlRoot = (RelativeLayout) findViewById(R.id.activity_clerk);
        llButtons = (LinearLayout) findViewById(R.id.ll_btns);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvUpload = (TextView) findViewById(R.id.tv_upload);
        etIdNum = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDeveloper = (EditText) findViewById(R.id.et_developer);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        rbWomen = (RadioButton) findViewById(R.id.rb_women);
        rbMan = (RadioButton) findViewById(R.id.rb_man);
        etAge = (EditText) findViewById(R.id.et_age);
        ivPhoto = (ImageView) findViewById(R.id.iv_img);
        etName = (EditText) findViewById(R.id.et_name);

        roleAdapter = new ArrayAdapter<CommonModel>(this, android.R.layout.simple_spinner_item, roleList);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRole.setAdapter(roleAdapter);

        // The referrer dropdown shares clerkList with this adapter, and ArrayAdapter renders each
        // Clerk through its toString.
        clerkAdapter = new ArrayAdapter<Clerk>(this, android.R.layout.simple_spinner_item, clerkList);
        acReferrer.setAdapter(clerkAdapter);
        acReferrer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                referrer = (Clerk) parent.getItemAtPosition(position);
            }
        });
        // A pick writes its text before onItemClick, so only a later edit drops the picked referrer.
        acReferrer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                referrer = null;
            }
        });

        // The photo and the upload label both open the same single-photo picker.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput()) {
                    // In add mode validateInput only passes once a photo has been cropped, so this
                    // branch is taken; in edit mode without a new crop, the existing stored path
                    // is reused unchanged.
                    if (photoChanged) {
                        uploadPhoto(new File(profileUrl));
                    } else {
                        saveClerk(profileUrl);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitConfirmDialog.confirmExit(ClerkActivity.this);
            }
        });

        // Called after both adapters exist because initForm notifies them as it fills their lists.
        initForm();

    }

    private void initForm() {
        // Placeholder with id 0 so the dropdown has a first entry before the asynchronous clerk
        // list arrives.
        Clerk topClerk = new Clerk();
        topClerk.setId(0);
        topClerk.setName("请选择");
        topClerk.setPhone("");
        clerkList.add(topClerk);
        loadClerks();

        // Splitting on commas yields three roles, so a CommonModel with ids 0 to 2 is built for
        // each.
        String[] roleText = "请选择,注册会员,客户经理".split(",");
        for (int i = 0; i < roleText.length; i++) {
            roleList.add(new CommonModel(i, roleText[i]));
        }
        roleAdapter.notifyDataSetChanged();

        editingClerk = getIntent().getParcelableExtra("clerk");
        if (editingClerk != null) {
            setTitleText("修改店员");
            profileUrl = editingClerk.getProfile();
            // The stored profile is a server path, so it gets the HTTP prefix before loading;
            // freshly cropped files are bound by local path instead.
            x.image().bind(ivPhoto, FormUtils.withHttpPrefix(profileUrl), HttpHelper.defaultCircularOptions());
            etName.setText(FormUtils.nullToEmpty(editingClerk.getName()));
            etAge.setText(String.valueOf(editingClerk.getAge()));
            setSex(editingClerk.getSex());
            etPhone.setText(FormUtils.nullToEmpty(editingClerk.getPhone()));
            etIdNum.setText(editingClerk.getIdNum());
            acReferrer.setText(editingClerk.getReferrer());
            // Setting the text above fires the watcher and clears referrer; the field is then
            // locked because the update request carries no referrer.
            acReferrer.setEnabled(false);
            // Matches the clerk's role text against roleList; an unknown or null role leaves the
            // placeholder selected.
            selectRole(editingClerk.getRole());
        }

    }

    //选择图片
    private void pickPhoto() {
        // The result returns to onActivityResult with PhotoPicker.REQUEST_CODE, or
        // PhotoPreview.REQUEST_CODE when preview is used.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }
    //裁剪回调
    private void handleCropResult(Intent result) {
        // When UCrop gives no output URI, profileUrl and photoChanged keep their previous values.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            profileUrl = resultUri.getPath();
            photoChanged = true;
            x.image().bind(ivPhoto, profileUrl, HttpHelper.defaultCircularOptions());
        }
    }
    //裁剪异常
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }
    //配置性别
    private void setSex(String sex) {
        // Only "女" checks rbWomen; "男", null or any other value checks rbMan, so one sex is always
        // selected.
        if ("男".equals(sex)) {
            rbMan.setChecked(true);
        } else if ("女".equals(sex)) {
            rbWomen.setChecked(true);
        } else {
            rbMan.setChecked(true);
        }
    }
    //配置角色
    private void selectRole(String role) {
        // Defaults to index 0, the placeholder; for example role "客户经理" stops the loop at i = 2
        // and selects that entry.
        int position = 0;
        for (int i = 0; i < roleList.size(); i++) {
            if (roleList.get(i).getText().equals(role)) {
                position = i;
                break;
            }
        }
        spRole.setSelection(position, true);
    }
    //提交
    private void saveClerk(String imgUrl) {

        // A null editingClerk means create mode; otherwise the edited clerk is updated.
        if (editingClerk == null) {
            Clerk clerk = new Clerk();
            clerk.setProfile(imgUrl);
            clerk.setName(etName.getText().toString().trim());
            clerk.setAge(Integer.parseInt(etAge.getText().toString()));
            clerk.setSex(rbWomen.isChecked() ? "女" : "男");
            clerk.setPhone(etPhone.getText().toString().trim());
            clerk.setIdNum(etIdNum.getText().toString());
            //未从下拉列表选择推荐人时按 0 提交
            clerk.setReferrerId(referrer != null ? referrer.getId() : 0);
            // The role is submitted as the selected spinner item's text, the same text
            // validateInput compares with the placeholder.
            clerk.setRole(spRole.getSelectedItem().toString().trim());

            Map<String, Object> data = FormMapper.toParamMapWithDeals(clerk);
            LogUtil.d(data.toString());
            // The loading indicator shown here is hidden in the callback's onFinished.
            showLoading("");
            HttpHelper.postWithParams(
                    "https://api.example/h/clerk/mgr",
                    data,
                    new JsonCallback<String>() {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            ClerkActivity.this.hideLoading();
                        }

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            try {
                                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                                // Only a success response shows the toast, sets RESULT_OK for the
                                // calling activity and closes the screen; other responses leave
                                // the form open.
                                if (returnData.isSuccess()) {
                                    ToastUtils.showShort("新增成功！");
                                    ClerkActivity.this.setResult(RESULT_OK);
                                    ClerkActivity.this.finish();
                                }
                            } catch (Exception e) {
                                ToastUtils.showShort(e.getMessage());
                            }
                        }
                    }
            );
        } else {
            // Update mode writes the form values into editingClerk but leaves its referrer
            // untouched.
            editingClerk.setProfile(imgUrl);
            editingClerk.setName(etName.getText().toString().trim());
            editingClerk.setAge(Integer.parseInt(etAge.getText().toString()));
            editingClerk.setSex(rbWomen.isChecked() ? "女" : "男");
            editingClerk.setPhone(etPhone.getText().toString().trim());
            editingClerk.setIdNum(etIdNum.getText().toString());
            editingClerk.setRole(spRole.getSelectedItem().toString().trim());

            // The update sends exactly these seven fields; the id travels in the URL path.
            Map<String, Object> params = new HashMap<>();
            params.put("phone",editingClerk.getPhone());
            params.put("name",editingClerk.getName());
            params.put("age",editingClerk.getAge());
            params.put("sex",editingClerk.getSex());
            params.put("profile",editingClerk.getProfile());
            params.put("idNum",editingClerk.getIdNum());
            params.put("role",editingClerk.getRole());
            HttpHelper.putWithParams(
                    String.format("https://api.example/h/clerk/%s", editingClerk.getId()),
                    params,
                    new JsonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            try {
                                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                                if (returnData.isSuccess()) {
                                    ToastUtils.showShort("修改成功！");
                                    ClerkActivity.this.setResult(RESULT_OK);
                                    ClerkActivity.this.finish();
                                }
                            } catch (Exception e) {
                                ToastUtils.showShort(e.getMessage());
                            }
                        }
                    }
            );
        }
    }
    //检验输入
    private boolean validateInput() {
        // The checks run in this order and stop at the first failure, so only one problem is
        // reported per submit.
        boolean result = true;
        // In edit mode the stored profile path satisfies this check even without a new photo.
        if (profileUrl == null || "".equals(profileUrl)) {
            result = false;
            ToastUtils.showShort("图片不能为空！");
        } else if ("".equals(etName.getText().toString())) {
            result = false;
            ToastUtils.showShort("姓名不能为空！");
            etName.requestFocus();
            etName.setError("姓名不能为空！");
        } else if ("".equals(etAge.getText().toString())) {
            result = false;
            ToastUtils.showShort("年龄不能为空！");
            etAge.requestFocus();
            etAge.setError("年龄不能为空！");
        } else if ("".equals(etPhone.getText().toString()) || etPhone.getText().toString().trim().length() != 11) {
            result = false;
            ToastUtils.showShort("手机号格式不对！");
            etPhone.requestFocus();
            etPhone.setError("手机号格式不对！");
        } else if (etIdNum.getText().toString().length() != 15 && etIdNum.getText().toString().length() != 18) {
            result = false;
            ToastUtils.showShort("身份证号格式不对！");
            etIdNum.requestFocus();
            etIdNum.setError("身份证号格式不对！");
        } else if("请选择".equals(spRole.getSelectedItem().toString().trim())){
            result = false;
            ToastUtils.showShort("请选择角色！");
        }

        return result;
    }
    //加载店员列表
    private void loadClerks() {

        // The request sends an empty query.
        Map<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://api.example/h/clerk/mgr", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    final ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // Parsed clerks are appended after the placeholder, which stays at index
                        // 0.
                        List<Clerk> data = JSONObject.parseArray(returnData.getContent(), Clerk.class);
                        // An empty or missing list leaves only the placeholder in the dropdown.
                        if (data != null && data.size() > 0) {
                            clerkList.addAll(data);
                            clerkAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
    //上传图片
    private void uploadPhoto(File file) {
        showLoading("请稍后...");
        Map<String, Object> params = new HashMap<>();
        // The file is sent as the "headPhoto" multipart part.
        params.put("headPhoto", file);
        HttpHelper.postMultipart("https://api.example/h/user/file", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                ClerkActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The content is read as a JSON array of strings and its first element
                        // becomes the clerk's profile path.
                        List<String> data = JSONObject.parseArray(returnData.getContent(), String.class);
                        if (data != null && data.size() > 0) {
                            // In create mode saveClerk shows its own loading indicator, and this
                            // callback's onFinished hides one.
                            saveClerk(data.get(0));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

}
