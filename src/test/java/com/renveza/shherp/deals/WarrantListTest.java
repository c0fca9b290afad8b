/*
 * Tests the warrant officer screens as a super administrator, with two areas seeded before each
 * test. Officers are seeded straight into the server, and openList opens the list and waits for
 * it. Row actions are fired through onRow, because the context menu item needs menu info that
 * carries the row position. Forms opened for a result hand their result back by hand through
 * receiveResult, after which the list reloads. Saved data is checked in two places: in the server
 * records, and in the method, path and params of the request returned by last(null, null).
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.WarrantActivity;
import com.renveza.shherp.activity.WarrantEditActivity;
import com.renveza.shherp.activity.WarrantExistActivity;
import com.renveza.shherp.activity.WarrantListActivity;
import com.renveza.shherp.model.WarrantOfficer;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Warrant officers: the list with its sort and row menu, making a user an officer, adding and editing. */
@RunWith(RobolectricTestRunner.class)
public class WarrantListTest {

    private ErpServer server;
    private int gusu;
    private int wuzhong;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The logged-in user has the 超级管理员 role.
        TestServer.logIn(server.addUser("13800000001", "pw", "超级管理员").getIntValue("id"));
        // The two area ids are kept so that saved areaId values can be compared against them.
        gusu = addArea("姑苏区");
        wuzhong = addArea("吴中区");
    }

    /**
     * Adds an area under parent 3205 and returns the id the server assigned to it.
     */
    private int addArea(String text) {
        Map<String, Object> area = new HashMap<>();
        area.put("text", text);
        area.put("pid", 3205);
        return server.add("area", area).getIntValue("id");
    }

    /**
     * Seeds an officer with a fixed phone, price 800 and point 50. The price appears in the list
     * row as 800元/单.
     */
    private JSONObject addOfficer(String name, int areaId, String areaText) {
        Map<String, Object> officer = new HashMap<>();
        officer.put("name", name);
        officer.put("phone", "13900000001");
        officer.put("areaId", areaId);
        officer.put("areaText", areaText);
        officer.put("price", 800);
        officer.put("point", 50);
        return server.add("warrantOfficer", officer);
    }

    /**
     * Opens the list and waits until its text contains shows, since the rows arrive
     * asynchronously.
     */
    private Activity openList(final String shows) {
        final Activity list = Robolectric.buildActivity(WarrantListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains(shows));
        return list;
    }

    /**
     * Selects the spinner entry whose text equals areaText. With no match the selection is left as
     * it was. With duplicate entries the last match wins, because the loop does not stop at the
     * first.
     */
    private static void select(Activity activity, String areaText) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.sp_area);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(areaText)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Delivers a context-menu item to the list as if it were chosen on the row at position. The
     * menu info has a null target view and uses position as both position and id, so the handler
     * can only rely on those two numbers.
     */
    private static void onRow(Activity list, int id, final int position) {
        list.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    @Test
    public void listsOfficersAndSorts() {
        addOfficer("王权证", gusu, "姑苏区");
        Activity list = openList("王权证");
        // A row shows the service area and, on the next line, the price per order.
        assertTrue(shown(list).contains("服务区域：姑苏区\n800元/单"));
        // The list's first load is sorted by point, descending.
        assertEquals("point", last(null, null).params.get("property"));
        assertEquals("DESC", last(null, null).params.get("direction"));
        // Each sort choice in the options menu changes the property sent: price first, then
        // area_text.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_price));
        TestServer.await(() -> "price".equals(last(null, null).params.get("property")));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_area));
        TestServer.await(() -> "area_text".equals(last(null, null).params.get("property")));
    }

    @Test
    public void makesExistingUserAnOfficer() {
        addOfficer("王权证", gusu, "姑苏区");
        // A second user with the 客户经理 role is the person picked below.
        JSONObject user = server.addUser("13900000002", "pw", "客户经理");
        user.put("name", "李经理");
        final Activity list = openList("王权证");
        list.findViewById(R.id.fab).performClick();
        // The floating button starts the form for a result, so the list can reload when the form
        // returns.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        final Activity exist = Robolectric.buildActivity(WarrantExistActivity.class, open.intent).setup().get();
        // Waits for the areas to load. Submitting with no person picked then gives a toast.
        TestServer.await(() -> ((Spinner) exist.findViewById(R.id.sp_area)).getCount() == 2);
        exist.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择人员！", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView input = (AutoCompleteTextView) exist.findViewById(R.id.et_referrer);
        // The suggestions hold two users, the logged-in one and the new one. Their order is not
        // fixed, so the index of 李经理 is looked up.
        TestServer.await(() -> input.getAdapter().getCount() == 2);
        // A ListView holding the same adapter is passed as the parent, the way a dropdown click
        // would pass it, so the listener can read the chosen item through it.
        ListView suggestions = new ListView(exist);
        suggestions.setAdapter(input.getAdapter());
        int at = input.getAdapter().getItem(0).toString().contains("李经理") ? 0 : 1;
        input.getOnItemClickListener().onItemClick(suggestions, null, at, at);
        select(exist, "吴中区");
        exist.findViewById(R.id.btn_submit).performClick();
        TestServer.await(exist::isFinishing);
        // Making a user an officer is sent to warrantOfficer/ followed by that user's id, together
        // with the chosen area's text.
        assertEquals("warrantOfficer/" + user.getIntValue("id"), last(null, null).path);
        assertEquals("吴中区", last(null, null).params.get("areaText"));

        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The result is handed back by hand. The list should then reload with two officers, not
        // counting footer views.
        shadowOf(list).receiveResult(open.intent, shadowOf(exist).getResultCode(), null);
        TestServer.await(() -> rows.getCount() - rows.getFooterViewsCount() == 2);
        // Scrolling to row 1 puts the new officer's row on screen so its text can be read.
        rows.setSelection(1);
        TestServer.await(() -> shown(list).contains("姓名：李经理\n电话：13900000002"));
    }

    @Test
    public void existingUserRetypedAfterPickIsNotAdded() {
        JSONObject user = server.addUser("13900000002", "pw", "客户经理");
        user.put("name", "李经理");
        final Activity exist = Robolectric.buildActivity(WarrantExistActivity.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) exist.findViewById(R.id.et_referrer);
        TestServer.await(() -> input.getAdapter().getCount() == 2
                && ((Spinner) exist.findViewById(R.id.sp_area)).getCount() == 2);
        ListView suggestions = new ListView(exist);
        suggestions.setAdapter(input.getAdapter());
        int at = input.getAdapter().getItem(0).toString().contains("李经理") ? 0 : 1;
        input.getOnItemClickListener().onItemClick(suggestions, null, at, at);
        // After retyping, submit must neither send a POST nor close the form.
        input.setText("张");
        exist.findViewById(R.id.btn_submit).performClick();
        // settle lets pending work run, so the checks below see any request the submit might have
        // made.
        TestServer.settle();
        assertFalse(exist.isFinishing());
        assertTrue(server.requests().stream().noneMatch(r -> r.method.equals("POST")));
    }

    @Test
    public void formsAskForAreaWhenNoneLoaded() {
        // Empty area lists from both area endpoints leave every form with no area to choose.
        server.put("area/all", new ArrayList<>());
        server.put("area/cityList", new ArrayList<>());
        final Activity add = Robolectric.buildActivity(WarrantActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_referrer)).setText("赵权证");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000005");
        TestServer.settle();
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so the next check cannot pass on the previous form's toast.
        ShadowToast.reset();
        final Activity edit = Robolectric.buildActivity(WarrantEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_price)).setText("900");
        TestServer.settle();
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A second user gives the suggestions two entries, and the first one is picked without
        // checking which user it is.
        server.addUser("13900000002", "pw", "客户经理");
        final Activity exist = Robolectric.buildActivity(WarrantExistActivity.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) exist.findViewById(R.id.et_referrer);
        TestServer.await(() -> input.getAdapter().getCount() == 2);
        TestServer.settle();
        ListView suggestions = new ListView(exist);
        suggestions.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        exist.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());
        // Only GET requests were made, so none of the three forms sent a write.
        assertTrue(server.requests().stream().noneMatch(r -> !r.method.equals("GET")));
    }

    @Test
    public void addsOfficer() {
        final Activity activity = Robolectric.buildActivity(WarrantActivity.class).setup().get();
        TestServer.await(() -> ((Spinner) activity.findViewById(R.id.sp_area)).getCount() == 2);
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting an empty form fails on the name first.
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_referrer)).setText("赵权证");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("1390000");
        activity.findViewById(R.id.btn_submit).performClick();
        // A seven-digit phone is rejected. Neither failed submit sent a POST.
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.method.equals("POST")));
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000005");
        select(activity, "吴中区");
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        JSONObject saved = server.records("warrantOfficer").get(0);
        // The four saved fields are joined into one string so a single assert covers them. The
        // areaId must equal the 吴中区 id.
        assertEquals("赵权证 13900000005 吴中区 " + wuzhong, saved.getString("name") + " " + saved.getString("phone")
                + " " + saved.getString("areaText") + " " + saved.getString("areaId"));
    }

    @Test
    public void editsAndDeletesOfficerFromRowMenu() {
        JSONObject officer = addOfficer("王权证", gusu, "姑苏区");
        final Activity list = openList("王权证");
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The long click is handled, which shows the row has a context menu registered.
        assertTrue(rows.getChildAt(0).performLongClick());

        // The edit item starts WarrantActivity for a result, with the officer in its intent.
        onRow(list, R.id.edit, 0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        final Activity edit = Robolectric.buildActivity(WarrantActivity.class, open.intent).setup().get();
        TestServer.await(() -> ((Spinner) edit.findViewById(R.id.sp_area)).getCount() == 2);
        // In edit mode the officer's area is preselected and the phone field is hidden.
        assertEquals("姑苏区", ((Spinner) edit.findViewById(R.id.sp_area)).getSelectedItem().toString());
        assertFalse(edit.findViewById(R.id.et_phone).isShown());
        select(edit, "吴中区");
        edit.findViewById(R.id.btn_submit).performClick();
        TestServer.await(edit::isFinishing);
        // Editing sends a PUT to the officer's own path rather than creating a new officer.
        assertEquals("PUT warrantOfficer/" + officer.getIntValue("id"), last(null, null).method + " " + last(null, null).path);
        shadowOf(list).receiveResult(open.intent, shadowOf(edit).getResultCode(), null);
        // Once the result is handed back, the list reloads and shows the new area.
        TestServer.await(() -> shown(list).contains("服务区域：吴中区"));

        // The delete item asks for confirmation, and the positive button deletes the officer.
        onRow(list, R.id.delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> !shown(list).contains("王权证"));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("warrantOfficer").isEmpty());
    }

    @Test
    public void addsAndEditsFullProfile() throws IOException {
        // WarrantEditActivity is the full profile form: price, service concept and advantage, and
        // a head photo.
        final Activity add = Robolectric.buildActivity(WarrantEditActivity.class).setup().get();
        TestServer.await(() -> ((Spinner) add.findViewById(R.id.sp_area)).getCount() == 2);
        add.findViewById(R.id.btn_submit).performClick();
        // The first complaint for an empty form is the missing price.
        assertEquals("价格不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_referrer)).setText("钱权证");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000006");
        ((EditText) add.findViewById(R.id.et_price)).setText("900");
        ((EditText) add.findViewById(R.id.et_service_concept)).setText("诚信");
        ((EditText) add.findViewById(R.id.et_service_advantage)).setText("快速");
        // The photo click starts a picker for a result. The returned path then starts a crop
        // screen for a result, and the crop's output Uri completes the pick.
        add.findViewById(R.id.iv_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        add.findViewById(R.id.btn_submit).performClick();
        TestServer.await(add::isFinishing);
        JSONObject saved = server.records("warrantOfficer").get(0);
        assertEquals("钱权证 900 诚信 快速", saved.getString("name") + " " + saved.getString("price") + " "
                + saved.getString("serviceConcept") + " " + saved.getString("serviceAdvantage"));
        // The photo is uploaded, and the record keeps the upload path.
        assertTrue(saved.getString("profile").startsWith("upload/"));

        // An officer parsed from JSON, with only id, area, price and profile set, is passed as the
        // extra that puts the form in edit mode.
        WarrantOfficer officer = JSONObject.parseObject("{\"id\":" + saved.getIntValue("id") + ",\"areaId\":" + wuzhong
                + ",\"price\":900,\"profile\":\"" + saved.getString("profile") + "\"}", WarrantOfficer.class);
        final Activity edit = Robolectric.buildActivity(WarrantEditActivity.class, new Intent().putExtra("warrantOfficer", officer)).setup().get();
        TestServer.await(() -> ((Spinner) edit.findViewById(R.id.sp_area)).getCount() == 2);
        // The passed areaId preselects its area. With no working time set, the working time field
        // stays empty.
        assertEquals("吴中区", ((Spinner) edit.findViewById(R.id.sp_area)).getSelectedItem().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.tv_working_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price)).setText("1000");
        edit.findViewById(R.id.btn_submit).performClick();
        TestServer.await(edit::isFinishing);
        assertEquals("PUT warrantOfficer/" + officer.getId(), last(null, null).method + " " + last(null, null).path);
        assertEquals("1000", last(null, null).params.get("price"));
        // With no working time, no workingTime param is sent. The profile path is sent back
        // unchanged because no new photo was picked.
        assertNull(last(null, null).params.get("workingTime"));
        assertEquals(saved.getString("profile"), last(null, null).params.get("profile"));
    }
}
