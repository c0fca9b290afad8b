/*
 * Drives the customer follow-up screens under Robolectric against an ErpServer started through
 * TestServer. It covers the timeline, the add-record dialog in its follow-up, viewing and
 * tripartite forms, and the shop owner's opinion dialog. Each test first calls start, which seeds
 * one customer and two follow-up records and stores the server, the logged-in user id and the
 * customer id in fields read by customer, intentFor and last. Each next screen is built from the
 * intent captured off the previous activity, and its result is handed back with receiveResult so
 * the caller reloads.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CustomerFollowActivity;
import com.renveza.shherp.activity.DialogCustomerActivity;
import com.renveza.shherp.activity.DialogShopownerSuggest;
import com.renveza.shherp.activity.MyCustomerListActivity;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.util.LoginSession;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 客源跟进记录: the timeline, adding records of each kind, and the shop owner's opinion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CustomerFollowTest {

    /**
     * Set by start in every test; the helpers read its records and its request log.
     */
    private ErpServer server;
    /**
     * Id of the logged-in user, used to make the seeded customer either this user's own or owned
     * by another id.
     */
    private int me;
    /**
     * Id the server assigned to the seeded customer; it is linked into both follow-up records and
     * checked in the tripartite post.
     */
    private int customerId;

    @Test
    public void timelineAndNewFollowUp() {
        // start(true) makes the seeded customer the logged-in user's own, so it appears in the
        // list with its phone number shown.
        start(true);
        final Activity list = Robolectric.buildActivity(MyCustomerListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("张三"));
        // Robolectric records the started intent instead of launching it, so the intent is
        // captured and used to build the follow-up screen.
        list.findViewById(R.id.swipe).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        final Activity follow = Robolectric.buildActivity(CustomerFollowActivity.class, open).setup().get();
        // The timeline loads asynchronously, so the first record's purpose is awaited before the
        // other record's house and the phone are checked.
        TestServer.await(() -> shown(follow).contains("目的：电话回访"));
        assertTrue(shown(follow).contains("带看房源：阳光花园 3-201"));
        assertTrue(shown(follow).contains("13900000001"));

        ((BottomNavigationBar) follow.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        Intent add = shadowOf(follow).getNextStartedActivity();
        // Tab 0 opens the add dialog with flag 1.
        assertEquals(1, add.getIntExtra("flag", 0));
        Activity dialog = Robolectric.buildActivity(DialogCustomerActivity.class, add).setup().get();
        type(dialog, R.id.et_purpose, "约看房");
        type(dialog, R.id.et_method, "微信");
        type(dialog, R.id.et_result, "周六来");
        dialog.findViewById(R.id.btn_submit).performClick();
        // The dialog finishes only after the submit completes, so its toast and result code are
        // read after that.
        TestServer.await(dialog::isFinishing);
        assertEquals("添加跟进成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Handing the OK result back to the follow-up screen makes it reload the timeline.
        shadowOf(follow).receiveResult(add, Activity.RESULT_OK, null);
        final RecyclerView rows = follow.findViewById(R.id.recycler_view);
        // Two seeded records plus the new one give three rows; the list is scrolled to index 2 so
        // the new row is laid out before its text is searched.
        TestServer.await(() -> rows.getAdapter().getItemCount() >= 3);
        rows.scrollToPosition(2);
        TestServer.await(() -> shown(follow).contains("目的：约看房"));
    }

    @Test
    public void tripartiteWithCourtHouseAndPhoto() throws IOException {
        start(true);
        Map<String, Object> court = new HashMap<>();
        court.put("id", 50);
        court.put("text", "阳光花园");
        // court/search gets a canned answer, so typing in the court field yields a single
        // suggestion with id 50.
        server.put("court/search", Collections.singletonList(court));
        Map<String, Object> house = new HashMap<>();
        house.put("courtId", 50);
        house.put("text", "3-201");
        // The house references court 50, so choosing that court loads it into the house spinner;
        // its assigned id is kept to check the posted houseId.
        int houseId = server.add("house", house).getIntValue("id");

        Activity follow = Robolectric.buildActivity(CustomerFollowActivity.class, intentFor()).setup().get();
        ((BottomNavigationBar) follow.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        Intent add = shadowOf(follow).getNextStartedActivity();
        final Activity dialog = Robolectric.buildActivity(DialogCustomerActivity.class, add).setup().get();
        type(dialog, R.id.et_court, "阳光");
        // courtPopup is a private field of the dialog, read by reflection.
        final ListPopupWindow popup = ReflectionHelpers.getField(dialog, "courtPopup");
        TestServer.await(popup::isShowing);
        popup.performItemClick(0);
        final Spinner houses = dialog.findViewById(R.id.sp_text);
        // With one seeded house the spinner is expected to hold two entries, and index 1 is the
        // one whose id and text the post must carry.
        TestServer.await(() -> houses.getCount() == 2);
        houses.setSelection(1);

        dialog.findViewById(R.id.iv_pic).performClick();
        // The picker result carries the file in SELECTED_PHOTOS; the dialog then starts the crop
        // screen, which the second getNextStartedActivity returns, so these two calls must stay in
        // this order.
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo(dialog, "p.jpg")))));
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(photo(dialog, "deal.jpg")))));
        type(dialog, R.id.et_purpose, "签三方");
        type(dialog, R.id.et_method, "到店");
        type(dialog, R.id.et_result, "已签");
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals("添加三方成功！", ShadowToast.getTextOfLatestToast());
        // last skips GET requests, so the court and house lookups don't hide the submit.
        ErpServer.Req post = last();
        assertEquals("POST customer/followup/tripartite", post.method + " " + post.path);
        // The posted house text joins the court name and the house text with a space.
        assertEquals("阳光花园 3-201", post.params.get("house"));
        assertEquals(String.valueOf(houseId), post.params.get("houseId"));
        assertEquals(String.valueOf(customerId), post.params.get("customerId"));
        // The image parameter holds the server path of the uploaded crop, not the local cache
        // path.
        assertTrue(post.params.get("img").startsWith("upload/"));
    }

    @Test
    public void followUpFormChecks() {
        start(true);
        // Flag 2 opens the dialog in its viewing form, built straight from the seeded customer.
        Intent viewing = new Intent(RuntimeEnvironment.getApplication(), DialogCustomerActivity.class)
                .putExtra("customer", customer()).putExtra("flag", 2);
        Activity dialog = Robolectric.buildActivity(DialogCustomerActivity.class, viewing).setup().get();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("目的不能为空！", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_purpose, "看房");
        type(dialog, R.id.et_method, "带看");
        type(dialog, R.id.et_result, "一般");
        dialog.findViewById(R.id.btn_submit).performClick();
        // With purpose, method and result filled, the viewing form still needs a house number, so
        // this submit is also refused.
        assertEquals("请选择门牌号！", ShadowToast.getTextOfLatestToast());
        // Pending calls are let finish before the log is read, so the loop covers every request
        // and proves nothing but GETs was sent.
        TestServer.settle();
        for (ErpServer.Req r : server.requests()) {
            assertEquals("GET", r.method);
        }
    }

    @Test
    public void shopOwnerGivesOpinion() {
        // start(false) gives the customer to another id, so the user reaches it only through the
        // shop owner role set next.
        start(false);
        // The role is set before the screen is built so the screen sees it at creation.
        LoginSession.setRoles("[店长]");
        final Activity follow = Robolectric.buildActivity(CustomerFollowActivity.class, intentFor()).setup().get();
        TestServer.await(() -> shown(follow).contains("目的：电话回访"));
        // For a customer not owned by the user the screen is expected to show a run of six
        // asterisks.
        assertTrue(shown(follow).contains("******"));
        follow.findViewById(R.id.tv_suggest).performClick();
        Intent open = shadowOf(follow).getNextStartedActivity();
        final Activity dialog = Robolectric.buildActivity(DialogShopownerSuggest.class, open).setup().get();

        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("店长意见不能为空！", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_suggest, "尽快带看");
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The opinion is saved with a PUT, found as the newest non-GET call.
        assertEquals("PUT", last().method);

        // Returning OK with the same intent makes the follow-up screen reload and show the saved
        // opinion.
        shadowOf(follow).receiveResult(open, Activity.RESULT_OK, null);
        TestServer.await(() -> shown(follow).contains("店长意见：尽快带看"));
    }

    private void start(boolean mine) {
        server = TestServer.start();
        me = TestServer.logIn();
        Map<String, Object> c = new HashMap<>();
        c.put("name", "张三");
        c.put("phone", "13900000001");
        c.put("status", "正常");
        // me + 100 is only an id different from the logged-in user's.
        c.put("createdBy", mine ? me : me + 100);
        c.put("ownerId", mine ? me : me + 100);
        customerId = server.add("customer", c).getIntValue("id");
        // Both records use the new customerId, so the customer must be added first; the first has
        // no house, the second names one.
        server.add("customer/followup", followUp("跟进", "电话回访", null));
        server.add("customer/followup", followUp("带看", "看房", "阳光花园 3-201"));
    }

    private Map<String, Object> followUp(String flag, String goal, String house) {
        Map<String, Object> f = new HashMap<>();
        f.put("customerId", customerId);
        f.put("flag", flag);
        f.put("goal", goal);
        f.put("way", "电话");
        f.put("result", "有意向");
        f.put("house", house);
        return f;
    }

    private Customer customer() {
        // Converts the first stored customer record into the app's Customer model with fastjson;
        // start adds exactly one.
        return JSON.toJavaObject(server.records("customer").get(0), Customer.class);
    }

    private Intent intentFor() {
        return new Intent(RuntimeEnvironment.getApplication(), CustomerFollowActivity.class).putExtra("customer", customer());
    }

    /**
     * Walks the request log from the newest entry back and returns the first non-GET; the loop has
     * no lower bound, so at least one non-GET request must exist.
     */
    private ErpServer.Req last() {
        List<ErpServer.Req> all = server.requests();
        for (int i = all.size() - 1; ; i--) {
            if (!all.get(i).method.equals("GET")) {
                return all.get(i);
            }
        }
    }

    /**
     * Writes three bytes to a cache-directory file and returns its path, giving the picker and
     * crop results a real non-empty file.
     */
    private static String photo(Activity a, String name) throws IOException {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f.getPath();
    }
}
