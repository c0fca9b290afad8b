/*
 * Shows one credential image for a warrant and, based on intent flags and a server role check,
 * lets the user view it, replace it, submit it or submit an audit. onCreate reads the extras and
 * then starts two independent requests: loadCertImage fills certPath and the image, and
 * loadCertState reads auditState and wires the image and button click handlers. Replacing a
 * picture runs image tap, then picker (request code 1), then onActivityResult, then crop, then
 * handleCropResult, then a multipart upload whose returned path becomes certPath. The submit
 * handlers read certPath, and on success they return RESULT_OK and finish.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

public class DocumentsManagementActivity extends BaseActivity {

    private Button submitButton;
    private ImageView certImage;
    private TextView titleText;
    private String placeholder = "";
    private String warrantId;
    /**
     * When true the screen is in view mode: the title and button text say so, and every auditState
     * branch below switches the image to preview only.
     */
    private Boolean state;
    private Boolean isBuy;
    /**
     * Holds the prefixed server URL from loadCertImage, or null right after a new crop, or the
     * first path returned by uploadCertFile; preview, uploadCert and submitAudit all read it.
     */
    private String certPath;
    /**
     * Parsed from the role response content; only the values 1, 2 and 3 wire a button listener, so
     * any other value leaves the button with the text set in onCreate and no action.
     */
    private int auditState;
    private String operationId;
    /**
     * Defaults to true when the extra is absent and is only consulted in the auditState 1 branch.
     */
    private boolean canAudit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documents_management);

        initTitleBar();

        Intent myintent = getIntent();
        // String.valueOf turns a missing extra into the four-letter string "null", so warrantId
        // itself is never null.
        warrantId = String.valueOf(myintent.getStringExtra("id"));
        state = myintent.getBooleanExtra("state", false);
        isBuy = myintent.getBooleanExtra("isBuy", false);
        canAudit = myintent.getBooleanExtra("canAudit", true);
        operationId = myintent.getStringExtra("operationId");

        submitButton = (Button) findViewById(R.id.btn_submit);
        certImage = (ImageView) findViewById(R.id.img_up);
        titleText = (TextView) findViewById(R.id.tx_title);

        // These texts are provisional; loadCertState overwrites the button text once the role
        // request answers.
        setTitleText(state ? "查看凭证" : "上传凭证");
        titleText.setText(state ? "" : "拍摄/上传您的凭证照片");
        submitButton.setText(state ? "已认证" : "点击认证");
        // Both requests are sent without waiting on each other, so their callbacks may arrive in
        // either order.
        loadCertImage();
        loadCertState();
    }
    /**
     * Posts with no parameters; the reply content is a number that decides the image mode and what
     * the submit button does.
     */
    private void loadCertState(){//加载未审核还是已经审核

        String url = "https://erp.example/h/user/commission/credential/boolRole";
        Map<String, Object> params = new HashMap<>();
        HttpHelper.postWithParams(url,params, new JsonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        // Non-numeric content makes parseInt throw; the catch below turns that
                        // into a toast and wires nothing.
                        auditState = Integer.parseInt(rd.getContent());

                        // In this branch the image only previews, and in edit mode the button
                        // sends an audit, gated on canAudit.
                        if(auditState==1) {

                            setImageClickAction(false);

                            if (!state) {
                                submitButton.setText("认证");
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (canAudit){
                                            submitAudit();
                                        } else {
                                            ToastUtils.showShort("还有流程没有完成");
                                        }
                                    }
                                });
                            } else {
                                submitButton.setText("已认证，无法操作");
                            }

                        } else if(auditState==2) {

                            if (!state) {

                                setImageClickAction(true);

                                submitButton.setText("提交认证");
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        uploadCert(certPath);
                                    }
                                });
                            } else {
                                setImageClickAction(false);
                                submitButton.setText("已认证，无法操作");
                            }

                        } else if(auditState==3){

                            if (state ){
                                setImageClickAction(false);
                                submitButton.setText("已认证，无法操作");
                            } else {
                                // 仅操作人本人可以提交
                                if (Integer.parseInt(operationId) == LoginSession.getUserId()) {

                                    setImageClickAction(true);

                                    submitButton.setText("提交认证");
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            uploadCert(certPath);
                                        }
                                    });
                                }else {
                                    setImageClickAction(false);
                                    submitButton.setText("无法提交");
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
     * UCrop may return no error object, in which case a generic message is shown.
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
     * Clearing certPath before the upload means a tap on submit during the upload hits
     * uploadCert's empty check instead of sending the previous path.
     */
    private void handleCropResult(Intent result, int pos) {

        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            certPath = null;
            String localPath = resultUri.getPath();
            // The cropped local file is shown at once, before the server has accepted it.
            x.image().bind(certImage, localPath, HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));

            uploadCertFile(new File(localPath));
        }
    }

    /**
     * Sends the file under the multipart field "headPhoto"; the loading dialog opened here is
     * closed in onFinished.
     */
    private void uploadCertFile(File file){
        showLoading("请稍后...");
        String url = "https://erp.example/h/user/file";
        Map<String, Object> params = new HashMap<>();
        params.put("headPhoto", file);
        HttpHelper.postMultipart(url,params, new JsonCallback<String>(){

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        // Content is parsed as a JSON array of strings and only the first entry is
                        // kept; a null or empty list leaves certPath null.
                        List<String> paths = JSONObject.parseArray(rd.getContent(), String.class);
                        if(paths!=null && paths.size()>0) {
                            certPath = paths.get(0);
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Each call replaces the image's click listener. True opens a two-item dialog in which only
     * the first item starts a single-photo picker with request code 1, which onActivityResult
     * matches. False previews certPath without a delete button and does nothing while certPath is
     * null.
     */
    private void setImageClickAction(boolean toUpload){
        if (toUpload) {
            certImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DocumentsManagementActivity.this);
                    String[] stringItems = {"选择照片", "取消"};
                    builder.setTitle("请选择需要上传的凭证")
                            .setItems(stringItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        PhotoPicker.builder()
                                                .setPhotoCount(1)
                                                .setShowCamera(true)
                                                .setPreviewEnabled(true)
                                                .start(DocumentsManagementActivity.this, 1);
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
        } else {
            certImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 预览已有的凭证图片
                    if (certPath!=null){
                        ArrayList<String> certPaths = new ArrayList<>();
                        certPaths.add(certPath);


                        PhotoPreview.builder()
                                .setShowDeleteButton(false)
                                .setPhotos(certPaths)
                                .start(DocumentsManagementActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Refuses to send while certPath is null or empty, though certPath itself is not part of the
     * request; only warrantId and a fixed cert value are posted. Success returns RESULT_OK and
     * finishes; any other reply only shows a toast.
     */
    private void submitAudit(){

        if (certPath == null || certPath.equals("")){//如果没有上传凭证
            ToastUtils.showShort("还未上传凭证，无法认证");
            return;
        }

        String url = "https://erp.example/h/user/commission/credential/cert";
        Map<String, Object> params = new HashMap<>();
        params.put("warrantId",warrantId);
        params.put("cert","未审核");
        HttpHelper.postWithParams(url,params, new JsonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        ToastUtils.showShort("审核成功");
                        Intent intent = new Intent();
                        //setResult为成功返回的状态值
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else {
                        ToastUtils.showShort("审核失败");
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }
    /**
     * Content is a comma-separated list of paths. Null content becomes "", which split turns into
     * one empty element, so certPath ends up null. Because split always returns at least one
     * element and maxCount is 1, index 0 is always present. For example, "a.jpg,b.jpg" gives
     * certPath = FormUtils.withHttpPrefix("a.jpg"), and "b.jpg" is ignored.
     */
    private void loadCertImage() {
        //证书显示
        String url = "https://erp.example/h/user/commission/credential/query";
        Map<String, String> params = new HashMap<>();
        params.put("warrantId",warrantId);
        params.put("cert","未审核");
        HttpHelper.getWithQuery(url,params, new JsonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        String[] certPaths =(rd.getContent()==null?"":rd.getContent()).split(",");
                        final int maxCount = 1;
                        for (int i = 0; i < maxCount; i++) {
                            certPath = certPaths[i].isEmpty() ? null : FormUtils.withHttpPrefix(certPaths[i]);
                            x.image().bind(certImage, certPath, HttpHelper.scaledImageOptions(ImageView.ScaleType.FIT_CENTER));
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * The parameter shadows the field, and callers pass the field in. A non-success reply leaves
     * the screen open without a message.
     */
    private void uploadCert(String certPath){
        if (certPath == null || certPath.equals("")){//如果没有上传凭证
            ToastUtils.showShort("请选择图片");
            return;
        }

        String url = "https://erp.example/h/user/commission/credential/upload";
        Map<String, Object> params = new HashMap<>();
        params.put("warrantId",warrantId);
        params.put("pic",certPath);

        HttpHelper.postWithParams(url,params, new JsonCallback<String>(){
            @Override
            public void onFinished() {
                super.onFinished();
            }
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        Intent intent = new Intent();
                        //setResult为成功返回的状态值
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });

    }

    /**
     * Picker results with request code 1 or 2 go to cropping, and crop results go to the result or
     * error handler. Every other combination, such as a cancelled picker, is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        // 回调
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("requestCode",requestCode+"");
        Log.d("REQUEST_CODE","233");
        if ((resultCode == RESULT_OK && requestCode == 1) || (resultCode == RESULT_OK && requestCode == 2)) {// 选择证件
            List<String> selecteds = null;
            if(data != null){
                selecteds = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if(selecteds.size()>0) {
                // Only the first selected photo is cropped; CropUtil.startCrop leads back here
                // with UCrop.REQUEST_CROP.
                CropUtil.startCrop(this, Uri.fromFile(new File(selecteds.get(0))));
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {// 裁剪证件
            handleCropResult(data, 0);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }
}
