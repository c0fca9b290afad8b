/*
 * Checks three map screens against an ErpServer. NearHouseActivity lists houses near the location
 * set on LocationClient and asks again when the keyword or distance changes. MapHouseActivity
 * draws a marker per court from house/court/houseCount and loads that court's houses when a marker
 * is clicked. MapActivity and ShowLocationActivity place a marker at a given point and center the
 * map on it. LocationClient and GeoCoder keep static values that the tests set and the @After
 * method resets.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.MapActivity;
import com.renveza.shherp.activity.MapHouseActivity;
import com.renveza.shherp.activity.NearHouseActivity;
import com.renveza.shherp.activity.ShowLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Houses near me (by distance and keyword), the map search by court markers, and a point shown on a map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HouseMapTest {

    /**
     * Resets both static values after each test, so the next test starts with no location and no
     * address.
     */
    @After
    public void clearStandIns() {
        LocationClient.setLocation(null);
        GeoCoder.setAddress(null);
    }

    /**
     * The first request carries the location as lat and lng strings and a distance of 2. The
     * keyword and the five menu item each trigger new requests, and the keyword is kept across the
     * distance change.
     */
    @Test
    public void housesNearMeByDistanceAndKeyword() {
        ErpServer server = TestServer.start();
        logIn();
        server.put("house/map", Collections.singletonList(house("阳光花园")));
        BDLocation here = new BDLocation();
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        LocationClient.setLocation(here);

        final NearHouseActivity activity = Robolectric.buildActivity(NearHouseActivity.class).setup().get();
        TestServer.await(() -> TestServer.texts(activity.findViewById(R.id.recycler_view)).contains("阳光花园"));
        ErpServer.Req first = last(null, null);
        assertEquals("house/map", first.path);
        assertEquals("30.25", first.params.get("lat"));
        assertEquals("120.16", first.params.get("lng"));
        assertEquals("2", first.params.get("distance"));

        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("阳光", false);
        // Searches every request, because the one carrying the keyword need not be the last one
        // sent.
        TestServer.await(() -> server.requests().stream().anyMatch(r -> "阳光".equals(r.params.get("courtName"))));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_five));
        TestServer.await(() -> server.requests().stream().anyMatch(r -> "5".equals(r.params.get("distance"))
                && "阳光".equals(r.params.get("courtName"))));

        // clearing the keyword asks for all houses near me again
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("", false);
        // The distance chosen earlier stays at 5 after the keyword is cleared.
        TestServer.await(() -> "".equals(last(null, null).params.get("courtName")));
        assertEquals("5", last(null, null).params.get("distance"));
    }

    /**
     * One court with a position yields a marker titled with the court text. Clicking the marker
     * loads houses for courtId 12 into the list, makes the list visible and leaves out the court
     * 13 house.
     */
    @Test
    public void mapSearchByCourtMarkers() {
        ErpServer server = TestServer.start();
        logIn();
        Map<String, Object> court = new HashMap<>();
        court.put("id", 12);
        court.put("text", "阳光花园");
        court.put("lat", 30.25);
        court.put("lng", 120.16);
        court.put("priceAvg", 320000);
        court.put("houseCount", 1);
        server.put("house/court/houseCount", Collections.singletonList(court));
        server.add("house", house("阳光花园")).put("courtId", 12);
        server.add("house", house("绿城桂花园")).put("courtId", 13);

        final MapHouseActivity activity = Robolectric.buildActivity(MapHouseActivity.class).setup().get();
        final BaiduMap map = ((TextureMapView) activity.findViewById(R.id.mTexturemap)).getMap();
        // Markers appear only after the court counts load, so the test waits for any overlay
        // before reading the first one.
        TestServer.await(() -> !map.getOverlays().isEmpty());
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals("阳光花园", marker.getTitle());
        assertEquals(30.25, marker.getPosition().latitude, 1e-9);

        map.performMarkerClick(marker);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(list).contains("阳光花园"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(!TestServer.texts(list).contains("绿城桂花园"));
        assertEquals("12", last(null, null).params.get("courtId"));
    }

    /**
     * MapActivity takes lat and lng as strings, while ShowLocationActivity takes them as doubles.
     * Each one puts a marker at the point and moves the map's target there.
     */
    @Test
    public void showsPointOnMap() {
        GeoCoder.setAddress("杭州市西湖区");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("lat", "30.25").putExtra("lng", "120.16");
        Activity geocoded = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        final BaiduMap map = ((TextureMapView) geocoded.findViewById(R.id.bmapView)).getMap();
        TestServer.await(() -> !map.getOverlays().isEmpty());
        assertEquals(120.16, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals(30.25, map.getMapStatus().target.latitude, 1e-9);

        intent = new Intent(RuntimeEnvironment.getApplication(), ShowLocationActivity.class).putExtra("lat", 30.3).putExtra("lng", 120.2);
        // ShowLocationActivity's marker is read right after setup without waiting, whereas
        // MapActivity's had to be awaited.
        Activity shown = Robolectric.buildActivity(ShowLocationActivity.class, intent).setup().get();
        BaiduMap point = ((TextureMapView) shown.findViewById(R.id.mTexturemap)).getMap();
        assertEquals(30.3, ((Marker) point.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(120.2, point.getMapStatus().target.longitude, 1e-9);
    }

    /**
     * House record without an id, with owner 99, price 1500000 and floorage 100. Tests add courtId
     * where the court matters.
     */
    private static Map<String, Object> house(String court) {
        Map<String, Object> h = new HashMap<>();
        h.put("courtText", court);
        h.put("ownerId", 99);
        h.put("price", 1500000);
        h.put("floorage", 100);
        return h;
    }
}
