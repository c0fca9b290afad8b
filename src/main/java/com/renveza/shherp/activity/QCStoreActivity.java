/*
 * Lists the outlets of a chosen city area, either as a list or as map markers, and opens
 * QCStoreDetailActivity for the outlet tapped in either view. setupViews starts loadCityAreas,
 * whose result fills areas; onPrepareOptionsMenu turns that list into menu items whose ids are
 * area ids, and choosing one runs loadOutlets, which feeds both the adapter and the map. List
 * distances come from the last known location read once in setupViews. The Baidu LocationClient
 * separately keeps the map's own-location dot updated and centres the map on its first fix. The
 * map view and location client follow the activity's resume, pause and destroy calls.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.Outlet;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.tools.LocationHelper;
import com.renveza.shherp.util.FormUtils;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class QCStoreActivity extends BaseActivity {
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private MapStatus mapStatus;
    /**
     * Reference point for list distances, set only from LocationHelper's last known location in
     * setupViews; while both stay 0 the distance column is left blank.
     */
    private double latitude;
    private double longitude;

    /**
     * toggleMapList flips this after each call, so true means the next call shows the list; the
     * first call in setupViews shows the list and leaves it false.
     */
    private boolean isListMode = true;
    private RecyclerView storeList;
    private BaseQuickAdapter<Outlet, BaseViewHolder> outletAdapter;
    /**
     * Filled by loadCityAreas and read by onPrepareOptionsMenu to build the area menu.
     */
    private List<Area> areas = new ArrayList<>();
    /**
     * Cleared by the first non-null fix, so only that fix moves the camera; later fixes update
     * just the location dot.
     */
    private boolean isFirstLocation = true;
    LocationClient locationClient;
    public BDAbstractLocationListener locationListener = new LocationListener();
    BDLocation lastLocation = null;

    /**
     * Returns the great-circle distance in kilometres between two points given in degrees, using
     * the haversine formula with an earth radius of 6378137 metres. Degrees are converted to
     * radians, the haversine term gives the central angle, and multiplying by the radius gives
     * metres.
     */
    private double calculateDistance(double latA, double longA, double latB, double longB) {
        double EARTH_RADIUS = 6378137;
        double jl_jd = 0;
        double jl_wd = 0;
        double b = 0;
        jl_jd = longA;
        jl_wd = latA;
        b = Math.PI / 180;
        jl_jd = jl_jd * b;
        jl_wd = jl_wd * b;
        longB = longB * b;
        latB = latB * b;
        double longDifference = (jl_jd - longB);
        double latDifference = (jl_wd - latB);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDifference / 2), 2) + Math.cos(jl_wd) * Math.cos(latB) * Math.pow(Math.sin(longDifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        // Math.round returns a long, so dividing by 10000 is integer division and keeps whole
        // metres: 1234.5678 m becomes 12345678, then 1234, and the method returns 1.234, which the
        // list shows as "1.23km".
        double temp = Math.round(distance * 10000) / 10000;
        return temp / 1000;
    }

    public class LocationListener extends BDAbstractLocationListener {

        /**
         * 定位SDK监听函数
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is only logged; it does not touch the map or lastLocation.
            if (location == null) {
                LogUtil.i("location is null");
                } else {
                lastLocation = location;
                // Feeds the own-location layer enabled in setupViews; the direction is fixed at
                // 100 and the accuracy comes from the fix radius.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                if (isFirstLocation) {
                    isFirstLocation = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Only the first fix recentres the map, at zoom 13; later fixes leave the
                    // camera where the user put it.
                    builder.target(ll).zoom(13.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                LogUtil.i("latitude:" + location.getLatitude() + ", longitude:" + location.getLongitude());
                }
        }

    }

    /**
     * Wires the screen in this order: area loading starts, toggleMapList shows the list, the
     * adapter and click handlers are attached, location updates and the map are set up, and a last
     * known location, if there is one, turns on distance text.
     */
    private void setupViews(){
        loadCityAreas();
        latitude = 0;
        longitude = 0;
        setTitleText("示例门店");
        initTitleBar();

        toggleMapList();
        getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapList();
            }
        });
        storeList.setLayoutManager(new LinearLayoutManager(this));
        storeList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        outletAdapter = new BaseQuickAdapter<Outlet, BaseViewHolder>(R.layout.item_qcstore) {

            @Override
            protected void convert(BaseViewHolder helper, Outlet item) {
                bindOutlet(helper, item);
            }

            // Fills in name, manager phone and address; the distance column stays empty until a
            // reference position exists, and otherwise shows the computed distance with two
            // decimals and a km suffix.
            protected void bindOutlet(BaseViewHolder holder, Outlet item) {
                if (latitude == 0 && longitude == 0) {
                    holder.setText(R.id.tv_name, item.getName())
                            .setText(R.id.tv_tel, item.getMgrPhone())
                            .setText(R.id.tv_address, item.getAddress())
                            .setText(R.id.tv_length, "");

                } else {
                    holder.setText(R.id.tv_name, item.getName())
                            .setText(R.id.tv_tel, item.getMgrPhone())
                            .setText(R.id.tv_address, item.getAddress())
                            .setText(R.id.tv_length, new DecimalFormat("0.00").format(calculateDistance(latitude, longitude, item.getLat(), item.getLng())) + "km");
                }

                // The image field may hold several paths separated by semicolons, and only the
                // first is shown, so "a.jpg;b.jpg" loads "a.jpg"; a null field becomes an empty
                // string before FormUtils.withHttpPrefix.
                String img = item.getImg() == null ? "" : item.getImg();
                if (img != null && !"".equals(img)) {
                    if (img.contains(";")) {
                        img = img.substring(0, img.indexOf(";"));
                    }
                }
                x.image().bind((ImageView) holder.getView(R.id.iv_head), FormUtils.withHttpPrefix(img), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));
            }

        };
        outletAdapter.setEmptyView(R.layout.item_empty, storeList);
        storeList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, so the detail screen receives the
                // id of the outlet in the tapped row as outletId.
                Intent intent = new Intent(QCStoreActivity.this, QCStoreDetailActivity.class).putExtra("outletId", outletAdapter.getData().get(position).getId());
                QCStoreActivity.this.startActivity(intent);
            }
        });
        storeList.setAdapter(outletAdapter);

        // 显示当前位置
        locationClient = new LocationClient(getApplicationContext());
        // The listener is registered before start so the first fix reaches it; onDestroy
        // unregisters it and stops the client.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1001);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        locationClient.setLocOption(option);
        locationClient.start();

        mapStatus = new MapStatus.Builder().zoom(13).build();
        mapView = (TextureMapView) findViewById(R.id.mTexturemap);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker){
                // Reads the outlet id that loadOutlets stored in the marker's bundle, with 0 when
                // it is absent, and opens the detail screen with it.
                Intent intent = new Intent(QCStoreActivity.this, QCStoreDetailActivity.class).putExtra("outletId", marker.getExtraInfo().getInt("id", 0));
                QCStoreActivity.this.startActivity(intent);
                return false;
            }
        });

        // Read only once, so list distances do not follow later fixes from locationClient;
        // notifyDataSetChanged redraws rows already bound with blank distances.
        Location location = LocationHelper.getInstance(QCStoreActivity.this).getLastKnownLocation();
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            outletAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcstore);
        // Both views must be looked up before setupViews, which uses them at once.
        mapView = (TextureMapView) findViewById(R.id.mTexturemap);
        storeList = (RecyclerView) findViewById(R.id.listView_store);
        setupViews();


    }

    /**
     * Fetches the outlets of one area by id and feeds the same list to both views: the adapter
     * data is replaced, old markers are cleared, and a marker carrying the outlet id in its bundle
     * is added for each outlet.
     */
    private void loadOutlets(Integer areaId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + areaId);
        HttpHelper.getWithQuery("https://www.erp.example/h/outlet/area", map, new JsonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                if (data.isSuccess()) {
                    List<Outlet> outletList = JSONObject.parseArray(data.getContent(), Outlet.class);
                    outletAdapter.setNewData(outletList);
                    baiduMap.clear();
                    for(int i=0; i<outletList.size(); i++){
                        LatLng latLng = new LatLng(outletList.get(i).getLat(), outletList.get(i).getLng());
                        // 标注图标
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                        Bundle b = new Bundle();
                        b.putInt("id", outletList.get(i).getId());
                        MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap).extraInfo(b);
                        // 绘制
                        baiduMap.addOverlay(options);
                        // Only the first outlet moves the camera, and the current zoom is kept.
                        if(i == 0){
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(latLng);
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationHelper.getInstance(QCStoreActivity.this).stop();
        // The location client is unregistered and stopped before the map view is destroyed, so
        // later fixes no longer reach baiduMap.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TextureMapView needs the activity's resume, pause and destroy calls forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单目录
        getMenuInflater().inflate(R.menu.area_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each selected item id is passed to loadOutlets as an area id, matching the ids
        // onPrepareOptionsMenu assigns.
        loadOutlets(item.getItemId());
        return true;
    }

    private void toggleMapList() {
        getRightIcon().setVisibility(View.VISIBLE);
        // The right icon shows the other mode: the map icon while the list is visible and the list
        // icon while the map is.
        if (isListMode) {
            getRightIcon().setImageResource(R.drawable.ic_map);
            mapView.setVisibility(View.GONE);
            storeList.setVisibility(View.VISIBLE);
        } else {
            getRightIcon().setImageResource(R.drawable.ic_list);
            mapView.setVisibility(View.VISIBLE);
            storeList.setVisibility(View.GONE);
        }
        isListMode = !isListMode;
    }

    // 城市区域信息
    private void loadCityAreas() {
        Map<String, String> params = new HashMap<>();
        // Areas are requested under a fixed parent id; the reply only appends to areas, and the
        // menu shows them the next time Android prepares the options menu.
        params.put("pid", "3205");
        HttpHelper.getWithQuery("https://www.erp.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if(data.isSuccess()){
                        List<Area> areaList = JSONObject.parseArray(data.getContent(), Area.class);
                        if(areaList!=null && areaList.size()>0){
                            areas.addAll(areaList);
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The inflated area_info entries are cleared only once areas exist, so until then the
        // resource menu stays. Each area becomes an item whose id is the area id and whose order
        // is its list index.
        if (areas != null && areas.size() > 0) {
            menu.clear();
        }
        for (int i = 0; areas != null && i < areas.size(); i++) {
            menu.add(0, areas.get(i).getId(), i, areas.get(i).getText());
        }
        return true;
    }
}
