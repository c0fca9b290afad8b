/*
 * Drives the court management screens under Robolectric against an ErpServer started fresh in each
 * test, with a manager logged in for all but the outlet case. Each test seeds the server with put
 * (a fixed answer for a path) or add (stored records), builds an activity, waits on a view
 * condition, then checks both the screen and what the server received or stored. Flows that return
 * a result are wired by hand: the Intent taken from getNextStartedActivity builds the next
 * activity, and its result goes back through receiveResult. The fake location and address set on
 * LocationClient and GeoCoder are static, so clearLocation resets them after every test.
 */
package com.renveza.shherp.estates;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CheckCourtActivity;
import com.renveza.shherp.activity.CourtActivity;
import com.renveza.shherp.activity.CourtListActivity;
import com.renveza.shherp.activity.HouseListActivity;
import com.renveza.shherp.activity.LocationActivity;
import com.renveza.shherp.activity.ToCheckCourtListActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.Court;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.pickPhoto;
import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.logIn;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing courts: the list with review state, add, edit, a location, an outlet's courts and the review. */
@RunWith(RobolectricTestRunner.class)
public class CourtManageTest {

    /**
     * Runs after every test so a fix or address set by one test cannot reach the next; the
     * validation test depends on this, because its first LocationActivity must start with no
     * location given.
     */
    @After
    public void clearLocation() {
        LocationClient.setLocation(null);
        GeoCoder.setAddress(null);
    }

