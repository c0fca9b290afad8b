/*
 * Shows houses near the device's location: a Baidu map plus a pull-to-refresh, paged RecyclerView.
 * A LocationClient started in onCreate reports fixes to LocationReceiver, which stores the latest
 * one in currentLocation and, on the first valid fix only, centers the map and runs the first
 * query. loadHouses restarts at page 1 and replaces the list, while loadMoreHouses appends the
 * next page; both send the same distance, coordinates, keyword and a page size of 20. loadSeq
 * numbers each fresh query so that answers belonging to an older query are dropped. Search text
 * changes, the refresh gesture and the distance menu all rerun loadHouses, and tapping a row marks
 * that house on the map.
 */
package com.renveza.shherp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class NearHouseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaiduMap.OnMapLoadedCallback, BaseQuickAdapter.RequestLoadMoreListener {

    //地图
    private TextureMapView mapView;
    /**
     * Obtained from mapView in onCreate; the location listener, the row click handler and
     * onMapLoaded all draw through it.
     */
    private BaiduMap baiduMap;
    LocationClient locationClient;
    private MapStatus mapStatus;


    //房源
    private BaseQuickAdapter houseAdapter;

    //查找
    private SearchView searchView;

    //房源列表
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;

    //权限请求码
    private final int permissionRequestCode = 0x7f;
    //定位监听
    public BDAbstractLocationListener locationListener = new LocationReceiver();
    //第一次定位
    private boolean firstLocate = true;

    /**
     * Page last requested. loadHouses resets it to 1, loadMoreHouses increments it before sending,
     * and it is decremented back when a load-more attempt fails.
     */
    private int pageNo = 1;
    /**
     * Only loadHouses increments it, while loadMoreHouses captures it without changing it. For
     * example, a load-more sent under sequence 2 that answers after a refresh has moved the
     * sequence to 3 sees 2 != 3 and is discarded.
     */
    private int loadSeq = 0;//最近一次刷新的序号
    private String keyword = "";
    /**
     * Null until the first valid fix; until then loadHouses only stops the refresh spinner.
     */
    BDLocation currentLocation = null;
    /**
     * Sent as the "distance" parameter; the menu sets it to "2", "5" or "10", or to digits the
     * user enters.
     */
    private String distance = "2"; //默认范围

    /**
     * 请求定位等权限
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED !=
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED !=
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionList.size() > 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), permissionRequestCode);
            }
        }
    }

    /**
     * 定位监听
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a server-error fix is only logged, and the previous currentLocation is
            // kept.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                LogUtil.i("location is null");
            } else {
                currentLocation = location;
                // Accuracy comes from the fix radius, and the direction is a fixed 100.
                MyLocationData locationData = new MyLocationData
                        .Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locationData);
                // On the first fix, currentLocation was just set above, so the loadHouses call
                // below passes its null check and runs the first query.
                if (firstLocate) {
                    firstLocate = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(13.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    //获取房源
                    loadHouses();
                }
                LogUtil.i("latitude:" + location.getLatitude() + ", longitude:" + location.getLongitude());
            }
        }
    }

    /**
     * 动态加载房源
     */
    private void loadHouses() {
        //尚未定位时无法查询
        if (currentLocation == null) {
            swipeLayout.setRefreshing(false);
            return;
        }
        // Taking a new sequence number makes any in-flight load-more or older refresh stale.
        // Load-more stays disabled until onFinished, which also stops the spinner whether the
        // request succeeds or fails.
        final int seq = ++loadSeq;
        pageNo = 1;
        houseAdapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();//搜索条件
        params.put("distance", distance);
        params.put("lat", String.valueOf(currentLocation.getLatitude()));
        params.put("lng", String.valueOf(currentLocation.getLongitude()));
        params.put("courtName", keyword);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithParams("https://server.example/h/house/map", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);//关闭刷新
                houseAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A newer refresh has started since this one, so this result would overwrite
                // fresher data.
                if (seq != loadSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // Each House is wrapped in a HouseItem constructed with 4, and setNewData
                        // replaces the whole list with this first page.
                        List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
                        List<HouseItem> dataList = new ArrayList<>();
                        for (int i = 0; i < houses.size(); i++) {
                            HouseItem item = new HouseItem(4);
                            item.setHouse(houses.get(i));
                            dataList.add(item);
                        }
                        houseAdapter.setNewData(dataList);
                        houseAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadHouses();
    }

    /**
     * Sends the next page under the current sequence without starting a new one. A failed status,
     * a parse error, or a network error while still current rolls pageNo back and calls
     * loadMoreFail, so a retry asks for the same page. For example, if page 3 returns 7 items,
     * loadMoreEnd(false) marks the end of the data; if it returns 20, loadMoreComplete allows a
     * later request for page 4.
     */
    private void loadMoreHouses() {
        final int seq = loadSeq;
        pageNo++;
        Map<String, String> params = new HashMap<>();//搜索条件
        params.put("distance", distance);
        params.put("lat", String.valueOf(currentLocation.getLatitude()));
        params.put("lng", String.valueOf(currentLocation.getLongitude()));
        params.put("courtName", keyword);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithParams("https://server.example/h/house/map", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (seq == loadSeq) {
                    pageNo--;
                    houseAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Re-enables pull-to-refresh after every load-more request, whether it succeeds or
                // fails.
                swipeLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The page is not rolled back here because the newer loadHouses has already reset
                // pageNo to 1.
                if (seq != loadSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
                        List<HouseItem> dataList = new ArrayList<>();
                        for (int i = 0; i < houses.size(); i++) {
                            HouseItem item = new HouseItem(4);
                            item.setHouse(houses.get(i));
                            dataList.add(item);
                        }
                        houseAdapter.addData(dataList);
                        if (dataList.size() < 20) {
                            houseAdapter.loadMoreEnd(false);
                        } else {
                            houseAdapter.loadMoreComplete();
                        }
                    } else {
                        pageNo--;
                        houseAdapter.loadMoreFail();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                    pageNo--;
                    houseAdapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_house);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchView = (SearchView) findViewById(R.id.sv_search);

        initTitleBar();
        setTitleText("附近房源");
        //请求定位等权限
        requestLocationPermissions();
        //定位请求
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with bd09ll coordinates and GPS on. A scan span of 1001 ms makes the
        // client report fixes repeatedly instead of once.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1001);
        option.setOpenGps(true);//使用GPS
        option.setLocationNotify(true);//GPS有效时输出GPS结果
        locationClient.setLocOption(option);
        locationClient.start();
        //地图界面
        mapStatus = new MapStatus
                .Builder()
                .zoom(13)
                .build();
        mapView = (TextureMapView) findViewById(R.id.mTexturemap);
        baiduMap = mapView.getMap();
        // Enables the my-location layer that setMyLocationData in LocationReceiver draws on.
        baiduMap.setMyLocationEnabled(true);
        //系统搜索栏设置
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing exactly this text opens IPConfigActivity and leaves the keyword
                // unchanged. Any other change becomes the keyword and reruns loadHouses at once,
                // so every keystroke sends a query; loadSeq drops answers from earlier keystrokes.
                if ("#*#*#*".equals(newText)) {
                    Intent intent = new Intent(NearHouseActivity.this, IPConfigActivity.class);
                    startActivity(intent);
                } else {
                    keyword = newText;
                    loadHouses();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only stores the keyword, because the query already ran on the last
                // text change.
                keyword = query;
                return true;
            }
        });
        // Looks up the platform search view's inner text field by its resource name so its text
        // size (12sp), text color and hint color can be set.
        int id = searchView.getContext().getResources().getIdentifier(
                "android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));//字体颜色
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));//提示语颜色
        //下拉刷新监听
        swipeLayout.setOnRefreshListener(this);
        //下拉圆圈的颜色
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        //列表配置
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Clearing every overlay first keeps only one marker on the map. The map is then centered
        // on the tapped house at zoom 13, and the list is left unchanged.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                baiduMap.clear();
                House house = ((HouseItem) adapter.getData().get(position)).getHouse();
                LatLng ll = new LatLng(house.getLat(), house.getLng());
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                OverlayOptions option = new MarkerOptions()
                        .position(ll)
                        .icon(bitmap);
                baiduMap.addOverlay(option);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(13.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        // The adapter starts empty. This activity is its load-more listener, which routes to
        // loadMoreHouses.
        houseAdapter = new HouseListAdapter(new ArrayList(), this);
        houseAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(houseAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_distance, menu);
        return true;
    }

    /**
     * Stops location updates and turns off the my-location layer before destroying the map view.
     */
    @Override
    protected void onDestroy() {
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMoreHouses();
    }

    /**
     * Animates the map to zoom 13 without changing its center.
     */
    @Override
    public void onMapLoaded() {
        mapStatus = new MapStatus.Builder().zoom(13.0f).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * Each choice sets distance and reloads from page 1. "Other" asks for a number-only value and
     * rejects empty input with a toast; for example, entering 3 sends distance "3". The method
     * returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_two) {
            distance = "2";
            loadHouses();
        } else if (id == R.id.action_five) {
            distance = "5";
            loadHouses();
        } else if (id == R.id.action_ten) {
            distance = "10";
            loadHouses();
        } else if (id == R.id.action_other) {
            final EditText editText = new EditText(this);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);// 仅限数字输入
            new AlertDialog.Builder(this)
                    .setTitle("距离范围")
                    .setView(editText)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (editText.getText().toString().equals("")) {
                                ToastUtils.showShort("距离不能为空！");
                            } else {
                                distance = editText.getText().toString();
                                loadHouses();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        return true;
    }

    /**
     * Forwards the pause to the map view before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Shows the same toast no matter which permissions were granted or which request code arrived.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ToastUtils.showShort("请重新打开地图地位！");
    }

    /**
     * Forwards the resume to the map view before the activity itself resumes.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
