/*
 * Drives HouseActivity under Robolectric against an ErpServer started through TestServer, then
 * checks what the form sends and when it refuses to send. Each test starts the server before
 * building the activity, and most log a fresh user in first. pickCourt and fill bring the form to
 * a complete, valid state: they answer the court search, type every field and set the house-type
 * dialog's number pickers. Tests then change single fields or the session, click submit and read
 * the stored record back from the server. visit walks a view tree so fill can reach the dialog's
 * pickers.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CourtSearchActivity;
import com.renveza.shherp.activity.HouseActivity;
import com.renveza.shherp.activity.LocationActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.House;
import com.renveza.shherp.util.LoginSession;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HouseActivity: a new house with court, photo and location; the form's rules; an edit of a saved house. */
@RunWith(RobolectricTestRunner.class)
public class HouseFormTest {

    /**
     * Runs the whole add path (court, fields, a cropped photo and a map point) and then checks the
     * stored record. The typed price 150 arrives as 1500000, so the form scales it by 10000 before
     * sending it.
     */
    @Test
    public void addsHouseWithPhotoAndLocation() throws Exception {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        // Gives house/duplicate the answer 0 before the activity exists, so it is in place for
        // anything the form asks while it is filled.
        server.put("house/duplicate", 0);
        HouseActivity activity = Robolectric.buildActivity(HouseActivity.class).setup().get();

        pickCourt(activity);
        fill(activity);
        // The photo click starts a picker whose result must carry a real file path under
        // SELECTED_PHOTOS. That is why a 40x30 PNG is written to the cache dir before the result
        // is delivered.
        activity.findViewById(R.id.iv_ting).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = new File(activity.getCacheDir(), "ting.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // Accepting a photo starts a crop step. Answering it with UCrop's output URI completes the
        // photo, and the saved tingImg must then be an upload/ path on the server.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        // The GPS label opens LocationActivity, and its result supplies lat and lng as doubles
        // that are stored unchanged.
        activity.findViewById(R.id.tv_gps).performClick();
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        shadowOf(activity).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("lat", 30.25).putExtra("lng", 120.16));

        activity.findViewById(R.id.btn_submit).performClick();
        // Saving happens asynchronously, so the test waits for a record to exist instead of
        // reading it right after the click.
        TestServer.await(() -> !server.records("house").isEmpty());
        JSONObject saved = server.records("house").get(0);
        assertEquals(12, saved.getIntValue("courtId"));
        assertEquals(1500000, saved.getIntValue("price"));
        assertEquals(3, saved.getIntValue("shi"));
        assertEquals(30.25, saved.getDoubleValue("lat"), 1e-9);
        assertEquals(120.16, saved.getDoubleValue("lng"), 1e-9);
        assertTrue(saved.getString("tingImg"), saved.getString("tingImg").startsWith("upload/"));
        // The activity finishes after the save, leaving the add-success toast and RESULT_OK for
        // its caller.
        TestServer.await(activity::isFinishing);
        assertEquals("新增成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * A save refused by the server must leave the activity open with every field kept. A second
     * click after logging back in then stores the same house without any retyping.
     */
    @Test
    public void refusedSaveKeepsTheFormForAnotherTry() {
        ErpServer server = TestServer.start();
        int me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
        server.put("house/duplicate", 0);
        HouseActivity activity = Robolectric.buildActivity(HouseActivity.class).setup().get();
        pickCourt(activity);
        fill(activity);
        // Lets the requests made while filling the form finish before the refused save is tried.
        TestServer.settle();

        LoginSession.setCookie(""); // the session has ended: the server refuses the house
        activity.findViewById(R.id.btn_submit).performClick();
        // Waits for the POST to reach the server, then settles so the refusal is handled before
        // checking that the activity stayed open and nothing was stored.
        TestServer.await(() -> TestServer.last("POST", "house") != null);
        TestServer.settle();
        assertFalse(activity.isFinishing());
        assertTrue(server.records("house").isEmpty());

        // Logging in again restores the session. The retry reuses the fields typed before the
        // refusal, which the stored name and expires value prove.
        TestServer.logIn(me);
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        JSONObject saved = server.records("house").get(0);
        assertEquals("王先生", saved.getString("name"));
        assertEquals("B", saved.getString("expires")); // 换房
    }

    /**
     * Each number field first receives a lone "." before a complete value. The decoration standard
     * label must keep following the build area and decoration price through that partial text.
     */
    @Test
    public void partlyTypedNumbersKeepTheForm() {
        TestServer.start();
        HouseActivity activity = Robolectric.buildActivity(HouseActivity.class).setup().get();
        TextView standard = activity.findViewById(R.id.tv_decoration_standard);
        type(activity, R.id.et_build_area, "100");
        type(activity, R.id.et_decoration_price, ".");
        type(activity, R.id.et_decoration_price, ".5");
        assertEquals("简装", standard.getText().toString());
        type(activity, R.id.et_build_area, ".");
        type(activity, R.id.et_build_area, "5");
        assertEquals("精装", standard.getText().toString());
    }

    /**
     * Submit stops at the first broken rule, in the order checked here. The court name comes
     * first, then the phone format (seven digits fail), then a merit text under 20 characters
     * (three here).
     */
    @Test
    public void incompleteFormSendsNothing() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        server.put("house/duplicate", 0);
        HouseActivity activity = Robolectric.buildActivity(HouseActivity.class).setup().get();

        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入小区名称！", ShadowToast.getTextOfLatestToast());
        pickCourt(activity);
        fill(activity);
        type(activity, R.id.et_phone, "1380000");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号码格式不对！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "13900000002");
        type(activity, R.id.et_merit, "采光好");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("房源优点不能少于20字！", ShadowToast.getTextOfLatestToast());
        // After settling, every recorded request must be a GET, so none of the three refused
        // submits reached the server as a write.
        TestServer.settle();
        for (ErpServer.Req r : server.requests()) {
            assertEquals(r.toString(), "GET", r.method);
        }
    }

