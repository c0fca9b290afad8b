/*
 * Replaces either the profile picture or the ID card front photo, chosen by the intent's type
 * extra (0 or 1), in pick, crop, upload and save steps. loadImage reads user and editType and
 * shows the current server image. The pick menu item opens a single-photo picker, its result goes
 * to the cropper, and a successful crop sets imagePath to the local cropped file. The save item
 * uploads that file, then saveProfile writes the returned server path into the matching user field
 * with a PUT, sets RESULT_OK and closes the screen.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

public class PersonInfoEditImageActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private ImageView imageView;
    /**
     * Holds the stored server path while the existing image is shown, and a local file path after
     * a crop. The save check relies on this difference to tell whether a new image was chosen.
     */
    private String imagePath;
    private User user;
    /**
     * 0 edits the profile picture and 1 the ID card photo. Any other value binds no image and
     * leaves imagePath null, so save does nothing.
     */
    private int editType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_edit_image);
        initTitleBar();
        // 继续初始化UI
        rootLayout = findViewById(R.id.activity_person_info_edit_image);
        imageView = findViewById(R.id.iv_url);
        // 加载图像
        loadImage();
    }

    /**
     * 加载图像用于编辑
     */
    private void loadImage() {
        user = getIntent().getParcelableExtra("user");
        editType = getIntent().getIntExtra("type", 0);
        if (editType == 0) {
            setTitleText("个人头像");
            if (user != null) {
                imagePath = user.getProfile() == null ? "" : user.getProfile();
                // A path that already contains http is bound as-is. Any other path gets the
                // backend base prepended and is passed through HttpHelper.address, so a stored
                // relative path becomes a full address while a full URL is bound unchanged.
                x.image().bind(imageView, imagePath.contains("http") ? imagePath : HttpHelper.address("https://www.app-backend.example/h/" + imagePath)
                        , HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            } else {
                // Without a user, an empty source is bound and imagePath stays null, which also
                // keeps save from running.
                x.image().bind(imageView, ""
                        , HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            }
        } else if (editType == 1) {
            setTitleText("身份证正面照");
            if (user != null) {
                imagePath = user.getIdCard() == null ? "" : user.getIdCard();
                x.image().bind(imageView, imagePath.contains("http") ? imagePath : HttpHelper.address("https://www.app-backend.example/h/" + imagePath)
                        , HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            } else {
                x.image().bind(imageView, ""
                        , HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.person_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_pick:
                // Only one photo may be picked, with camera capture and preview allowed. The
                // result comes back in onActivityResult under the picker's or the preview's
                // request code.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setPreviewEnabled(true)
                        .start(this);
                break;
            case R.id.action_save:
                // Uploads only when the path is non-empty and differs from the stored field for
                // the current type. Right after loading, imagePath equals the stored path, so save
                // does nothing until a crop replaces it. A null stored value loads as an empty
                // path, which is also rejected.
                if (imagePath != null && user != null && !imagePath.isEmpty() && !imagePath.equals(editType == 1 ? user.getIdCard() : user.getProfile()))
                    uploadImage(new File(imagePath));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and preview results carry the selected paths. Only the first path is sent to the
        // cropper, whose own result comes back here as UCrop.REQUEST_CROP.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size() > 0) {
                CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * @param result 处理裁剪结果
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The cropped file's path replaces imagePath and now differs from the stored value, so
            // the save item will upload it.
            imagePath = resultUri.getPath();
            x.image().bind(imageView, resultUri.getPath()
                    , HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
        }
    }

    /**
     * @param result 处理裁剪错误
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
     * 上传图像
     *
     * @param headPhoto 图像文件
     */
    private void uploadImage(File headPhoto) {
        showLoading("请稍后...");
        Map<String, Object> params = new HashMap<>();
        // The file goes under the headPhoto key for both edit types.
        params.put("headPhoto", headPhoto);
        HttpHelper.postMultipart("https://www.app-backend.example/h/user/file", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                // Hides the indicator shown before the upload started.
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The content is read as a list of uploaded paths and only the first is
                        // saved. An empty or null list ends the flow with no save and no message.
                        List<String> uploadPaths = JSONObject.parseArray(returnData.getContent(), String.class);
                        if (uploadPaths != null && uploadPaths.size() > 0) {
                            saveProfile(uploadPaths.get(0));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 保存图像
     */
    private void saveProfile(String path) {
        Map<String, Object> params = new HashMap<>();
        // Name, phone, signature and wechat are resent from the passed user, so they are submitted
        // unchanged beside the new image path.
        params.put("name", user.getName());
        params.put("phone", user.getPhone());
        if (editType == 0) {
            // An empty returned path leaves the image key out of the request rather than sending
            // an empty value.
            if (!"".equals(path))
                params.put("profile", path);
        } else if (editType == 1) {
            if (!"".equals(path))
                params.put("idCard", path);
        }
        params.put("signature", user.getSignature());
        params.put("wechat", user.getWechat());
        HttpHelper.putWithParams("https://www.app-backend.example/h/user", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("修改成功！");
                        // RESULT_OK makes the profile screen reload. A failed response keeps this
                        // screen open with no message.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
