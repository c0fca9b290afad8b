/*
 * Shows the deal photos of one commission record in a three-column grid and lets the user add,
 * preview and submit them, with the submit button's action decided by a role the server returns.
 * onCreate reads the record id, verified flag and handler id from the intent, then starts
 * refreshSubmitButton and queryDealPicture, which fill shared state asynchronously; the latter
 * appends server URLs into selectedPhotos, the list the adapter displays. The picker and preview
 * write back through onActivityResult, which replaces selectedPhotos. Submitting runs
 * uploadPhotos, which uploads only local files, merges the returned URLs with the remote ones
 * already listed and passes the comma-joined string to uploadCredential. authenticate is the other
 * action, offered to role 1.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.RecyclerItemClickListener;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.PhotoAddAdapter;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/*
 * 图片处理
 *
*/

public class ProcessPictureDealActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Button submitButton;
    private PhotoAddAdapter photoAdapter;
    /**
     * Holds the last comma-joined URL string built by uploadPhotos; it is assigned just before
     * uploadCredential is called with the same value.
     */
    private String photoUrls = "";
    private String warrantId; // 委托单单号
    /**
     * Read once in onCreate with false as the default; refreshSubmitButton unboxes it, and when it
     * is true no role gets a click listener on the button.
     */
    private Boolean state; // 复印件审核状态
    private Boolean isBuy; // 是否出售
    private String operationId; // 经办人Id
    /**
     * Role code from the server: 1 may authenticate, 2 may submit, 3 may submit only when
     * operationId matches the logged-in user, and any other value leaves the button as onCreate
     * set it.
     */
    private int authRole; // 当前操作人角色
    /**
     * One list shared by PhotoAddAdapter, the picker and the preview; it mixes server URLs and
     * local file paths, which uploadPhotos tells apart by the "http" prefix.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    /**
     * Appends each item and puts the separator after all but the last; a null or empty separator
     * falls back to a comma. For [a, b, c] and "," the loop yields "a,b,c"; an empty list yields
     * an empty string.
     */
    private String join(List<String> distList, String split) {
        if (split == null || "".equals(split)) {
            split = ",";
        }
        String strTemp = "";
        for (int i = 0; i < distList.size(); i++) {
            if (i == distList.size() - 1) {
                strTemp += distList.get(i);
            } else {
                strTemp += distList.get(i) + split;
            }
        }
        return strTemp;
    }

    /**
     * Fetches the record's existing photos as one comma-separated string and appends each
     * non-empty piece to selectedPhotos without clearing it, so they sit alongside anything
     * already in the grid.
     */
    private void queryDealPicture() {
        Map<String, String> map = new HashMap<>();
        map.put("warrantId", warrantId);
        map.put("cert", "未审核");
        HttpHelper.getWithQuery("https://www.erp.example/h/user/commission/credential/query", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if(data.isSuccess()){
                        // Null content becomes an empty string; splitting "" yields one empty
                        // piece, which the check below drops, as it does the gap in an input like
                        // "a,,b".
                        String urls = data.getContent() == null ? "" : data.getContent();
                        String[] urlArr = urls.split(",");
                        for (int i = 0; i < urlArr.length; i++) {
                            if(!"".equals(urlArr[i])){
                                selectedPhotos.add(FormUtils.withHttpPrefix(urlArr[i]));
                            }
                        }
                        photoAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    // A malformed response lands here and is only shown as a toast; entries
                    // appended before the failure stay in selectedPhotos.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends each entry of photos that does not start with "http" as a File in the dealPhoto part,
     * treating it as a local path; entries that already start with "http" are not uploaded and are
     * added back from selectedPhotos once the server answers.
     */
    private void uploadPhotos(final List<String> photos) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            if (!photos.get(i).startsWith("http")) {
                files.add(new File(photos.get(i)));
            }
        }
        // The loading indicator stays up until onFinished hides it, whatever the outcome.
        showLoading("请稍后...");
        Map<String, Object> map = new HashMap<>();
        map.put("dealPhoto", files);

        HttpHelper.postMultipart("https://www.erp.example/h/user/file", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if(data.isSuccess()){
                        // The content is parsed as a JSON array of the new file URLs; a null
                        // result is replaced by an empty list so the remote entries can still be
                        // appended.
                        List<String> urls = JSONObject.parseArray(data.getContent(), String.class);
                        if (urls == null) {
                            urls = new ArrayList<>();
                        }
                        for (int i=0; i<selectedPhotos.size(); i++) {
                            String string = selectedPhotos.get(i);
                            if(string.startsWith("http")){
                                urls.add(string);
                            }
                        }
                        // When the combined list is empty nothing is submitted and the screen
                        // stays open with no message.
                        if (urls != null && urls.size() > 0) {
                            photoUrls = join(urls, ",");
                            uploadCredential(photoUrls);
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                ProcessPictureDealActivity.this.hideLoading();
            }
        });
    }

    /**
     * Posts the record id with the cert value to the review endpoint; on success it toasts and
     * closes the screen, and on a failed result it toasts and stays open.
     */
    private void authenticate() {

        Map<String, Object> map = new HashMap<>();
        map.put("warrantId", warrantId);
        map.put("cert", "未审核");
        HttpHelper.postWithParams("https://www.erp.example/h/user/commission/credential/cert", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if(data.isSuccess()){
                        ToastUtils.showShort("审核成功");
                        finish();
                    }else{
                        ToastUtils.showShort("审核失败");
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server for the current user's role with an empty form, then uses that role and the
     * verified flag to set the button's label and, where allowed, its click action.
     */
    private void refreshSubmitButton(){
        Map<String, Object> map = new HashMap<>();
        HttpHelper.postWithParams("https://www.erp.example/h/user/commission/credential/boolRole", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if(data.isSuccess()){
                        // Non-numeric content throws here and goes to the catch, leaving the
                        // button as onCreate set it.
                        authRole = Integer.parseInt(data.getContent());
                        if (authRole == 1) {        //拥有权限
                            if(!state){
                                submitButton.setText("认证");
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        authenticate();
                                    }
                                });
                            }else{
                                submitButton.setText("已认证，无法操作");
                            }
                        }else {
                            if (authRole == 2) {
                                if(!state){
                                    submitButton.setText("提交认证");
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            uploadPhotos(selectedPhotos);
                                        }
                                    });
                                }else{
                                    submitButton.setText("已认证，无法操作");
                                }
                            } else if(authRole == 3){
                                if(state){
                                    submitButton.setText("已认证，无法操作");
                                }else{
                                    // Role 3 may submit only its own record: operationId from the
                                    // intent is compared with the logged-in user id, and a missing
                                    // or non-numeric operationId throws into the catch below.
                                    if (Integer.parseInt(operationId) == LoginSession.getUserId()) {      //本操作人
                                        submitButton.setText("提交认证");
                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                uploadPhotos(selectedPhotos);
                                            }
                                        });
                                    } else {
                                        submitButton.setText("无法提交");
                                    }
                                }

                            }
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the record id and the comma-joined photo URLs; success closes the screen, while any
     * other result shows a toast and keeps the photos for another try.
     */
    private void uploadCredential(final String photoUrls) {
        Map<String, Object> map = new HashMap<>();
        map.put("warrantId", warrantId);
        map.put("pic", photoUrls);
        HttpHelper.postWithParams("https://www.erp.example/h/user/commission/credential/upload", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    if (JSONObject.parseObject(result, ReturnData.class).isSuccess()) {
                        ProcessPictureDealActivity.this.finish();
                    } else {
                        ToastUtils.showShort("提交失败");
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or preview leaves the list untouched.
        if (resultCode != RESULT_OK) return;
        List<String> photos = null;
        if (data != null) {
            photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
        }
        // The picker and the preview both start with request code 9, and requestCode is not
        // checked, so any OK result replaces the whole list; an OK result with no extra empties
        // it.
        selectedPhotos.clear();
        if (photos != null) {
            selectedPhotos.addAll(photos);
        }
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_picture_deal);
        initTitleBar();

        setTitleText("图片管理");

        Intent intent = getIntent();
        // String.valueOf turns a missing id into the text "null" rather than null.
        warrantId = String.valueOf(intent.getStringExtra("id"));
        state = intent.getBooleanExtra("state", false);
        isBuy = intent.getBooleanExtra("isBuy", false);
        operationId = intent.getStringExtra("operationId");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Placeholder label until the reply to refreshSubmitButton replaces it; until then the
        // button has no click action.
        submitButton.setText((state ? "已认证" : "点击认证"));

        refreshSubmitButton();
        queryDealPicture();

        // The adapter wraps selectedPhotos itself, so every later change to that list only needs
        // notifyDataSetChanged.
        photoAdapter = new PhotoAddAdapter(this, selectedPhotos);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ProcessPictureDealActivity.this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 is treated as the add slot and opens the picker, which allows up to
                // 9 photos and pre-selects the current list; any other cell opens the preview at
                // the tapped position.
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(ProcessPictureDealActivity.this, 9);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(ProcessPictureDealActivity.this, 9);
                }
            }

        }));
    }
}