    /**
     * Editing passes only the house id, and the form loads the rest from the server. Price 1500000
     * shows as "150.0", and shi, ting and wei of 3, 2 and 1 show as the house type.
     */
    @Test
    public void editsSavedHouse() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        Map<String, Object> h = new HashMap<>();
        h.put("id", 7);
        h.put("courtText", "阳光花园");
        h.put("name", "王先生");
        h.put("phone", "13900000002");
        h.put("wechat", "wx1");
        h.put("building", "3");
        h.put("doorNo", "1201");
        h.put("floor", "12/18");
        h.put("shi", 3);
        h.put("ting", 2);
        h.put("wei", 1);
        h.put("floorage", 100);
        h.put("price", 1500000);
        h.put("pricePerMeter", 15000);
        h.put("priceHardDecoration", 100000);
        h.put("use", "投资");
        h.put("infoSource", "网络");
        h.put("pocYear", true);
        h.put("downPayment", 450000);
        h.put("appraisal", 1450000);
        h.put("appraisalReason", "同小区近期成交价在一百四十五万左右");
        h.put("merit", "南北通透，采光很好，小区环境安静，交通方便，近地铁站");
        h.put("defect", "楼层偏高，电梯较旧，停车位紧张，周边商业配套一般");
        h.put("lat", 30.25);
        server.add("house", h);
        House extra = new House();
        extra.setId(7);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseActivity.class).putExtra("house", extra);
        final HouseActivity activity = Robolectric.buildActivity(HouseActivity.class, intent).setup().get();
        // Waits until the loaded price is shown, so the new price is typed over loaded data rather
        // than over an empty form.
        TestServer.await(() -> ((TextView) activity.findViewById(R.id.et_sell_price)).getText().toString().equals("150.0"));
        assertEquals("3房2厅1卫", ((TextView) activity.findViewById(R.id.tv_house_type)).getText().toString());
        // 160 is sent as price 1600000, and pricePerMeter follows as 1600000 / 100 floorage =
        // 16000. lat is never touched in the form and comes back as loaded.
        type(activity, R.id.et_sell_price, "160");
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.records("house").get(0);
        assertEquals(1600000, saved.getIntValue("price"));
        assertEquals(16000, saved.getIntValue("pricePerMeter"));
        assertEquals(30.25, saved.getDoubleValue("lat"), 1e-9);
    }

    /**
     * Answers the court search as its result would arrive, returning court 12 in area 3. The saved
     * house later shows this as courtId 12.
     */
    private static void pickCourt(HouseActivity activity) {
        activity.findViewById(R.id.tv_court).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourtSearchActivity.class.getName(), search.getComponent().getClassName());
        Court court = new Court();
        court.setId(12);
        court.setAreaId(3);
        court.setText("阳光花园");
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("court", court));
    }

    /**
     * Types a valid value into each checked field so that submit passes the form's rules. Tests
     * override single fields afterwards to break one rule at a time.
     */
    private static void fill(HouseActivity activity) {
        type(activity, R.id.et_name, "王先生");
        type(activity, R.id.et_phone, "13900000002");
        type(activity, R.id.et_wechat, "wx1");
        type(activity, R.id.et_zhuang, "3");
        type(activity, R.id.et_doorno, "1201");
        type(activity, R.id.et_floor_left, "12");
        type(activity, R.id.et_floor_right, "18");
        activity.findViewById(R.id.tv_house_type).performClick();
        // The dialog's NumberPickers are set in tree order to 3, 2 and 1. A fourth picker would
        // run past the array. at is a one-element array because the lambda can only change
        // captured state through an object.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int[] type = {3, 2, 1};
        int[] at = {0};
        visit(picker.getWindow().getDecorView(), v -> {
            if (v instanceof NumberPicker) ((NumberPicker) v).setValue(type[at[0]++]);
        });
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the chosen type reaches the
        // form before the next fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.et_build_area, "100");
        type(activity, R.id.et_sell_price, "150");
        // After this field, the four spinners are set by position rather than by text, so
        // reordering their entries changes what gets stored.
        type(activity, R.id.et_decoration_price, "10");
        ((Spinner) activity.findViewById(R.id.sp_use)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.sp_info_source)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.sp_motive)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.sp_poc_year)).setSelection(2);
        type(activity, R.id.et_down_payment, "45");
        type(activity, R.id.et_appraisal, "145");
        type(activity, R.id.et_appraisal_reason, "同小区近期成交价在一百四十五万左右");
        type(activity, R.id.et_merit, "南北通透，采光很好，小区环境安静，交通方便，近地铁站");
        type(activity, R.id.et_defect, "楼层偏高，电梯较旧，停车位紧张，周边商业配套一般");
    }

    /**
     * Visits depth-first, parent before children. The loop condition tests for ViewGroup on each
     * pass, so leaf views never enter the loop.
     */
    private static void visit(View view, java.util.function.Consumer<View> action) {
        action.accept(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visit(((ViewGroup) view).getChildAt(i), action);
        }
    }
}
