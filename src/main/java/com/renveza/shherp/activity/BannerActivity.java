/*
 * Manages the banner images: loads up to 20 banners into a RecyclerView and lets the user delete
 * one, append an empty slot, or replace a slot's image. Replacing an image runs the picker, then
 * UCrop, then a multipart upload. The returned path is written to the banner, which is then either
 * updated on the server when its id is positive or posted as a new banner, after which the list is
 * reloaded. The banners list backs the adapter, and selectedPosition marks the row that the
 * pending pick, crop and upload belong to.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.BannerModel;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

public class BannerActivity extends BaseActivity {
    private RelativeLayout rootLayout;

    private BaseQuickAdapter adapter;

    /**
     * The list handed to the adapter. loadBanners clears and refills this same list rather than
     * replacing it, so the adapter keeps drawing from it.
     */
    private List<BannerModel> banners = new ArrayList<>();
    /**
     * Stays -1 until a banner image is tapped. handleCropResult and the upload callback index
     * banners with it, so it must point at a row before a crop result arrives.
     */
    private int selectedPosition = -1;

    private RecyclerView recyclerView;
    private ImageView addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_list);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_banner_list);
        addButton = (ImageView) findViewById(R.id.iv_add);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setTitleText("banner管理");
        initTitleBar();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row clicks are consumed with no action; taps are handled by the views bound in bindItem.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        adapter = new BaseQuickAdapter<BannerModel, BaseViewHolder>(R.layout.item_banner, banners) {
            @Override
            protected void convert(final BaseViewHolder baseViewHolder, BannerModel o) {
                bindItem(baseViewHolder, o);
            }

            protected void bindItem(final BaseViewHolder holder, BannerModel item) {
                x.image().bind((ImageView)holder.getView(R.id.iv_banner), FormUtils.withServerUrl(item.getImg()), HttpHelper.scaledImageOptionsNoPlaceholder(ImageView.ScaleType.FIT_CENTER));
                holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server delete is sent and the row is removed right away, without
                        // waiting for the reply. The list has not changed between the two
                        // getAdapterPosition reads, so both return the same row.
                        deleteBanner(mData.get(holder.getAdapterPosition()).getId());
                        mData.remove(holder.getAdapterPosition());
                        adapter.notifyDataSetChanged();
                    }
                });
                holder.getView(R.id.iv_banner).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the row whose image is being replaced before the picker opens.
                        selectedPosition = holder.getAdapterPosition();
                        openPhotoPicker();
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a blank slot. Unless BannerModel gives it a positive id, an image picked
                // for this slot is posted through addBanner instead of updateBanner.
                banners.add(new BannerModel("", ""));
                adapter.notifyDataSetChanged();
            }
        });

        initData();
    }

    private void initData() {
        loadBanners();
    }

    /**
     * Sends a DELETE with the id in the URL and an empty parameter map. Only a success toast
     * follows, because the row has already been removed locally.
     */
    private void deleteBanner(int bannerId) {
        Map<String, List<Object>> params = new HashMap<>();
        HttpHelper.deleteWithParams(String.format("https://www.erp-service.example/h/content/banner/%s", bannerId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (JSONObject.parseObject(json, ReturnData.class).isSuccess()) {
                    ToastUtils.showShort("删除成功！");
                }
            }
        });
    }

    /**
     * Shows the cropped local file in the selected row at once and then uploads it. The upload
     * callback later replaces the local path with the server path.
     */
    private void handleCropResult(int resCode, Intent result) {
        if (resCode == RESULT_OK) {
            final Uri resultUri = UCrop.getOutput(result);
            if (resultUri != null) {
                banners.get(selectedPosition).setImg(resultUri.getPath());
                adapter.notifyDataSetChanged();
                uploadBannerImage(new File(resultUri.getPath()));
            }
        } else if (resCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * Posts the file as the multipart field headPhoto. On success, the first returned path is
     * stored on the selected banner. A failure flag shows the server's message, and a parse
     * exception shows its own message.
     */
    private void uploadBannerImage(File file) {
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
                            BannerModel banner = banners.get(selectedPosition);
                            banner.setImg(imgs.get(0));
                            // Rows loaded from the server carry their ids and are updated in
                            // place. A row created by the add button goes to addBanner.
                            if (banner.getId() > 0) {
                                updateBanner(imgs.get(0), banner.getId());
                            } else {
                                addBanner(imgs.get(0));
                            }
                        }
                    } else {
                        ToastUtils.showShort(data.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * PUTs the new image path with the banner id. On success it only redraws, because the model
     * was already given the path.
     */
    private void updateBanner(String img, int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("img", img);
        params.put("id", id);

        HttpHelper.putWithParams("https://www.erp-service.example/h/content/banner", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (JSONObject.parseObject(s, ReturnData.class).isSuccess()) {
                    ToastUtils.showShort("修改成功！");
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Requests size 20 and replaces banners entirely, so rows added locally but never saved are
     * dropped.
     */
    private void loadBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("size", "20");
        HttpHelper.getWithQuery("https://www.erp-service.example/h/content/banner", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ReturnData data = JSONObject.parseObject(s, ReturnData.class);
                if (data.isSuccess()) {
                    List<BannerModel> newBanners = JSONObject.parseArray(data.getContent(), BannerModel.class);
                    banners.clear();
                    banners.addAll(newBanners);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens a single-photo picker without an explicit request code. onActivityResult accepts
     * either PhotoPicker.REQUEST_CODE or PhotoPreview.REQUEST_CODE as its result.
     */
    private void openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    private void addBanner(String img) {
        Map<String, Object> params = new HashMap<>();
        params.put("img", img);
        showLoading("");
        HttpHelper.postWithParams("https://www.erp-service.example/h/content/banner", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (JSONObject.parseObject(json, ReturnData.class).isSuccess()) {
                    ToastUtils.showShort("添加成功！");
                    // Reloads so the new banner comes back with its server id. A second image
                    // change on that row then updates it instead of adding another banner.
                    loadBanners();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        List<String> photos;
        // A picker or preview result with a selected photo goes to UCrop. The crop result returns
        // with UCrop.REQUEST_CROP and is passed on with its result code, so handleCropResult
        // handles both success and crop error.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            photos = null;
            if (result != null) {
                photos = result.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size() > 0){
                CropUtil.startCrop(this,Uri.fromFile(new File(photos.get(0))));
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(resultCode, result);
        }
    }

}