    /**
     * Seeds courts with flag 1, 2 and 4 and checks that the three rows together show the awaiting,
     * reviewed and returned labels; only the joined text is checked, so which flag gives which
     * label is not pinned here.
     */
    @Test
    public void listAndSearchCourtsWithReviewState() {
        ErpServer server = TestServer.start();
        logIn("店长");
        server.put("court/mgr/search", Arrays.asList(map("id", 1, "text", "甲小区", "flag", 1),
                map("id", 2, "text", "乙小区", "flag", 2), map("id", 3, "text", "丙小区", "flag", 4, "reason", "名称重复")));
        final Activity list = Robolectric.buildActivity(CourtListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The list carries footer views, so three court rows are present when getCount minus the
        // footer count equals 3.
        TestServer.await(() -> rows.getCount() - rows.getFooterViewsCount() == 3);
        String shown = "";
        for (int i = 0; i < 3; i++) {
            shown += TestServer.texts(rows.getAdapter().getView(i, null, rows));
        }
        assertTrue(shown, shown.contains("待审核") && shown.contains("已审核") && shown.contains("退审"));

        // Position 2 is the flag-4 court, the only one with a reason, and that reason must become
        // the dialog's message.
        rows.performItemClick(null, 2, 2);
        assertEquals("名称重复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("丙", true);
        // Submitting the query sends a new search; after settling, the newest search request
        // carries the typed text as its text parameter.
        TestServer.settle();
        assertEquals("丙", last(null, "court/mgr/search").params.get("text"));
    }

    @Test
    public void searchedCourtWithoutSchoolsShowsNone() {
        // Checks that rows from a second search, whose courts have no schools, do not keep the
        // school line drawn for the first search's rows.
        ErpServer server = TestServer.start();
        logIn("店长");
        server.put("court/mgr/search", Arrays.asList(map("id", 1, "text", "甲小区", "schools", Arrays.asList(map("schoolName", "实验小学")))));
        final Activity list = Robolectric.buildActivity(CourtListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // Waiting for the school line first proves it was drawn, so its absence at the end comes
        // from the new results and not from a slow first load.
        TestServer.await(() -> TestServer.texts(rows).contains("学校：实验小学"));
        // The answer is swapped before the query is submitted, so the second search returns only
        // the court without schools.
        server.put("court/mgr/search", Arrays.asList(map("id", 2, "text", "乙小区")));
        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("乙", true);
        TestServer.await(() -> TestServer.texts(rows).contains("乙小区"));
        assertFalse(TestServer.texts(rows).contains("实验小学"));
    }

    @Test
    public void courtListPagesUntilTheTotal() {
        ErpServer server = TestServer.start();
        logIn("店长");
        List<Map<String, Object>> courts = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            courts.add(map("id", i, "text", "小区" + i, "flag", 2));
        }
        server.put("court/mgr/search", courts);
        final Activity list = Robolectric.buildActivity(CourtListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The first load shows 20 of the 25 seeded courts, so one page here holds 20.
        TestServer.await(() -> rows.getCount() - rows.getFooterViewsCount() == 20);
        scrollToEnd(rows);
        // The second page brings the other 5, giving 25 rows, appended after the first 20 rather
        // than replacing them.
        TestServer.await(() -> rows.getCount() - rows.getFooterViewsCount() == 25);
        // Scrolling to the end again once all 25 are shown must not fetch anything; the request
        // count below stays at two.
        scrollToEnd(rows);
        TestServer.settle();
        // Position 25 lies just past the 25 courts, so it is the footer, which now reads that
        // there is no more data.
        assertEquals("没有更多数据了\n", TestServer.texts(rows.getAdapter().getView(25, null, rows)));
        int pages = 0;
        // Counts every recorded request on the search path: one for page 1 and one for page 2.
        for (ErpServer.Req r : server.requests()) {
            pages += r.path.equals("court/mgr/search") ? 1 : 0;
        }
        assertEquals(2, pages);
        assertEquals("2", last(null, "court/mgr/search").params.get("pageNo"));
        // Position 24, the last row, holds 小区25, the last seeded court, so both pages stayed in
        // order.
        assertTrue(TestServer.texts(rows.getAdapter().getView(24, null, rows)).contains("小区25"));
    }

    @Test
    public void addCourtWithPhotoAndLocation() throws IOException {
        ErpServer server = TestServer.start();
        logIn("店长");
        // Seeds the province, city and county the form's area spinners load.
        areas(server);
        final Activity list = Robolectric.buildActivity(CourtListActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(CourtActivity.class, add).setup().get();
        final AppCompatSpinner county = (AppCompatSpinner) form.findViewById(R.id.sp_county);
        // The county spinner fills after the area requests return; the only county seeded is 虎丘区,
        // so it must be the one selected.
        TestServer.await(() -> county.getSelectedItem() != null);
        assertEquals("虎丘区", ((Area) county.getSelectedItem()).getText());

        pickPhoto(form, form.findViewById(R.id.iv_img));
        // Tapping the location field starts LocationActivity for a result; the Intent is kept so
        // the result can be matched back to it.
        form.findViewById(R.id.tv_sale_gps).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        BDLocation fix = new BDLocation();
        fix.setLatitude(31.3);
        fix.setLongitude(120.6);
        // The fix and address are set before LocationActivity is built, so it has them as soon as
        // it starts.
        LocationClient.setLocation(fix);
        GeoCoder.setAddress("苏州市虎丘区狮山路");
        final Activity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        // The confirmed address is the reverse-geocoded text, not the coordinates.
        TestServer.await(() -> "苏州市虎丘区狮山路".equals(((TextView) location.findViewById(R.id.tv_address)).getText().toString()));
        location.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        // Robolectric does not deliver results between activities, so the location screen's result
        // Intent is handed to the form by hand.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("苏州市虎丘区狮山路", ((TextView) form.findViewById(R.id.tv_sale_gps)).getText().toString());

        ((EditText) form.findViewById(R.id.et_name)).setText("新小区");
        ((EditText) form.findViewById(R.id.et_school)).setText("实验小学");
        ((EditText) form.findViewById(R.id.et_developer)).setText("万科");
        ((EditText) form.findViewById(R.id.et_property_company)).setText("万科物业");
        ((EditText) form.findViewById(R.id.et_property_fee)).setText("2.5");
        ((EditText) form.findViewById(R.id.et_build_year)).setText("2010");
        // Every field plus the photo and the fix is filled in, so the submit passes validation and
        // the form finishes.
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("新增成功！", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.records("court").get(0);
        assertEquals("新小区", saved.getString("text"));
        // 320505 is the id of the seeded county 虎丘区, so the stored areaId comes from the county
        // spinner; lat 31.3 comes from the fake fix.
        assertEquals("320505", saved.getString("areaId"));
        assertEquals("31.3", saved.getString("lat"));
        assertEquals("苏州市虎丘区狮山路", saved.getString("address"));
        // A new court is stored with flag 1.
        assertEquals("1", saved.getString("flag"));
        // The stored image is a server path under upload/, so the picked photo was uploaded before
        // the court was saved.
        assertTrue(saved.getString("img").startsWith("upload/"));
        assertEquals("实验小学", saved.getJSONArray("schools").getJSONObject(0).getString("schoolName"));

        // Returning RESULT_OK for the add request makes the list search again: one search on start
        // plus one reload gives 2.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestServer.settle();
        assertEquals(2, count(null, "court/mgr/search"));
    }

    @Test
    public void courtFormNeedsPhotoAndLocationFix() {
        // Checks the form's check for a missing photo and the location screen's refusal to confirm
        // without a usable fix.
        ErpServer server = TestServer.start();
        logIn("店长");
        areas(server);
        final Activity form = Robolectric.buildActivity(CourtActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("新小区");
        // Only the name is filled in, so submitting stops at the missing photo with a toast.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());

        // No location has been set here, so the screen has no fix and confirming only shows the
        // wait toast and does not finish.
        final Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TestServer.settle();
        location.findViewById(R.id.btn_confirm).performClick();
        assertEquals("正在定位，请稍后", ShadowToast.getTextOfLatestToast());
        assertFalse(location.isFinishing());

        // a failed fix is no location either
        BDLocation failed = new BDLocation();
        // A fix whose type is TypeServerError is treated like no fix at all.
        failed.setLocType(BDLocation.TypeServerError);
        LocationClient.setLocation(failed);
        final Activity failing = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TestServer.settle();
        failing.findViewById(R.id.btn_confirm).performClick();
        assertEquals("正在定位，请稍后", ShadowToast.getTextOfLatestToast());
        assertFalse(failing.isFinishing());
        // None of these attempts reached the server: no request on the court/mgr path was
        // recorded.
        assertEquals(0, count(null, "court/mgr"));
    }

    @Test
    public void editCourtKeepsItsImage() {
        // Checks that editing a court sends a PUT and keeps its image when no new photo is picked.
        ErpServer server = TestServer.start();
        logIn("店长");
        areas(server);
        // The same map is both a stored record and the search answer, so the list row and the
        // saved record describe one court, id 5.
        Map<String, Object> court = map("id", 5, "text", "旧小区", "areaId", 320505, "developer", "甲", "propertyCompany", "乙物业",
                "builtYear", 2000, "lat", 31.3, "lng", 120.6, "address", "狮山路", "img", "upload/old.jpg", "flag", 2);
        server.add("court", court);
        server.put("court/mgr/search", Arrays.asList(court));
        final Activity list = Robolectric.buildActivity(CourtListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        TestServer.await(() -> TestServer.texts(rows).contains("旧小区"));
        final View row = rows.getChildAt(0);
        // No long press happens in the test, so the context menu's edit item is passed in directly
        // with menu info naming row 0.
        list.onContextItemSelected(new RoboMenuItem(R.id.edit) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(CourtActivity.class.getName(), edit.getComponent().getClassName());

        final Activity form = Robolectric.buildActivity(CourtActivity.class, edit).setup().get();
        final AppCompatSpinner county = (AppCompatSpinner) form.findViewById(R.id.sp_county);
        // Waiting for the county spinner makes sure the saved areaId is still 320505 once the form
        // has loaded its areas.
        TestServer.await(() -> county.getSelectedItem() != null);
        assertEquals("旧小区", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_developer)).setText("丙");
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // An edit is sent as PUT to court/mgr.
        assertEquals("PUT", last(null, "court/mgr").method);
        JSONObject saved = server.records("court").get(0);
        assertEquals("丙", saved.getString("developer"));
        // The old upload path is kept because no new photo was picked.
        assertEquals("upload/old.jpg", saved.getString("img"));
        assertEquals("320505", saved.getString("areaId"));
    }

    @Test
    public void anOutletsCourtsOpenTheirHouses() {
        // No user is logged in here; the list opens in case 2 for outlet 9 and must show only that
        // outlet's courts.
        ErpServer server = TestServer.start();
        server.add("court", map("id", 1, "text", "甲小区", "outletId", 9));
        server.add("court", map("id", 2, "text", "乙小区", "outletId", 8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourtListActivity.class).putExtra("case", 2).putExtra("outletId", 9);
        final Activity list = Robolectric.buildActivity(CourtListActivity.class, intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        TestServer.await(() -> TestServer.texts(rows).contains("甲小区"));
        assertFalse(TestServer.texts(rows).contains("乙小区"));
        // In this mode the add button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent houses = shadowOf(list).getNextStartedActivity();
        assertEquals(HouseListActivity.class.getName(), houses.getComponent().getClassName());
        // Clicking a court opens its houses with houseCase 2 and the court's id, 1.
        assertEquals(2, houses.getIntExtra("houseCase", 0));
        assertEquals(1, houses.getIntExtra("courtId", 0));
    }

    @Test
    public void reviewACourtAwaitingReview() {
        // The review list reads court/notReviewed while the review itself changes the stored court
        // record.
        ErpServer server = TestServer.start();
        logIn("店长");
        Map<String, Object> court = map("id", 5, "text", "待审小区", "flag", 1, "developer", "万科");
        server.add("court", court);
        server.put("court/notReviewed", Arrays.asList(court));
        final Activity list = Robolectric.buildActivity(ToCheckCourtListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(rows).contains("待审小区"));

        tap(rows, 0);
        Intent check = shadowOf(list).getNextStartedActivity();
        assertEquals(CheckCourtActivity.class.getName(), check.getComponent().getClassName());
        final Activity review = Robolectric.buildActivity(CheckCourtActivity.class, check).setup().get();
        // The review screen shows the court it was opened with, including the developer.
        assertTrue(shown(review).contains("开发商：万科"));
        review.findViewById(R.id.btn_pass).performClick();
        TestServer.await(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // Passing a review stores flag 2.
        assertEquals("2", server.records("court").get(0).getString("flag"));

        // The request count is taken before the result goes back, so the first request after it is
        // the list's reload, which must ask for page 1 again.
        int before = server.requests().size();
        shadowOf(list).receiveResult(check, Activity.RESULT_OK, null);
        TestServer.await(() -> server.requests().size() > before);
        assertEquals("1", server.requests().get(before).params.get("pageNo"));
    }

    @Test
    public void rejectingACourtNeedsAReason() {
        ErpServer server = TestServer.start();
        logIn("店长");
        server.add("court", map("id", 5, "text", "待审小区", "flag", 1));
        // The review screen needs only the court's id, passed as a Court extra in the Intent.
        Court court = new Court();
        court.setId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckCourtActivity.class).putExtra("court", court);
        final Activity review = Robolectric.buildActivity(CheckCourtActivity.class, intent).setup().get();
        review.findViewById(R.id.btn_reject).performClick();
        // Rejecting with an empty reason shows a toast and sends no review request.
        assertEquals("请输入驳回理由", ShadowToast.getTextOfLatestToast());
        assertNull(last(null, "court/review"));

        ((EditText) review.findViewById(R.id.et_reason)).setText("名称重复");
        review.findViewById(R.id.btn_reject).performClick();
        TestServer.await(review::isFinishing);
        JSONObject saved = server.records("court").get(0);
        // A rejection stores flag 4 together with its reason, the same pair the list's dialog
        // shows.
        assertEquals("4", saved.getString("flag"));
        assertEquals("名称重复", saved.getString("reason"));
    }

    /** A province answered as the app asks for it, its city and the city's county in the area store. */
    private static void areas(ErpServer server) {
        // Provinces come from the area/province answer, while the city and county are records
        // linked by pid: 320505 points to 3205, which points to 32; 320505 is the areaId the form
        // saves.
        server.put("area/province", Arrays.asList(map("id", 32, "text", "江苏")));
        server.add("area", map("id", 3205, "text", "苏州", "pid", 32));
        server.add("area", map("id", 320505, "text", "虎丘区", "pid", 3205));
    }

    private static void scrollToEnd(ListView rows) {
        // the list reports the scroll that brings its footer into view
        rows.setSelection(rows.getCount() - 2);
        ((AbsListView.OnScrollListener) rows).onScroll(rows, rows.getCount() - 2, 2, rows.getCount());
    }
}
