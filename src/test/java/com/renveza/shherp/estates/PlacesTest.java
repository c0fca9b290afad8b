/*
 * Drives the place screens under Robolectric against a local ErpServer started for each test:
 * school search and school districts, the three-level area editor, home banners, and two store
 * finders. Each test seeds the server's answers with put or its records with add, builds an
 * activity, and waits with TestServer.await or settle for the asynchronous replies. It then checks
 * what the screen shows, the next started intent, or the requests the server recorded, found with
 * last. Dialogs that ask for a name are answered through answerDialog, which fills and confirms
 * the newest AlertDialog.
 */
package com.renveza.shherp.estates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.AreaManageActivity;
import com.renveza.shherp.activity.BannerActivity;
import com.renveza.shherp.activity.CourtListActivity;
import com.renveza.shherp.activity.CustomerActivity;
import com.renveza.shherp.activity.HouseListActivity;
import com.renveza.shherp.activity.QCStoreActivity;
import com.renveza.shherp.activity.QCStoreDetailActivity;
import com.renveza.shherp.activity.QuanChengStoreActivity;
import com.renveza.shherp.activity.SchoolAreaActivity;
import com.renveza.shherp.activity.SearchActivity;
import com.renveza.shherp.model.Area;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.pickPhoto;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.logIn;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schools, areas, home banners and stores. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Search flow end to end: typing a school prefix fetches suggestions, picking one loads that
     * school's courts, and tapping a court opens its houses. The seeded court has houseCount 4 and
     * priceAvg 32000.5, which the row must render as "在售4套" and, with two decimals, as
     * "均价32000.50元/㎡".
     */
    @Test
    public void schoolSearchToCourtsToHouses() {
        ErpServer server = TestServer.start();
        server.put("court/school", Arrays.asList("实验小学", "实验中学"));
        server.put("court/schoolArea", Arrays.asList(map("id", 3, "text", "阳光花园", "img", "upload/a.jpg", "houseCount", 4, "priceAvg", 32000.5)));
        // setup() takes the screen through create, start and resume, so the search view exists;
        // the query set next is also submitted because its flag is true.
        final Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("实验", true);
        // the screen's suggestion popup (a support ListPopupWindow, which Robolectric does not track)
        final ListPopupWindow suggestions = ReflectionHelpers.getField(search, "suggestionPopup");
        // The popup opens only after the court/school reply comes back, so the adapter count can
        // be checked only once isShowing holds.
        TestServer.await(suggestions::isShowing);
        assertEquals(2, suggestions.getListView().getAdapter().getCount());
        // The request carries the typed prefix, not a completed school name.
        assertEquals("实验", last(null, "court/school").params.get("schoolName"));

        // Item 0 is "实验小学", the first of the two seeded names, so the court lookup that follows
        // must carry that full name.
        suggestions.performItemClick(0);
        final RecyclerView courts = (RecyclerView) search.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(courts).contains("阳光花园"));
        assertTrue(TestServer.texts(courts).contains("在售4套"));
        assertTrue(TestServer.texts(courts).contains("均价32000.50元/㎡"));
        assertEquals("实验小学", last(null, "court/schoolArea").params.get("schoolName"));
        // Tapping the only court, id 3, starts HouseListActivity with that id as courtId together
        // with houseCase 2.
        tap(courts, 0);
        Intent houses = shadowOf(search).getNextStartedActivity();
        assertEquals(HouseListActivity.class.getName(), houses.getComponent().getClassName());
        assertEquals(2, houses.getIntExtra("houseCase", 0));
        assertEquals(3, houses.getIntExtra("courtId", 0));
    }

    /**
     * A school-district screen opened with a "search" extra lists that school's courts, and its
     * search field hands the same name on to SearchActivity.
     */
    @Test
    public void aSchoolsDistrictCourtsAndSearchingOn() {
        ErpServer server = TestServer.start();
        server.put("court/schoolArea", Arrays.asList(map("id", 3, "text", "阳光花园", "img", "upload/a.jpg")));
        server.put("court/school", Arrays.asList("实验小学"));
        // The "search" extra is the school name the screen sends to court/schoolArea, as the
        // assertion below checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolAreaActivity.class).putExtra("search", "实验小学");
        final Activity area = Robolectric.buildActivity(SchoolAreaActivity.class, intent).setup().get();
        final RecyclerView courts = (RecyclerView) area.findViewById(R.id.recycle_view);
        TestServer.await(() -> TestServer.texts(courts).contains("阳光花园"));
        assertEquals("实验小学", last(null, "court/schoolArea").params.get("schoolName"));
        tap(courts, 0);
        assertEquals(3, shadowOf(area).getNextStartedActivity().getIntExtra("courtId", 0));

        // Clicking the search view does not search in place; it starts SearchActivity, and that
        // intent is used to build the screen so the handed-over query can be checked.
        area.findViewById(R.id.searchView).performClick();
        Intent next = shadowOf(area).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        final Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        assertEquals("实验小学", ((SearchView) search.findViewById(R.id.sv_search)).getQuery().toString());
        // The prefilled query triggers a court/school lookup on its own, without any typing.
        TestServer.await(() -> last(null, "court/school") != null);
        assertEquals("实验小学", last(null, "court/school").params.get("schoolName"));
    }

    /**
     * Suggestions for the customer form's school field must pick up a school list whose reply came
     * back after typing had begun. The first filter runs while the reply is held and finds
     * nothing; once the reply is in, typing one more character must offer "实验小学".
     */
    @Test
    public void schoolSuggestionsIncludeSchoolsLoadedAfterTyping() {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.put("school/search", Arrays.asList(map("id", 1, "schoolName", "实验小学")));
        // A one-element array, so the anonymous observer can set a flag that the lambdas below
        // read; a plain local would have to be effectively final.
        final boolean[] filtered = {false};
        final AutoCompleteTextView school;
        // the server holds its answers until the first filter has run, as when typing is quicker than the list
        synchronized (server) {
            Activity form = Robolectric.buildActivity(CustomerActivity.class).setup().get();
            school = (AutoCompleteTextView) form.findViewById(R.id.actv_school);
            // Either callback counts as the filter having finished, since an adapter reports a
            // refreshed or emptied result through one or the other.
            school.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    filtered[0] = true;
                }

                @Override
                public void onInvalidated() {
                    filtered[0] = true;
                }
            });
            school.setText("实验");
            TestServer.await(() -> filtered[0]);
            // Still inside the synchronized block, so the school list cannot have arrived and the
            // adapter must be empty.
            assertEquals(0, school.getAdapter().getCount());
        }
        // Leaving the block releases the held reply; waiting for the recorded request and then
        // settling lets the screen store the list before it filters again.
        TestServer.await(() -> last(null, "school/search") != null);
        TestServer.settle();
        // Reset so the next wait sees the filter run for the new text, not the earlier one.
        filtered[0] = false;
        school.setText("实验小");
        TestServer.await(() -> filtered[0] && school.getAdapter().getCount() > 0);
        assertEquals("实验小学", school.getAdapter().getItem(0).toString());
    }

    /**
     * Area editor across province, city and county spinners: initial selection, adding a city,
     * renaming a county, then deleting a city and the province. Cities and counties are "area"
     * records linked by pid, so 3205 hangs under province 32 and 320505 under 3205.
     */
    @Test
    public void browseAddRenameAndDeleteAreas() {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.put("area/province", Arrays.asList(map("id", 32, "text", "江苏")));
        server.add("area", map("id", 3205, "text", "苏州", "pid", 32));
        server.add("area", map("id", 320505, "text", "虎丘区", "pid", 3205));
        final Activity areas = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
        final AppCompatSpinner city = (AppCompatSpinner) areas.findViewById(R.id.sp_city);
        final AppCompatSpinner county = (AppCompatSpinner) areas.findViewById(R.id.sp_county);
        // The county spinner fills last, after the province and city replies, so waiting on it
        // covers all three levels.
        TestServer.await(() -> county.getSelectedItem() != null);
        assertEquals("苏州", ((Area) city.getSelectedItem()).getText());
        assertEquals("虎丘区", ((Area) county.getSelectedItem()).getText());

        areas.findViewById(R.id.iv_add_city).performClick();
        answerDialog("无锡");
        TestServer.await(() -> city.getAdapter().getCount() == 2);
        // The test expects records in insertion order: 0 is 苏州 and 1 is 虎丘区, so the new city is at
        // index 2, and its pid "32" comes from the selected province.
        JSONObject added = server.records("area").get(2);
        assertEquals("无锡", added.getString("text"));
        assertEquals("32", added.getString("pid"));

        areas.findViewById(R.id.iv_edit_county).performClick();
        answerDialog("虎丘新区");
        // The rename must reach record 1, the county; settle then lets the spinner reload before
        // its selected name is checked.
        TestServer.await(() -> "虎丘新区".equals(server.records("area").get(1).getString("text")));
        TestServer.settle();
        assertEquals("虎丘新区", ((Area) county.getSelectedItem()).getText());

        // deleting the chosen city shows the next city's counties (none), not the deleted one's
        areas.findViewById(R.id.iv_delete_city).performClick();
        // Confirms the delete dialog; only the city's own record is removed, so three records drop
        // to two and 无锡 becomes the selected city.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> city.getAdapter().getCount() == 1 && county.getAdapter().getCount() == 0);
        assertEquals("无锡", ((Area) city.getSelectedItem()).getText());
        assertEquals(2, server.records("area").size());

        // deleting the only province leaves none of its cities listed
        areas.findViewById(R.id.iv_delete_province).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The DELETE to area/32 shows that the request was sent; settle then lets both dependent
        // spinners clear before they are counted.
        TestServer.await(() -> last("DELETE", "area/32") != null);
        TestServer.settle();
        assertEquals(0, city.getAdapter().getCount());
        assertEquals(0, county.getAdapter().getCount());
    }

    /**
     * With no provinces, every button that acts on a selected province or city must refuse with a
     * toast, and adding a province with a blank name must send nothing.
     */
    @Test
    public void areaChangesNeedTheLevelAbove() {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.put("area/province", new ArrayList<Object>());
        final Activity areas = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
        TestServer.settle();
        // The two arrays are paired by index: the first three buttons need a province and report
        // "请先选择省", the last two need a city and report "请先选择市".
        int[] buttons = {R.id.iv_edit_province, R.id.iv_delete_province, R.id.iv_add_city, R.id.iv_edit_city, R.id.iv_add_county};
        String[] said = {"请先选择省", "请先选择省", "请先选择省", "请先选择市", "请先选择市"};
        for (int i = 0; i < buttons.length; i++) {
            areas.findViewById(buttons[i]).performClick();
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
        }
        areas.findViewById(R.id.iv_add_province).performClick();
        // A name of only spaces counts as empty, so no request to the "area" path is recorded and
        // last returns null.
        answerDialog("  ");
        TestServer.settle();
        assertNull(last(null, "area"));
    }

    /**
     * Banner list: replacing an existing banner's photo, adding a banner through a new empty row,
     * and deleting that banner again.
     */
    @Test
    public void listAddReplaceAndDeleteBanners() throws IOException {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.add("content/banner", map("img", "upload/a.jpg"));
        final Activity banners = Robolectric.buildActivity(BannerActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) banners.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);

        // pickPhoto supplies an image for the picker opened from the row's image; after the upload
        // the record's img is a new .jpg name, so it must differ from "upload/a.jpg".
        pickPhoto(banners, list.getChildAt(0).findViewById(R.id.iv_banner));
        TestServer.await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.records("content/banner").get(0).getString("img").endsWith(".jpg"));
        assertTrue(!"upload/a.jpg".equals(server.records("content/banner").get(0).getString("img")));

        // Adding only appends a blank row at position 1; the record is created once a photo is
        // picked for that row, which is why the count reaches 2 only after pickPhoto.
        banners.findViewById(R.id.iv_add).performClick();
        TestServer.settle();
        pickPhoto(banners, list.getChildAt(1).findViewById(R.id.iv_banner));
        TestServer.await(() -> server.records("content/banner").size() == 2 && "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The id the server gave the new banner, used below to check the delete request's path.
        final int addedId = server.records("content/banner").get(1).getIntValue("id");
        TestServer.settle();

        // Deleting row 1 must hit content/banner/{id} for the added banner, and the list shrinks
        // back to the original one.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        TestServer.await(() -> server.records("content/banner").size() == 1);
        assertEquals("content/banner/" + addedId, last(null, "content/banner/" + addedId).path);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Store finder: districts appear as option menu items whose item id is the area id, 320505
     * here; choosing one lists its outlets, a row opens the store detail, and the title icon
     * switches to the map.
     */
    @Test
    public void storeFinderByDistrictAndStoreDetail() {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.add("area", map("id", 320505, "text", "虎丘区", "pid", 3205));
        server.add("outlet", map("id", 7, "areaId", 320505, "name", "狮山店", "mgrName", "李店长", "mgrPhone", "13900000000",
                "address", "狮山路1号", "businessHours", "9:00-18:00"));
        final Activity stores = Robolectric.buildActivity(QCStoreActivity.class).setup().get();
        // The district menu is built from the area/cityList reply, so that request must be
        // recorded and settled before the menu is created.
        TestServer.await(() -> last(null, "area/cityList") != null);
        TestServer.settle();
        // A RoboMenu passed through both callbacks by hand, as the framework would do when it
        // shows the options menu.
        Menu menu = new RoboMenu(stores);
        stores.onCreateOptionsMenu(menu);
        stores.onPrepareOptionsMenu(menu);
        assertEquals("虎丘区", menu.findItem(320505).getTitle().toString());
        stores.onOptionsItemSelected(menu.findItem(320505));
        final RecyclerView list = (RecyclerView) stores.findViewById(R.id.listView_store);
        TestServer.await(() -> TestServer.texts(list).contains("狮山店"));
        assertTrue(TestServer.texts(list).contains("狮山路1号"));

        tap(list, 0);
        Intent detail = shadowOf(stores).getNextStartedActivity();
        assertEquals(7, detail.getIntExtra("outletId", 0));
        final Activity store = Robolectric.buildActivity(QCStoreDetailActivity.class, detail).setup().get();
        // The hours text is the wait condition, so the detail reply is on screen before the
        // manager, phone and address are checked.
        TestServer.await(() -> "9:00-18:00".equals(((TextView) store.findViewById(R.id.tv_bussiness_hours)).getText().toString()));
        String shown = shown(store);
        assertTrue(shown, shown.contains("李店长") && shown.contains("13900000000") && shown.contains("狮山路1号"));

        // The icon belongs to the store list screen, not the detail; clicking it swaps the list
        // for the map view.
        stores.findViewById(R.id.title_right_icon).performClick();
        assertEquals(View.VISIBLE, stores.findViewById(R.id.mTexturemap).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Second store finder: a district list instead of a menu; a district row loads that district's
     * outlets, and an outlet row opens its courts.
     */
    @Test
    public void districtToStoresToStoreCourts() {
        ErpServer server = TestServer.start();
        logIn("超级管理员");
        server.add("area", map("id", 320505, "text", "虎丘区", "pid", 3205));
        server.add("area", map("id", 320506, "text", "吴中区", "pid", 3205));
        server.add("outlet", map("id", 7, "areaId", 320506, "name", "吴中店", "mgrName", "王店长"));
        final Activity stores = Robolectric.buildActivity(QuanChengStoreActivity.class).setup().get();
        final RecyclerView districts = (RecyclerView) stores.findViewById(R.id.listView_district);
        TestServer.await(() -> TestServer.texts(districts).contains("吴中区"));

        // Row 1 is 吴中区, the second district added, so outlets are requested with id "320506" and
        // only 吴中店 matches.
        tap(districts, 1);
        final RecyclerView outlets = (RecyclerView) stores.findViewById(R.id.listView_store);
        TestServer.await(() -> TestServer.texts(outlets).contains("吴中店"));
        assertEquals("320506", last(null, "outlet/area").params.get("id"));
        tap(outlets, 0);
        // The court list is opened with case 2 and the tapped outlet's id 7.
        Intent courts = shadowOf(stores).getNextStartedActivity();
        assertEquals(CourtListActivity.class.getName(), courts.getComponent().getClassName());
        assertEquals(2, courts.getIntExtra("case", 0));
        assertEquals(7, courts.getIntExtra("outletId", 0));
    }

    /**
     * Answers the newest AlertDialog, whose custom view must be an EditText (the cast fails
     * otherwise), and presses its positive button.
     */
    private static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
