/*
 * Shows one map point passed in the intent as lat and lng: the map animates to it at zoom 15 and a
 * marker icon is placed on it. The map view's onResume, onPause and onDestroy are forwarded from
 * the matching activity callbacks.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

public class ShowLocationActivity extends BaseActivity {

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * 显示的坐标点
     */
    private double lat = 0;
    private double lng = 0;

    private MapStatus mMapStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        initTitleBar();
        setTitleText("");
        mMapView = (TextureMapView) findViewById(R.id.mTexturemap);
        // Missing extras default to 0, so the map then centres on latitude 0, longitude 0.
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0);

        mMapStatus = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(15.0f).build();
        mBaiduMap = mMapView.getMap();
        // Camera target and marker use the same coordinates, so the marker ends at the map centre.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        /**
         * 设置要显示自定义的坐标点
         */
        //定义Maker坐标点
        LatLng point = new LatLng(lat, lng);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view before the activity runs its own teardown in super.onDestroy.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
