/*
 * Collects a new user's name, phone, SMS code, password and recommender phone and posts them to
 * the register endpoint. When the phone field loses focus, the server is asked for that phone's
 * recommender, which fills the recommender fields. The recommender field looks up its owner's name
 * when it loses focus or reaches 11 characters. The get-code text requests an SMS and starts a
 * countdown on itself, which onDestroy cancels; after a successful registration the phone and
 * password go back to the caller as the activity result. onActivityResult also hands picked photos
 * to a cropper and reports crop errors.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.CodeCountDownTimer;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DrawableUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText userNameEdit;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private EditText pwdEdit;
    private EditText repwdEdit;
    private EditText recommendEdit;
    private TextView recommendNameText;
    private TextView getSmsText;
    private ImageView userNameClear;
    private ImageView phoneClear;
    private ImageView smsCodeClear;
    private ImageView pwdClear;
    private ImageView repwdClear;
    private ImageView recommendClear;
    private Button registerButton;
    /**
     * Created on the first successful SMS request and reused for later ones; onDestroy cancels it.
     */
    private CodeCountDownTimer smsTimer;

    /**
     * Checked together with the SMS code length before register() runs; this class assigns it no
     * other value.
     */
    private boolean canSubmit = true;

    /**
     * 初始化View
     */
    private void initView() {
        userNameEdit = findViewById(R.id.et_userName);
        phoneEdit = findViewById(R.id.et_phone);
        smsCodeEdit = findViewById(R.id.et_smsCode);
        pwdEdit = findViewById(R.id.et_pwd);
        repwdEdit = findViewById(R.id.et_repwd);
        recommendEdit = findViewById(R.id.et_recommend);
        recommendNameText = findViewById(R.id.tv_recommend);
        getSmsText = findViewById(R.id.tv_getSMS);
        userNameClear = findViewById(R.id.iv_userName_clear);
        phoneClear = findViewById(R.id.iv_phone_clear);
        smsCodeClear = findViewById(R.id.iv_smsCode_clear);
        pwdClear = findViewById(R.id.iv_pwd_clear);
        repwdClear = findViewById(R.id.iv_repwd_clear);
        recommendClear = findViewById(R.id.iv_recommend_clear);
        registerButton = findViewById(R.id.btn_register);
        // Each clear icon is tinted red here, then bindClearButton below ties it to its own field.
        userNameClear.setColorFilter(getResources().getColor(R.color.short_red));
        phoneClear.setColorFilter(getResources().getColor(R.color.short_red));
        smsCodeClear.setColorFilter(getResources().getColor(R.color.short_red));
        pwdClear.setColorFilter(getResources().getColor(R.color.short_red));
        repwdClear.setColorFilter(getResources().getColor(R.color.short_red));
        recommendClear.setColorFilter(getResources().getColor(R.color.short_red));

        FormUtils.bindClearButton(userNameEdit, userNameClear);
        FormUtils.bindClearButton(phoneEdit, phoneClear);
        FormUtils.bindClearButton(smsCodeEdit, smsCodeClear);
        FormUtils.bindClearButton(pwdEdit, pwdClear);
        FormUtils.bindClearButton(repwdEdit, repwdClear);
        FormUtils.bindClearButton(recommendEdit, recommendClear);


        // Checks run when the field loses focus: an empty phone gets an inline error, otherwise
        // the server is asked for the user behind that phone.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String phone = editText.getText().toString().trim();
                    if (phone.isEmpty()) {
                        editText.setError("手机号必填");
                    } else {
                        queryUserByPhone(phone);
                    }
                }
            }
        });
        // A blank recommender phone is marked as required when the field loses focus; otherwise
        // its owner's name is looked up.
        recommendEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String phone = editText.getText().toString().trim();
                    if (phone.isEmpty()) {
                        editText.setError("手机号必填");
                    } else {
                        queryRecommendName(phone);
                    }
                }
            }
        });
        recommendEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the name whenever the text is exactly 11 characters, e.g. when the 11th
                // digit is typed or queryUserByPhone fills the field; a 12th character does not
                // trigger it.
                if (s.toString().length() == 11) {
                    queryRecommendName(s.toString());
                }
            }
        });

        getSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                // A blank phone sends nothing and moves focus to the phone field instead.
                if (ValueUtils.isBlank(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    phoneEdit.requestFocus();
                } else {
                    requestSmsCode(phone);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red-tinted icon is handed to checkPhone for its error display.
                Drawable errorICO = DrawableUtils.tintDrawable(v.getContext(), R.drawable.quit, getResources().getColor(R.color.short_red));
                // Checks run in order and the first failure ends the click: phone, password
                // length, matching repeat, then SMS code and recommender phone lengths.
                if (!FormUtils.checkPhone(phoneEdit, errorICO, "")) {
                    return;
                }
                String repwd = repwdEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                if (!FormUtils.checkLength(pwdEdit, 6, "密码必须6位以上")) {
                    return;
                }
                // Both sides are trimmed, so "abc123 " and "abc123" match; the error goes on the
                // repeat field while focus moves to the first password field.
                if(!pwd.equals(repwd)){
                    repwdEdit.setError("密码不一致");
                    pwdEdit.requestFocus();
                    return;
                }
                // register() runs only when canSubmit holds and both length checks pass; a failed
                // code check skips the recommender check.
                if(FormUtils.checkLength(smsCodeEdit,6,"验证码错误") && canSubmit) {
                    if (FormUtils.checkLength(recommendEdit, 11, "请输入推荐人手机号")){
                        register();
                    }
                }
            }
        });
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
        }
    }

    private void initData() {
        setTitleText("注册");
        initTitleBar();
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // Shows the cropper's own error message, or a generic unknown-error text when it gives
        // none.
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    private void register() {
        final String smsCode = smsCodeEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        // The repeated password is sent; the click handler has already made it equal to the
        // trimmed first password.
        final String password = repwdEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        // The user name is sent trimmed, with no check of its own before sending.
        params.put("name", userNameEdit.getText().toString().trim());
        params.put("smsCode", smsCode);
        params.put("phone", phone);
        params.put("password", password);
        params.put("recommendPhone", recommendEdit.getText().toString().trim());
        showLoading("");
        HttpHelper.postWithParams("https://www.erp-server.example/h/user/register", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData rep = JSON.parseObject(result, ReturnData.class);
                // On success the phone and password go back to the caller as "account" and "pwd"
                // with RESULT_OK and the activity closes; a failed reply leaves the form open.
                if (rep.isSuccess()) {
                    ToastUtils.showShort("注册成功！");
                    Intent intent = new Intent();
                    intent.putExtra("account",phone);
                    intent.putExtra("pwd", password);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void requestSmsCode(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        LoadingUtil.show(this);
        HttpHelper.getWithParams("https://www.erp-server.example/h/user/smsCode", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rep = JSONObject.parseObject(result, ReturnData.class);
                    if (rep.isSuccess()) {
                        // The countdown runs on the get-code text for the SMS_millisInFuture
                        // resource in 1000 ms ticks; later successes restart the same timer.
                        if (smsTimer == null) {
                            smsTimer = new CodeCountDownTimer(getSmsText,"",getResources().getInteger(R.integer.SMS_millisInFuture),1000L);
                        }
                        smsTimer.start();
                        ToastUtils.showShort("短信已发出，请注意查收！");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 通过手机号查询推荐人
     */
    private void queryUserByPhone(String phone) {
        // Called when the phone field loses focus with text in it; a successful reply carries a
        // User as JSON text in its content.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        LoadingUtil.show(this);
        HttpHelper.getWithParams("https://www.erp-server.example/h/recommend/user", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rep = JSONObject.parseObject(result, ReturnData.class);
                    if (rep.isSuccess()) {
                        User user = JSONObject.parseObject(rep.getContent(), User.class);
                        recommendNameText.setText(user.getName());
                        // Setting the recommender phone fires the text watcher, so an 11-character
                        // phone triggers queryRecommendName, whose reply can replace the name just
                        // set.
                        recommendEdit.setText(user.getPhone());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 通过推荐人查询推荐人姓名
     */
    private void queryRecommendName(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        LoadingUtil.show(this);
        HttpHelper.getWithParams("https://www.erp-server.example/h/user/getName", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                recommendNameText.setText("");
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rep = JSONObject.parseObject(result, ReturnData.class);
                    // The reply content is the name itself; a failed reply or one that cannot be
                    // parsed blanks the name.
                    if (rep.isSuccess()) {
                        recommendNameText.setText(rep.getContent());
                    }else{
                        recommendNameText.setText("");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    recommendNameText.setText("");
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For picker or preview results, the first selected path becomes a file URI that is passed
        // to the cropper.
        if (resultCode== Activity.RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> selectedPhotos = null;
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            Uri sourceUri = Uri.fromFile(new File(selectedPhotos.get(0)));
            CropUtil.startCrop(this, sourceUri);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initData only sets the title bar, so it can run before initView finds the fields.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the get-code text after the activity is
        // destroyed.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

}
