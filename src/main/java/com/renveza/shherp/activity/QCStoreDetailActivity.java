/*
 * Shows the details of one outlet. The outlet id from the launching intent drives a single HTTP
 * fetch, and its success callback fills the text views, wires the call and address icons and feeds
 * image URLs to the banner. The fields outlet and imageUrls are shared state: they are filled only
 * in that callback and read later by the banner tap, the call icon and the route dialog. The route
 * dialog is built on first use and reused after that. Each of its three entries checks that the
 * matching navigation app is installed before launching it with the outlet's coordinates and
 * address.
 */
package com.renveza.shherp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.loader.GlideImageLoader;
import com.renveza.shherp.model.Outlet;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.CoordConverter;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.PhoneUtils;
import com.renveza.shherp.util.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPreview;

public class QCStoreDetailActivity extends BaseActivity {

    /**
     * Read from the "outletId" intent extra in initBanner, with 0 when the extra is absent.
     */
    private int outletId;
    /**
     * Null until a load succeeds; the icon listeners that dereference it are attached in the same
     * callback that assigns it.
     */
    private Outlet outlet;
    /**
     * Rebuilt on each successful load and passed to the banner as its image list, so it must be
     * refilled in place rather than replaced.
     */
    private List<String> imageUrls = new ArrayList<>();

    private Banner banner;
    private TextView shopNameView;
    private TextView mgrNameView;
    private TextView mgrPhoneView;
    private TextView addressView;

    private ImageView callIcon;


    private TextView businessHoursView;

    private ImageView addressIcon;

    /**
     * Created lazily by the first showRouteDialog call and kept for later calls.
     */
    private Dialog popupDialog;
    private LinearLayout rootLayout;

