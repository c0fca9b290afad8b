/*
 * Tests the follow-up hub for a House built in the test with id 100 and the logged-in user as
 * owner. The hub shows the house summary and two follow-up lists, mine and others, read from the
 * server. Bottom tab 0 opens DialogHouseActivity with flag 1 for a plain follow-up, and tab 3
 * opens it with flag 2 for signing an exclusive, which also needs a cropped photo. Each test
 * starts its own server and sets me before openHub reads it, and saved follow-ups land in the
 * "house/followup" records.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DialogHouseActivity;
import com.renveza.shherp.activity.HouseActivity;
import com.renveza.shherp.activity.HouseFollowActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.util.DateUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The follow-up hub of a house: its summary and follow-ups, a new follow-up and an exclusive signed through DialogHouseActivity. */
@RunWith(RobolectricTestRunner.class)
public class HouseFollowTest {

    /**
     * Set by each test before openHub, which uses it as the house's owner id.
     */
    private int me;

    @Test
    @Config(qualifiers = "h1200dp")
    public void hubShowsHouseAndFollowUpsMineAndOthers() {
        ErpServer server = TestServer.start();
        me = logIn(server);
        // The "mine" entry has a null follower name. The "others" entry has a follower, a deadline
        // and an image.
        server.put("house/followup/100/mine", Collections.singletonList(followUp("带看", null)));
        Map<String, Object> sole = followUp("回访", "李四");
        // The deadline is stored as epoch milliseconds in a string, and the hub formats it as
        // year-month-day, as the assertion below checks.
        sole.put("deadline", String.valueOf(DateUtils.parseDate("2026-12-31", "yyyy-MM-dd").getTime()));
        sole.put("img", "upload/sole.jpg");
        server.put("house/followup/100/others", Collections.singletonList(sole));

        final HouseFollowActivity hub = openHub();
        TestServer.await(() -> shown(hub).contains("目的：回访"));
        String shown = shown(hub);
        // The price of 1500000 is shown with two decimals and the 万 unit, followed on the next
        // line by the court text.
        assertTrue(shown, shown.contains("150.00万\n阳光花园\n"));
        assertTrue(shown, shown.contains("目的：带看"));
        assertTrue(shown, shown.contains("李四"));
        assertTrue(shown, shown.contains("期限：2026-12-31"));

        hub.findViewById(R.id.tv_detail).performClick();
        Intent edit = shadowOf(hub).getNextStartedActivity();
        assertEquals(HouseActivity.class.getName(), edit.getComponent().getClassName());
        // The detail link passes the House itself as a Parcelable to HouseActivity, with the same
        // id.
        assertEquals(100, ((House) edit.getParcelableExtra("house")).getId());
    }

    @Test
    public void addsFollowUpForTheHouse() {
        ErpServer server = TestServer.start();
        me = logIn(server);
        HouseFollowActivity hub = openHub();
        ((BottomNavigationBar) hub.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("flag", 0));
        DialogHouseActivity dialog = Robolectric.buildActivity(DialogHouseActivity.class, started).setup().get();

        // An empty submit reports the missing purpose first.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("目的不能为空！", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_purpose, "了解业主心态");
        type(dialog, R.id.et_method, "电话");
        type(dialog, R.id.et_result, "可以议价");
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals("添加跟进成功！", ShadowToast.getTextOfLatestToast());
        // The dialog finishes with RESULT_OK for the hub that started it. The purpose field is
        // saved as goal.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        JSONObject saved = server.records("house/followup").get(0);
        assertEquals(100, saved.getIntValue("houseId"));
        assertEquals("了解业主心态", saved.getString("goal"));
    }

    @Test
    public void signsExclusiveWithPhoto() throws Exception {
        ErpServer server = TestServer.start();
        me = logIn(server);
        HouseFollowActivity hub = openHub();
        ((BottomNavigationBar) hub.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        Intent started = shadowOf(hub).getNextStartedActivity();
        // Tab 3 starts the dialog with flag 2, the exclusive mode, which also requires a photo.
        assertEquals(2, started.getIntExtra("flag", 0));
        DialogHouseActivity dialog = Robolectric.buildActivity(DialogHouseActivity.class, started).setup().get();

        type(dialog, R.id.et_purpose, "签独家");
        type(dialog, R.id.et_method, "面谈");
        type(dialog, R.id.et_result, "业主同意");
        dialog.findViewById(R.id.btn_submit).performClick();
        // All three text fields are filled, so the toast here is about the missing photo alone.
        assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_pic).performClick();
        Intent picker = shadowOf(dialog).getNextStartedActivity();
        File photo = new File(dialog.getCacheDir(), "sole.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small valid PNG is written so the chosen file holds real image data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // The picker's result makes the dialog start a crop; this takes the next started intent,
        // so the order of these steps matters.
        Intent crop = shadowOf(dialog).getNextStartedActivity();
        shadowOf(dialog).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        // Choosing the photo saves nothing; the record only appears after the submit below.
        assertTrue(server.records("house/followup").isEmpty());

        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals("添加签独家成功！", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.records("house/followup").get(0);
        assertEquals(100, saved.getIntValue("houseId"));
        // The saved deadline is today's date in year-month-day form, and the stored image is an
        // upload path.
        assertEquals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"), saved.getString("deadline"));
        assertTrue(saved.getString("img"), saved.getString("img").startsWith("upload/"));
        // The final request the server received went to the signSole path.
        assertEquals("house/followup/signSole", last(null, null).path);
    }

    /**
     * Builds the House locally and passes it in the intent; the summary is read from this object,
     * with a price of 1500000 and the court text.
     */
    private HouseFollowActivity openHub() {
        House house = new House();
        house.setId(100);
        house.setOwnerId(me);
        house.setCourtText("阳光花园");
        house.setPrice(1500000);
        house.setFloorage(100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseFollowActivity.class).putExtra("house", house);
        return Robolectric.buildActivity(HouseFollowActivity.class, intent).setup().get();
    }

    /**
     * Adds a user to this test's server and logs in as that user, returning the id that callers
     * store in me.
     */
    private static int logIn(ErpServer server) {
        int id = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(id);
        return id;
    }

    /**
     * houseId 100 matches the House from openHub, and createdTime is the current time in
     * milliseconds.
     */
    private static Map<String, Object> followUp(String goal, String follower) {
        Map<String, Object> f = new HashMap<>();
        f.put("houseId", 100);
        f.put("goal", goal);
        f.put("way", "电话");
        f.put("result", "满意");
        f.put("followerName", follower);
        f.put("createdTime", System.currentTimeMillis());
        return f;
    }
}
