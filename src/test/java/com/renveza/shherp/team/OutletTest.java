/*
 * Covers the admin menu and the outlet screens against an ErpServer with a logged-in 管理员 user.
 * Area tests seed a province, a city and two counties through addAreas. They then wait until the
 * county spinner holds two entries, which marks that the chain of area lookups has completed.
 * answer replies to the latest activity started for a result, which covers both the location
 * picker and the photo picker, and photo() writes the temp file used as the picked image. Saved
 * outlets are checked through the stored records or the logged PUT, and validation through the
 * last toast and the absence of any non-GET request.
 */
package com.renveza.shherp.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ManagerActivity;
import com.renveza.shherp.activity.ManagerListActivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.activity.OutletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin menu, the outlet list, and adding and editing an outlet with its area and photos. */
@RunWith(RobolectricTestRunner.class)
public class OutletTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logs in as the 管理员 user just added.
        TestServer.logIn(server.addUser("13800000001", "pw", "管理员").getIntValue("id"));
    }

    @Test
    public void adminMenuOpensOutletsAndReceipts() {
        Activity menu = Robolectric.buildActivity(ManagerListActivity.class).setup().get();
        String texts = shown(menu);
        assertTrue(texts, texts.contains("门店管理") && texts.contains("收款审核"));
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        tap(list, 0);
        assertEquals(ManagerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Position 7 opens receipt review on the deal list with isManager set.
        tap(list, 7);
        Intent receipts = shadowOf(menu).getNextStartedActivity();
        assertEquals(MyDealListActivity.class.getName(), receipts.getComponent().getClassName());
        assertTrue(receipts.getBooleanExtra("isManager", false));
    }

    @Test
    public void listsOutlets() {
        Map<String, Object> outlet = new HashMap<>();
        outlet.put("name", "人民路店");
        outlet.put("mgrName", "王店长");
        outlet.put("address", "人民路1号");
        // img holds several names joined by ';'.
        outlet.put("img", "a.jpg;b.jpg");
        server.add("outlet", outlet);
        final Activity activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        TestServer.await(() -> shown(activity).contains("人民路店"));
        String texts = shown(activity);
        assertTrue(texts, texts.contains("店长：王店长") && texts.contains("地址：人民路1号"));
    }

    /**
     * Seeds province 32, city 3205 with pid 32, and counties 320506 and 320507 with pid 3205,
     * which gives the county spinner two entries.
     */
    private void addAreas() {
        server.add("area/province", area(32, "江苏", 0));
        server.add("area/cityList", area(3205, "苏州", 32));
        server.add("area/cityList", area(320506, "吴中区", 3205));
        server.add("area/cityList", area(320507, "相城区", 3205));
    }

    private static Map<String, Object> area(int id, String text, int pid) {
        Map<String, Object> a = new HashMap<>();
        a.put("id", id);
        a.put("text", text);
        a.put("pid", pid);
        return a;
    }

    /** Answers the screen's last request for another screen (location or photo picker) with data. */
    private static void answer(Activity activity, Intent data) {
        // Takes the next intent started for a result and answers it with RESULT_OK, so each call
        // must follow the click that opened the picker.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private static String photo() throws IOException {
        // createTempFile puts generated digits after the shop prefix, which is why the saved name
        // is matched with shop\d*.
        File f = File.createTempFile("shop", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    @Test
    public void addsOutletWithAreaLocationAndPhoto() throws IOException {
        addAreas();
        Activity list = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        // The form is built from the intent the add button started.
        final Activity activity = Robolectric.buildActivity(OutletActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final Spinner county = (Spinner) activity.findViewById(R.id.sp_county);
        TestServer.await(() -> county.getAdapter().getCount() == 2);
        type(activity, R.id.et_name, "人民路店");
        activity.findViewById(R.id.tv_shop_gps).performClick();
        // The location answer supplies lat, lng and address, and the address is saved as given.
        answer(activity, new Intent().putExtra("lat", 31.3).putExtra("lng", 120.6).putExtra("address", "人民路1号"));
        activity.findViewById(R.id.tv_upload).performClick();
        answer(activity, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo()))));
        type(activity, R.id.et_shopowner, "王店长");
        type(activity, R.id.et_phone, "13900000001");
        type(activity, R.id.et_boss, "李老板");
        type(activity, R.id.et_bossPhone, "13900000002");
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> !server.records("outlet").isEmpty());
        JSONObject saved = server.records("outlet").get(0);
        assertEquals("人民路店", saved.getString("name"));
        // With no county picked, the first county 320506 is saved.
        assertEquals("320506", saved.getString("areaId"));
        assertEquals("人民路1号", saved.getString("address"));
        assertTrue(saved.getString("img"), saved.getString("img").matches("upload/\\d+-shop\\d*\\.jpg"));
        TestServer.await(activity::isFinishing);
        // The form must finish with RESULT_OK so the list can reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsOutletAreaAndPhotos() throws IOException {
        addAreas();
        Map<String, Object> outlet = new HashMap<>();
        outlet.put("name", "人民路店");
        outlet.put("areaId", 320506);
        outlet.put("lat", 31.3);
        outlet.put("lng", 120.6);
        outlet.put("address", "人民路1号");
        outlet.put("mgrName", "王店长");
        outlet.put("mgrPhone", "13900000001");
        outlet.put("bossName", "李老板");
        outlet.put("bossPhone", "13900000002");
        outlet.put("img", "upload/a.jpg");
        int id = server.add("outlet", outlet).getIntValue("id");
        final Activity list = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("人民路店"));
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        rows.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        final Activity activity = Robolectric.buildActivity(OutletActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final Spinner county = (Spinner) activity.findViewById(R.id.sp_county);
        // Waits until the counties are loaded and the stored 320506 is selected at position 0;
        // settle lets pending work finish before the test changes the selection.
        TestServer.await(() -> county.getAdapter().getCount() == 2 && county.getSelectedItemPosition() == 0);
        TestServer.settle();
        // Position 1 is 320507, which the PUT must carry.
        county.setSelection(1);
        activity.findViewById(R.id.tv_upload).performClick();
        // The existing photo returns as a full server URL beside a new local file; the PUT must
        // send it as upload/a.jpg, joined by ';' with the new upload path.
        answer(activity, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(server.baseUrl() + "upload/a.jpg", photo()))));
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        // Only the first PUT is checked, and its path must name the outlet's id.
        ErpServer.Req put = server.requests().stream().filter(r -> r.method.equals("PUT")).findFirst().get();
        assertEquals("outlet/" + id, put.path);
        assertEquals("320507", put.params.get("areaId"));
        assertTrue(put.params.get("img"), put.params.get("img").matches("upload/a\\.jpg;upload/\\d+-shop\\d*\\.jpg"));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsOutletThatHasNoPhotos() {
        addAreas();
        Map<String, Object> outlet = new HashMap<>();
        outlet.put("name", "人民路店");
        outlet.put("areaId", 320506);
        // The record has no img key, and the edit form must still open with the name filled in.
        server.add("outlet", outlet);
        final Activity list = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("人民路店"));
        ((ListView) list.findViewById(R.id.lv_list)).getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        final Activity activity = Robolectric.buildActivity(OutletActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final Spinner county = (Spinner) activity.findViewById(R.id.sp_county);
        TestServer.await(() -> county.getAdapter().getCount() == 2);
        assertTrue(shown(activity), shown(activity).contains("修改门店"));
        assertEquals("人民路店", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void outletNeedsNameAndLocation() {
        addAreas();
        final Activity activity = Robolectric.buildActivity(OutletActivity.class).setup().get();
        final Spinner county = (Spinner) activity.findViewById(R.id.sp_county);
        TestServer.await(() -> county.getAdapter().getCount() == 2);
        // The checks run in order: the empty name fails first, then the missing location.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("店名不能为空！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "人民路店");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请对门店定位！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        // Every logged request must be a GET, so neither failed submit reached the server.
        for (ErpServer.Req r : server.requests()) {
            assertEquals("GET", r.method);
        }
    }
}
