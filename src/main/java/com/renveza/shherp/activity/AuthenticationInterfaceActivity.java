/*
 * Shows and edits a user's identity-card details: name, ID number, and front and back card photos,
 * all taken from the User passed in the starting intent under "user". A certified user gets
 * disabled fields and no listeners. Otherwise, tapping a photo opens a one-photo picker,
 * onActivityResult sends the chosen photo to UCrop, and the cropped file is shown and uploaded,
 * after which the server's returned path replaces the local one. The submit button checks all four
 * values, PUTs them to the user endpoint and finishes with RESULT_OK on success. photoRequestCode
 * carries the side being edited from the picker result through the crop result to the upload
 * callback.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.xutils.x;

public class AuthenticationInterfaceActivity extends BaseActivity{
    /**
     * Request codes for the two pickers. They are also stored in photoRequestCode so that a later
     * crop and upload know which side they belong to.
     */
    private static final int TAKE_PICTURE_FOR_FRONT = 1;
    private static final int TAKE_PICTURE_FOR_BACK = 2;

    private EditText idNumEdit,nameEdit;
    private ImageView frontImageView,backImageView;
    /**
     * frontImageUrl and backImageUrl first hold the stored server path loaded from the user. After
     * a crop they hold a local file path until the upload reply replaces it with the returned
     * server path. A null or empty value blocks submission.
     */
    private String name,idNum,frontImageUrl,backImageUrl;
    private Button submitButton;

    private User user;
    /**
     * Records the side chosen at the last successful picker result. The crop handler and the
     * upload callback read it, because the crop result comes back with UCrop's own request code
     * rather than the side's.
     */
    private int photoRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_interface);
        //获取从上一个Activity中传来的数据
        user = getIntent().getParcelableExtra("user");
        initTitleBar();
        setTitleText("身份证信息界面");

        nameEdit = (EditText) findViewById(R.id.et_nam);
        idNumEdit = (EditText) findViewById(R.id.et_num);
        frontImageView = (ImageView) findViewById(R.id.iv_positive);
        backImageView = (ImageView) findViewById(R.id.iv_reversee);
        submitButton = (Button) findViewById(R.id.btn_sure);

        initViews();

        //当用户已认证时
        if (user.isCert()){
            // Clearing the listeners makes a certified user's screen read-only: the fields are
            // disabled, the photos cannot be replaced and the button only shows the status text.
            nameEdit.setEnabled(false);
            idNumEdit.setEnabled(false);
            frontImageView.setOnClickListener(null);
            backImageView.setOnClickListener(null);
            submitButton.setOnClickListener(null);
            submitButton.setText("已认证，无法进行修改");
        }else {
            // Only an uncertified user gets the picker and submit listeners.
            setListeners();
        }
        //填充内容
        nameEdit.setText(user.getName());
        idNumEdit.setText(user.getIdNum());

        name = user.getName();
        idNum = user.getIdNum();

        if (user != null){
            // The placeholder drawables are set first, so a side with no stored photo still shows
            // its default picture.
            frontImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.zhengmianzhao));
            backImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fanmianzhao));

            // A side is loaded only when its stored path is non-null and is either non-empty or
            // belongs to a certified user. Because of the second test, an empty path is still
            // bound when the user is certified.
            if (user.getIdCard() != null && ((!"".equals(user.getIdCard())) || user.isCert())){
                frontImageUrl = user.getIdCard() == null ? "" : user.getIdCard();
                // A value containing "http" is used as it is. A bare path such as "a.jpg" is
                // appended to the server base URL, and the result is passed through
                // HttpHelper.address before binding.
                x.image().bind(frontImageView, (frontImageUrl.contains("http")) ? frontImageUrl : HttpHelper.address("https://www.erp-service.example/h/" + frontImageUrl), HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            }

            if (user.getIdFcard() != null && ((!"".equals(user.getIdFcard()) || user.isCert()))){
                backImageUrl = user.getIdFcard() == null ? "" : user.getIdFcard();
                x.image().bind(backImageView, (backImageUrl.contains("http")) ? backImageUrl : HttpHelper.address("https://www.erp-service.example/h/" + backImageUrl), HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            }
        }
    }

    private void initViews(){
    }

    /**
     * Installs the front, back and submit listeners. It is called only for uncertified users, so a
     * certified screen never reaches the picker or the PUT.
     */
    private void setListeners() {
        //身份证正面照片选择监听器
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationInterfaceActivity.this);
                String[] items = {"选择照片","取消"};
                builder.setTitle("请选择身份证正面照")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is 选择照片 and starts a single-photo picker whose result
                                // returns to onActivityResult with TAKE_PICTURE_FOR_FRONT.
                                // Choosing 取消 only dismisses the dialog.
                                if (which == 0){
                                    // 启动相册
                                    PhotoPicker.builder()
                                            .setPhotoCount(1)
                                            .setShowCamera(true)
                                            .setPreviewEnabled(true)
                                            .start(AuthenticationInterfaceActivity.this, TAKE_PICTURE_FOR_FRONT);
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        //身份证反面照片点击监听器
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationInterfaceActivity.this);
                String[] items = {"选择照片","取消"};
                builder.setTitle("请选择身份证反面照")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same flow as the front photo, except that the result returns
                                // with TAKE_PICTURE_FOR_BACK.
                                if (which == 0){
                                    // 启动相册
                                    PhotoPicker.builder()
                                            .setPhotoCount(1)
                                            .setShowCamera(true)
                                            .setPreviewEnabled(true)
                                            .start(AuthenticationInterfaceActivity.this, TAKE_PICTURE_FOR_BACK);
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        //确认提交点击事件监听器
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and ID number are re-read from the edit boxes at submit time, so the values
                // seeded in onCreate only act as the initial text.
                name = nameEdit.getText().toString();
                idNum = idNumEdit.getText().toString();

                //添加验证
                if (name == null || "".equals(name)){
                    ToastUtils.showShort("请输入姓名");
                    return;
                }
                if (idNum == null || "".equals(idNum)){
                    ToastUtils.showShort("请输入身份证号");
                    return;
                }
                // A photo URL is null when the side was never loaded or its last upload reported
                // failure. Either way, submission stops here until that side has a path.
                if (frontImageUrl == null || "".equals(frontImageUrl)){
                    ToastUtils.showShort("请拍摄身份证正面照");
                    return;
                }

                if (backImageUrl == null || "".equals(backImageUrl)){
                    ToastUtils.showShort("请拍摄身份证反面照");
                    return;
                }

                // idCard and idFcard carry whatever the two URL fields hold at this moment: a
                // stored server path, a path returned by an upload, or a local crop path if that
                // upload's callback has not yet run.
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("name",name);
                params.put("idNum",idNum);
                params.put("idCard",frontImageUrl);
                params.put("idFcard",backImageUrl);

                HttpHelper.putWithParams("https://www.erp-service.example/h/user", params, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            ReturnData data = JSONObject.parseObject(s, ReturnData.class);
                            // Only a success flag sets RESULT_OK and closes the screen. A failed
                            // ReturnData leaves the form open without a message, and a parse
                            // exception shows its message as a toast.
                            if(data.isSuccess()) {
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
        });
    }

    /**
     * Shows UCrop's error message, or a generic message when UCrop supplied no error.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * requestCode here is photoRequestCode, not the crop request code, and it picks which side to
     * update. The local crop path is shown at once and uploaded, and the upload callback later
     * swaps in the server path. A null output URI changes nothing.
     */
    private void handleCropResult(Intent result,int requestCode) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            if (requestCode == TAKE_PICTURE_FOR_FRONT){
                frontImageUrl = resultUri.getPath();
                x.image().bind(frontImageView,frontImageUrl,HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
                uploadHeadPhoto(new File(frontImageUrl));
            }else if (requestCode == TAKE_PICTURE_FOR_BACK){
                backImageUrl = resultUri.getPath();
                x.image().bind(backImageView,backImageUrl,HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
                uploadHeadPhoto(new File(backImageUrl));
            }
        }
    }

    /**
     * Sends the file as the multipart field headPhoto and shows a loading dialog that onFinished
     * hides. On success, the first path in the returned content array becomes the URL of the side
     * named by photoRequestCode, while an empty array keeps the local path. A failure flag sets
     * that side to null, so submit asks for the photo again. Parse errors appear as a toast.
     */
    private void uploadHeadPhoto(File file) {
        showLoading("请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("headPhoto", file);
        HttpHelper.postMultipart("https://www.erp-service.example/h/user/file", params, new JsonCallback<String>() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData data = JSONObject.parseObject(s, ReturnData.class);
                    if (data.isSuccess()) {
                        List<String> imgs = JSONObject.parseArray(data.getContent(), String.class);
                        if (imgs != null && imgs.size() > 0) {
                            if (photoRequestCode == TAKE_PICTURE_FOR_FRONT){
                                frontImageUrl = imgs.get(0);
                            }else if (photoRequestCode == TAKE_PICTURE_FOR_BACK){
                                backImageUrl = imgs.get(0);
                            }
                        }
                    } else {
                        if (photoRequestCode == TAKE_PICTURE_FOR_FRONT){
                            frontImageUrl = null;
                        }else if (photoRequestCode == TAKE_PICTURE_FOR_BACK){
                            backImageUrl = null;
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        //对于调用第三方组件返回的数据处理
        Log.d("requestCode",""+requestCode);

        List<String> photos = null;
        //当获取相片成功时启动UCrop剪切相片
        Log.d("REQUEST_CODE","233");
        // Because && binds tighter than ||, this branch means a successful picker result for
        // either side. The first selected path goes to UCrop, and photoRequestCode is recorded
        // even when no photo came back.
        if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE_FOR_FRONT || resultCode == RESULT_OK && requestCode == TAKE_PICTURE_FOR_BACK){
            if (result != null) {
                photos = result.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size() > 0){
                CropUtil.startCrop(this,Uri.fromFile(new File(photos.get(0))));
            }
            photoRequestCode = requestCode;
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Log.d("index",String.valueOf(photoRequestCode));
            handleCropResult(result,photoRequestCode);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }
}
