/*
 * Map-based house search. onCreate asks for any missing runtime permissions and starts a
 * LocationClient that feeds HouseLocationListener. It also sets zoom 13 and calls loadMarkers,
 * which fetches courts with their house counts and adds one marker per court; each marker gets a
 * rendered icon and carries the court id in its extra info. Tapping a marker shows the bottom
 * RecyclerView and calls loadHousesByCourt with that id; the response replaces the adapter's list.
 * Tapping empty map hides the list. Lifecycle calls are forwarded to the map view, and onDestroy
 * also stops the location client.
 */
package com.renveza.shherp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MapHouseActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare against it.
     */
    private final int requestCode = 127;
    LocationClient locationClient;
    /**
     * Registered with locationClient in onCreate.
     */
    public  BDAbstractLocationListener locationListener = new HouseLocationListener();
    boolean firstLocate = true;
    private BaiduMap baiduMap;
    private TextureMapView mapView;
    private MapStatus mapStatus;
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private BaseQuickAdapter adapter;

    /**
     * Courts from the last successful loadMarkers response; each response replaces the list rather
     * than appending to it.
     */
    List<Court> houseMaps = new ArrayList<>();

    /**
     * The court whose houses were requested last. Responses for any other court are ignored.
     */
    private int selectedCourtId;

    /**
     * 加载小区房源
     */
    private void loadHousesByCourt(int courtId) {
        Map<String, String> params = new HashMap<>();
        params.put("courtId", String.valueOf(courtId));
        // Example: tapping court 5 and then court 8 leaves selectedCourtId at 8. If court 5's
        // response arrives last, its requestedCourtId (5) differs from 8 and it is dropped, so the
        // list shows court 8 whatever the arrival order.
        selectedCourtId = courtId;
        final int requestedCourtId = courtId;
        // The court id goes out as the "courtId" query parameter.
        HttpHelper.getWithQuery(String.format("https://www.housing.example/h/house/schoolArea/court", courtId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (requestedCourtId != selectedCourtId) {
                    return;
                }
                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                // If the server reports failure, the list keeps its previous rows.
                if (returnData.isSuccess()) {
                    List<House> houseList = JSONObject.parseArray(returnData.getContent(), House.class);
                    List<HouseItem> data = new ArrayList<>();
                    for (int i = 0; i < houseList.size(); ++i) {
                        // Every row is built with the same constructor argument, 4, and wraps one
                        // House.
                        HouseItem item = new HouseItem(4);
                        item.setHouse(houseList.get(i));
                        data.add(item);
                    }
                    // setNewData replaces the rows; an empty list brings up the empty view set in
                    // onCreate.
                    adapter.setNewData(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Below API 23, permissions are granted at install time and nothing is asked. From API 23 on,
     * only permissions not yet granted are collected, and no request is made when all are granted.
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            }
        }
    }

    /**
     * 构建标注图标
     */
    public BitmapDescriptor createMarkerIcon(Court houseMap) {
        // The layout is inflated without a parent and then turned into a bitmap by fromView, so it
        // is never attached to the screen.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_map, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_count);

        tvName.setText(houseMap.getText());
        // The average price goes through NumberFormatUtils.parseWanAmount and gets the "万" suffix;
        // the count gets "套".
        tvPrice.setText(NumberFormatUtils.parseWanAmount(houseMap.getPriceAvg()) + "万");
        tvCount.setText(houseMap.getHouseCount() + "套");

        return BitmapDescriptorFactory.fromView(view);
    }

    public void loadMarkers() {
        // Called with an empty parameter map, so the request sends no query parameters.
        HttpHelper.getWithQuery("https://www.housing.example/h/house/court/houseCount", new HashMap(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                if (returnData.isSuccess()) {
                    // 获取小区坐标信息
                    List<Court> courtList = JSONObject.parseArray(returnData.getContent(), Court.class);
                    // Clearing before addAll stops repeated calls from duplicating courts in
                    // houseMaps.
                    houseMaps.clear();
                    houseMaps.addAll(courtList);
                    // 创建标注
                    List<OverlayOptions> markers = new ArrayList<>();

                    for (Court houseMap : houseMaps) {
                        Bundle bundle = new Bundle();
                        // The court id is stored under "id" so the marker click handler can read
                        // it back.
                        bundle.putInt("id", houseMap.getId());
                        LatLng ll = new LatLng(houseMap.getLat(), houseMap.getLng());
                        OverlayOptions option = new MarkerOptions()
                                .position(ll)
                                .title(houseMap.getText())
                                .icon(createMarkerIcon(houseMap))
                                .extraInfo(bundle);
                        markers.add(option);
                    }
                    // 将标注加放入地图
                    baiduMap.addOverlays(markers);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_house);

        // 初始化
        setTitleText("地图找房");
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The list starts with no rows and the empty view until a marker is tapped.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new HouseListAdapter(new ArrayList<HouseItem>(), this);
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(R.layout.item_empty, recyclerView);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        // 动态请求权限
        requestLocationPermissions();

        //定位初始化
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        //设置定位模式为高精度
        // 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型
        // bd09ll：百度经纬度坐标；
        option.setCoorType("bd09ll");

        //设置发起定位请求的间隔，int类型，单位ms
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(1001);

        //设置使用gps
        option.setOpenGps(true);

        //设置当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);

        // The options are applied before start, so the first location request already uses them.
        locationClient.setLocOption(option);
        locationClient.start();
        //缩放地图

        mapStatus = new MapStatus.Builder()
                .zoom(13.0f).build();

        mapView = (TextureMapView) findViewById(R.id.mTexturemap);
        baiduMap = mapView.getMap();
        // The my-location layer must be on for setMyLocationData in the listener to show anything;
        // onDestroy turns it off again.
        baiduMap.setMyLocationEnabled(true);
        // onMapLoaded applies zoom 13 again once the map has finished loading.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 显示下方房源列表视图
                recyclerView.setVisibility(View.VISIBLE);
                // Every marker added in loadMarkers carries this "id" extra.
                int courtId = marker.getExtraInfo().getInt("id");
                loadHousesByCourt(courtId);

                // Returning false does not consume the click, so the map's default marker handling
                // still runs.
                return false;
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Only hides the list; its rows stay loaded until the next marker tap.
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // Called last, after baiduMap is assigned, because the response handler adds overlays to
        // it.
        loadMarkers();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client first ends new fixes; the listener also checks for a null mapView in
        // case one arrives late.
        locationClient.stop();
        //退出销毁
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        //缩放地图
        mapStatus = new MapStatus.Builder()
                .zoom(13.0f).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the same toast whatever the grant results or request code.
        ToastUtils.showShort("请重新打开地图地位！");
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    public class HouseLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //mapView 销毁后不在处理新接收的位置
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError || mapView == null) {
                LogUtil.i("location is null");
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate) {
                firstLocate = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // The first fix centres the map at zoom 13, the same zoom used at startup.
                builder.target(ll).zoom(13.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            LogUtil.i("latitude:" + baiduMap.getLocationData().latitude + ", longitude:" + baiduMap.getLocationData().longitude);

            LogUtil.i("latitude:" + bdLocation.getLatitude() + ", longitude:" + bdLocation.getLongitude());
        }
    }
}
