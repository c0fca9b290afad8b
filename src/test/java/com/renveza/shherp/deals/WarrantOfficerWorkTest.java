/*
 * Tests the work menu of a user with the 权证专员 role and the screens that menu opens. openTile
 * builds a new menu, taps one tile and returns the intent it started. Later tests build their
 * screen from that intent, so the screen gets whatever the menu passes. The accept test acts on
 * row 0 twice, because accepting removes that row and moves the next deal up. The profile tests
 * seed a warrantOfficer record whose id is the logged-in user's id, so the info screen shows that
 * record.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.activity.ToAcceptWarrantActivity;
import com.renveza.shherp.activity.WarrantInfoActivity;
import com.renveza.shherp.activity.WarrantWorkaroundActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warrant officer's work menu, the deals to accept, and the officer's own profile. */
@RunWith(RobolectricTestRunner.class)
public class WarrantOfficerWorkTest {

    private ErpServer server;
    private int me;

    @Before
    public void setUp() {
        server = TestServer.start();
        me = server.addUser("13800000001", "pw", "权证专员").getIntValue("id");
        TestServer.logIn(me);
    }

    /**
     * Builds the menu afresh on each call. settle lets the menu finish loading before the tile at
     * index is tapped.
     */
    private Intent openTile(int index) {
        Activity menu = Robolectric.buildActivity(WarrantWorkaroundActivity.class).setup().get();
        TestServer.settle();
        tap((RecyclerView) menu.findViewById(R.id.recycler_view), index);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void workMenuOpensItsScreens() {
        assertEquals(ToAcceptWarrantActivity.class.getName(), openTile(0).getComponent().getClassName());
        Intent flows = openTile(1);
        assertEquals(MyDealListActivity.class.getName(), flows.getComponent().getClassName());
        // The flows tile opens the deal list with dealType 3 and its own title.
        assertEquals(3, flows.getIntExtra("dealType", 0));
        assertEquals("权证流程管理", flows.getStringExtra("title"));
        assertEquals(WarrantInfoActivity.class.getName(), openTile(5).getComponent().getClassName());
    }

    /**
     * Seeds a deal with the given court text and a fixed other detail.
     */
    private int addDeal(String court) {
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", court);
        deal.put("otherDetail", "急办");
        return server.add("deal", deal).getIntValue("id");
    }

    @Test
    public void acceptsAndRefusesDeals() {
        int first = addDeal("接受花园");
        int second = addDeal("拒绝花园");
        final Activity activity = Robolectric.buildActivity(ToAcceptWarrantActivity.class, openTile(0)).setup().get();
        TestServer.await(() -> shown(activity).contains("拒绝花园"));
        // In the row text, the court text is followed by a line break.
        assertTrue(shown(activity).contains("接受花园\n"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);

        // Row 0 is the first deal, as the dealId asserted below shows.
        list.getChildAt(0).findViewById(R.id.item_accept).performClick();
        TestServer.await(() -> !shown(activity).contains("接受花园"));
        assertEquals("已接受", ShadowToast.getTextOfLatestToast());
        ErpServer.Req accept = last(null, null);
        // The accept request goes to deal/accept and carries the deal's id as dealId.
        assertEquals("deal/accept " + first, accept.path + " " + accept.params.get("dealId"));

        // After the accept, the remaining deal has moved up to row 0.
        list.getChildAt(0).findViewById(R.id.item_refuse).performClick();
        TestServer.await(() -> !shown(activity).contains("拒绝花园"));
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        ErpServer.Req refuse = last(null, null);
        assertEquals("deal/refuse " + second, refuse.path + " " + refuse.params.get("dealId"));
    }

    @Test
    public void editsMyProfileAndAvatar() throws IOException {
        Map<String, Object> area = new HashMap<>();
        area.put("text", "姑苏区");
        area.put("pid", 3205);
        int gusu = server.add("area", area).getIntValue("id");
        Map<String, Object> officer = new HashMap<>();
        // The officer record uses the user's id, so it is the logged-in officer's own profile.
        officer.put("id", me);
        officer.put("areaId", gusu);
        officer.put("serviceConcept", "诚信");
        officer.put("serviceAdvantage", "快速");
        // The working time is given as epoch milliseconds. After the save it is stored as a
        // yyyy-MM-dd date string.
        officer.put("workingTime", 1577880000000L);
        server.add("warrantOfficer", officer);

        final Activity activity = Robolectric.buildActivity(WarrantInfoActivity.class, openTile(5)).setup().get();
        TestServer.await(() -> shown(activity).contains("诚信"));
        assertEquals("姑苏区", ((Spinner) activity.findViewById(R.id.sp_area)).getSelectedItem().toString());
        // The title's right text acts as a toggle. The first click enters edit mode and shows 完成,
        // and the next click validates and saves.
        TextView edit = (TextView) activity.findViewById(R.id.title_right_text);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        ((EditText) activity.findViewById(R.id.et_service_advantage)).setText("");
        edit.performClick();
        // An empty service advantage stops the save with a toast and leaves edit mode on.
        assertEquals("服务优势不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_service_advantage)).setText("专业");

        // The avatar goes through a picker result and then a crop result, as in the officer forms.
        activity.findViewById(R.id.iv_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        edit.performClick();
        TestServer.await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = server.records("warrantOfficer").get(0);
        assertEquals("专业", saved.getString("serviceAdvantage"));
        // areaText is filled from the selected area, although the seeded record had only areaId.
        assertEquals("姑苏区", saved.getString("areaText"));
        assertEquals("2020-01-01", saved.getString("workingTime"));
        assertTrue(saved.getString("profile").startsWith("upload/"));
        // The screen loaded the profile through warrantOfficer/detail with the user's id.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("warrantOfficer/detail") && String.valueOf(me).equals(r.params.get("id"))));
    }

    @Test
    public void profileWithoutAreaIsNotSavedWithThePrompt() {
        Map<String, Object> area = new HashMap<>();
        area.put("text", "姑苏区");
        area.put("pid", 3205);
        server.add("area", area);
        Map<String, Object> officer = new HashMap<>();
        // No areaId is set here, so the spinner stays on its 请选择 prompt.
        officer.put("id", me);
        officer.put("serviceConcept", "诚信");
        officer.put("serviceAdvantage", "快速");
        server.add("warrantOfficer", officer);

        final Activity activity = Robolectric.buildActivity(WarrantInfoActivity.class, openTile(5)).setup().get();
        TestServer.await(() -> shown(activity).contains("诚信"));
        assertEquals("请选择", ((Spinner) activity.findViewById(R.id.sp_area)).getSelectedItem().toString());
        TextView edit = (TextView) activity.findViewById(R.id.title_right_text);
        // The first click enters edit mode, and the second tries to save.
        edit.performClick();
        edit.performClick();
        assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        // No PUT is sent while the area is unset.
        assertTrue(server.requests().stream().noneMatch(r -> r.method.equals("PUT")));
    }
}
