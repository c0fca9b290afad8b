/*
 * Shows on a Baidu map a point passed in the launching intent. onCreate parses the "lat" and "lng"
 * string extras into a LatLng and starts an asynchronous reverse geocode.
 * onGetReverseGeoCodeResult then clears the map, drops one marker at the returned location and
 * centres the map on it. Pause, resume and destroy are forwarded to the map view, and onDestroy
 * also releases the geocoder. The nested listener class pushes device fixes into the map's
 * my-location layer and moves the camera only on the first fix.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.xutils.common.util.LogUtil;

public class MapActivity extends Activity implements OnGetGeoCoderResultListener {

    public MyLocationListener locationListener = new MyLocationListener();
    TextureMapView mapView;
    BaiduMap baiduMap;
    GeoCoder geoCoder = null;
    /**
     * Cleared by the first accepted fix, so only that fix moves the camera; later fixes only
     * update the location data.
     */
    boolean firstLocate = true;
    private TextView tipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = (TextureMapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        // The listener is set before the request below is sent, so the result has somewhere to go.
        geoCoder.setOnGetGeoCodeResultListener(this);

        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng");
        // Both extras must be decimal strings such as "31.23". A missing extra makes parseDouble
        // throw NullPointerException, and a non-numeric one throws NumberFormatException.
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

        // Asynchronous: the map is neither marked nor moved until onGetReverseGeoCodeResult runs.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    protected void onDestroy() {
        baiduMap.setMyLocationEnabled(false);
        geoCoder.destroy();
        // mapView is set to null after it is destroyed; the location callback checks for null and
        // stops handling fixes from then on.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * Nothing is done here because the shown code only sends reverse geocode requests.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result and any error code other than NO_ERROR are both handled as "not found".
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            // 提示控件未绑定时不显示提示
            if (tipView != null) {
                tipView.setText("抱歉，未能找到结果");
            }
            return;
        } else {
            // 定位小区
            baiduMap.clear();
            // Clearing first keeps a single marker, placed at the location carried by the geocode
            // result.
            OverlayOptions options = new MarkerOptions()
                    .position(reverseGeoCodeResult.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gcoding));
            baiduMap.addOverlay(options);
            // newLatLng only changes the centre, so the current zoom is kept.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //mapView 销毁后不在处理新接收的位置
            if (bdLocation == null || mapView == null) {
                LogUtil.i("location is null");
                return;
            }
            // Accuracy comes from the fix's radius, while the direction is always 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate) {
                firstLocate = false;
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // The first fix is shown at zoom 18.
                builder.target(latLng).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // Logs the stored location data first, then the raw fix.
            LogUtil.i("latitude:" + baiduMap.getLocationData().latitude + ", longitude:" + baiduMap.getLocationData().longitude);
            LogUtil.i("latitude:" + bdLocation.getLatitude() + ", longitude:" + bdLocation.getLongitude());
        }
    }
}