    /**
     * Must run after banner is looked up in onCreate. It sets autoplay with a 3000 ms delay and
     * the Glide loader, installs the tap handler and only then starts the load, so the banner is
     * set up before any images arrive.
     */
    private void initBanner() {
        outletId = getIntent().getIntExtra("outletId", 0);
        banner.setBannerStyle(1);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Until a load succeeds the list is empty, so tapping the banner does nothing.
                if (imageUrls != null && imageUrls.size() > 0) {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.addAll(imageUrls);

                    // The preview gets a copy of the URLs with deletion hidden, so the banner's
                    // own list cannot be changed from there.
                    PhotoPreview.builder()
                            .setShowDeleteButton(false)
                            .setPhotos(photos)
                            .start(QCStoreDetailActivity.this);
                }
            }
        });
        loadOutlet(outletId);
    }

    private void loadOutlet(int outletId) {
        Map<String, String> params = new HashMap<>();
        // The id is substituted into the request path and no query parameters are sent.
        HttpHelper.getWithQuery(String.format("https://www.shop-service.example/h/outlet/%s", outletId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                // A failed response or a null parsed outlet leaves the screen unchanged, with no
                // message shown.
                if (returnData.isSuccess()) {
                    outlet = JSONObject.parseObject(returnData.getContent(), Outlet.class);
                    if (outlet != null) {
                        String outletName = FormUtils.nullToEmpty(outlet.getName());
                        setTitleText(outletName);
                        mgrNameView.setText(FormUtils.nullToEmpty(outlet.getMgrName()));
                        shopNameView.setText(FormUtils.nullToEmpty(outlet.getName()));
                        mgrPhoneView.setText(FormUtils.nullToEmpty(outlet.getMgrPhone()));
                        addressView.setText(FormUtils.nullToEmpty(outlet.getAddress()));
                        businessHoursView.setText(FormUtils.nullToEmpty(outlet.getBusinessHours()));
                        callIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Null, empty or masked numbers are not dialled; a number
                                // containing '*', such as 138****0000, is treated as hidden and
                                // shows a format-error toast.
                                if (outlet.getMgrPhone() != null && !"".equals(outlet.getMgrPhone()) && !outlet.getMgrPhone().contains("*")) {
                                    PhoneUtils.dial(QCStoreDetailActivity.this, outlet.getMgrPhone());
                                } else {
                                    ToastUtils.showShort("号码格式不正确！");
                                }
                            }
                        });
                        addressIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRouteDialog();
                            }
                        });
                        // The img field holds ';'-separated paths. For example, "a.jpg;;b.jpg"
                        // splits into "a.jpg", "" and "b.jpg"; the empty piece is skipped, leaving
                        // two URLs. An empty field splits into one empty string, which leaves the
                        // list empty.
                        String images = FormUtils.nullToEmpty(outlet.getImg());
                        String[] arr = images.split(";");
                        // Cleared first so that a repeated load does not append duplicate images.
                        imageUrls.clear();
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] != null && !"".equals(arr[i])) {
                                imageUrls.add(FormUtils.withHttpPrefix(arr[i]));
                            }
                        }
                        // start() is called after setImages so that the banner renders the new
                        // list.
                        banner.setImages(imageUrls);
                        banner.start();
                    }
                }
            }
        });
    }

    /**
     * 显示路线查询对话框
     */
    private void showRouteDialog() {
        // The first call inflates pop_route, wires the three entries and sizes the window; later
        // calls only show it again. The listeners read the outlet field when clicked, not when the
        // dialog is built.
        if (popupDialog == null) {
            popupDialog = new Dialog(QCStoreDetailActivity.this);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = LayoutInflater.from(QCStoreDetailActivity.this).inflate(R.layout.pop_route,
                    null);
            contentView.findViewById(R.id.tv_baidu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAppInstalled(v.getContext(), "com.baidu.BaiduMap")) {
                        try {
                            // This entry sends the raw lat/lng and the URL-encoded address in an
                            // intent URI. A URI parse failure is only logged, so the user sees
                            // nothing.
                            Intent intent = Intent.getIntent("intent://map/direction?" +
                                    "destination=latlng:" + outlet.getLat() + "," + outlet.getLng() + "|name:" + Uri.encode(outlet.getAddress()) +        //终点
                                    "&mode=driving&" +          //导航路线方式
                                    "&src=StoreApp" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showShort("您尚未安装百度地图");
                    }
                }
            });
            contentView.findViewById(R.id.tv_gaode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAppInstalled(v.getContext(), "com.autonavi.minimap")) {

                        try {
                            // This entry and the next pass the coordinates through CoordConverter
                            // first, using element 0 as latitude and element 1 as longitude, and
                            // leave the start-point fields empty.
                            double[] corrLatLng = CoordConverter.convertCoordinate(outlet.getLat(), outlet.getLng());
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("androidamap://route?sourceApplication=StoreApp" + "&" +
                                            "slat=" + "" +       //起点纬度
                                            "&slon=" + "" +    //起点经度
                                            "&sname=" + "" +    //起点名称
                                            "&dlat=" + corrLatLng[0] +   //终点纬度
                                            "&dlon=" + corrLatLng[1] +  //终点经度
                                            "&dname=" + Uri.encode(outlet.getAddress()) + //终点名称
                                            "&dev=0&t=0"));
                            startActivity(intent);
                        } catch (Exception e) {
                            // Any failure, including the launch itself, is shown as a toast
                            // containing the exception message.
                            ToastUtils.showShort(e.getMessage());
                        }

                    } else {
                        ToastUtils.showShort("您尚未安装高德地图");
                    }
                }
            });
            contentView.findViewById(R.id.tv_tencent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAppInstalled(v.getContext(), "com.tencent.map")) {//传入坐标
                        try {
                            // Here the destination coordinate is written as "lat,lng" in one
                            // parameter, while the previous entry uses separate parameters.
                            double[] corrLatLng = CoordConverter.convertCoordinate(outlet.getLat(), outlet.getLng());
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("qqmap://map/routeplan?type=drive" +
                                    //起点名称
                                    "&from=" + "" +
                                    //起点坐标
                                    "&fromcoord=" + "" +
                                    //终点名称
                                    "&to=" + Uri.encode(outlet.getAddress()) +
                                    //终点坐标
                                    "&tocoord=" + corrLatLng[0] + "," + corrLatLng[1] +
                                    "&policy=0" + "&referer=StoreApp"));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    } else {
                        ToastUtils.showShort("您尚未安装腾讯地图");
                    }
                }
            });
            popupDialog.setContentView(contentView);
            // The current window attributes are copied, then widened to full screen width with
            // content height.
            WindowManager.LayoutParams bodyParams = new WindowManager.LayoutParams();
            Window dialogWindow = popupDialog.getWindow();
            bodyParams.copyFrom(dialogWindow.getAttributes());
            bodyParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            bodyParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            popupDialog.show();
            // The widened attributes stay on the cached dialog's window, so the reuse branch below
            // does not need to set them again.
            dialogWindow.setAttributes(bodyParams);
        } else {
            popupDialog.show();
        }
    }

    /**
     * Lists every installed package with flags 0 and checks for an exact name match; a null list
     * gives false. The full scan runs again on every tap.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up before initBanner, because the load callback it starts writes to
        // them.
        setContentView(R.layout.activity_qcstore_detail);
        rootLayout = (LinearLayout) findViewById(R.id.ll_qc);
        businessHoursView = (TextView) findViewById(R.id.tv_bussiness_hours);
        addressIcon = (ImageView) this.findViewById(R.id.iv_address);
        addressView = (TextView) findViewById(R.id.tv_address);
        callIcon = (ImageView) findViewById(R.id.iv_tel);
        mgrPhoneView = (TextView) findViewById(R.id.tv_tel);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        mgrNameView = (TextView) findViewById(R.id.tv_name);
        banner = (Banner) findViewById(R.id.banner);
        initBanner();
    }
}
