/*
 * Picks a map point and reverse-geocodes its address. pick is the only place that changes picked.
 * It resets the address, redraws a single marker, centres the map at zoom 18 and starts an
 * asynchronous reverse geocode, whose reply lands in onGetReverseGeoCodeResult. Both the first
 * usable location fix and every plain map tap call pick. mapView also serves as an alive flag:
 * onDestroy releases the location client, geocoder and map and then sets mapView to null, and the
 * callbacks return early when it is null.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.ToastUtils;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 选择位置: starts at the current location, a tap on the map moves the point; returns lat, lng, address.
 */
public class LocationActivity extends BaseActivity implements OnGetGeoCoderResultListener {

    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    private LocationClient locationClient;
    private TextView addressText;
    /**
     * Null until the first fix or tap; the confirm button refuses to finish while it is null.
     */
    private LatLng picked;
    /**
     * Reset to "" on each pick and filled only by a successful geocode reply, so confirming before
     * that reply, or after a failed one, returns an empty address.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initTitleBar();
        setTitleText("选择位置");

        addressText = (TextView) findViewById(R.id.tv_address);
        mapView = (TextureMapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Turned off again in onDestroy.
        baiduMap.setMyLocationEnabled(true);
        geoCoder = GeoCoder.newInstance();
        // The activity itself receives geocode replies; only the reverse-geocode reply is used.
        geoCoder.setOnGetGeoCodeResultListener(this);

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                pick(point);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // POI taps do not call pick; only plain map taps move the point.
                return false;
            }
        });

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // only the first fix sets the point, so it does not overwrite the user's choice
                if (location != null && picked == null && mapView != null
                        && location.getLocType() != BDLocation.TypeServerError) {
                    // Besides the first-fix rule, a fix is dropped if it arrives after onDestroy
                    // (mapView null) or reports a server error, and the screen keeps waiting for
                    // another fix.
                    pick(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes arrive in bd09ll, and their latitude and longitude go straight into a LatLng for
        // the map with no conversion.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        // The client keeps delivering fixes until onDestroy stops it; once picked is set, they are
        // all ignored.
        locationClient.start();

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked == null) {
                    ToastUtils.showShort("正在定位，请稍后");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("lat", picked.latitude);
                intent.putExtra("lng", picked.longitude);
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void pick(LatLng point) {
        picked = point;
        address = "";
        addressText.setText("正在获取地址...");
        // clear removes every overlay, so only the newest marker stays on the map.
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gcoding)));
        // Each pick, including the first fix, centres on the point and zooms to 18.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18.0f).build()));
        // Returns at once; the address text shows the waiting message until the reply arrives.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // mapView is null only after onDestroy, so a late reply touches no views.
        if (mapView == null) {
            return;
        }
        // On failure the address stays "" while the text shows the not-found message.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            addressText.setText("抱歉，未能找到结果");
            return;
        }
        address = result.getAddress();
        addressText.setText(address);
    }

    @Override
    protected void onResume() {
        // The map view's lifecycle is driven from here, in onPause and in onDestroy.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client and geocoder are released before the map view is destroyed. mapView
        // is nulled last, so any callback after this returns early.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        geoCoder.destroy();
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }
}
