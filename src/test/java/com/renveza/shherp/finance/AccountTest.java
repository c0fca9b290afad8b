/*
 * Tests the payable and receivable screens under Robolectric against a per-test ErpServer: lists
 * filtered to type OUT or IN, deleting and editing through faked context-menu selections, and the
 * add and edit forms, whose amounts must keep their decimals. setUp seeds two tags for each type,
 * entry adds cashFlow records directly, and fill waits for the tags, fills and submits a form and
 * waits for it to finish. After a form returns, the list gets RESULT_OK through its shadow so that
 * it reloads.
 */
package com.renveza.shherp.finance;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.AccountPayableActivity;
import com.renveza.shherp.activity.AccountPayableListActivity;
import com.renveza.shherp.activity.AccountReceivableActivity;
import com.renveza.shherp.activity.AccountReceivableListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payables and receivables of a month: list, add, edit and delete, amounts with decimals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Per-test server, replaced in setUp.
     */
    private ErpServer server;

    /**
     * Logs in user 1 and seeds the tag lists that fill the forms' type spinners, cashFlow/tag/OUT
     * for payables and /IN for receivables.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(1);
        server.put("cashFlow/tag/OUT", Arrays.asList(map("item", "房租", "descr", "每月房租"), map("item", "水电", "descr", "")));
        server.put("cashFlow/tag/IN", Arrays.asList(map("item", "佣金", "descr", "成交佣金"), map("item", "其它", "descr", "")));
    }

    /**
     * Adds a cashFlow record with a fixed date and detail "旧" and returns what server.add gives
     * back; the edit tests read that same object after the PUT, so they rely on it being the
     * stored record.
     */
    private JSONObject entry(String type, String tag, Object cash) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("tag", tag);
        m.put("cash", cash);
        m.put("cashDate", "2026-12-01");
        m.put("detail", "旧");
        return server.add("cashFlow", m);
    }

    /**
     * Calls onContextItemSelected with a menu item whose menu info gives the row as both position
     * and id; the target view is null, so the handler can go only by the position.
     */
    private static void contextItem(Activity a, int id, final int position) {
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        a.onContextItemSelected(item);
    }

    /** Fills the form once the tags have come, and submits it. */
    private static void fill(final Activity form, String money, int tag) {
        // Spinner index 0 comes before the tags, so with two tags loaded the count is 3; waiting
        // for more than 2 means the tags have arrived.
        final Spinner type = form.findViewById(R.id.sp_type);
        TestServer.await(() -> type.getCount() > 2);
        ((EditText) form.findViewById(R.id.et_money)).setText(money);
        ((EditText) form.findViewById(R.id.et_detail)).setText("说明");
        // tag is a spinner index: for payables 2 is 水电; for receivables 1 is 佣金 and 2 is 其它.
        type.setSelection(tag);
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after a successful save, so the server's records are final once
        // this returns.
        TestServer.await(form::isFinishing);
    }

    /**
     * The payables list shows only OUT records; deleting row 1, 水电, removes that record and leaves
     * the other two.
     */
    @Test
    public void payablesListAndDelete() {
        entry("OUT", "房租", 3000.5);
        JSONObject gone = entry("OUT", "水电", 120);
        entry("IN", "佣金", 9000);
        final Activity list = Robolectric.buildActivity(AccountPayableListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("3000.5"));
        assertTrue(shown(list).contains("水电"));
        assertFalse(shown(list).contains("佣金"));

        // The test expects the OUT rows in insertion order, so position 1 is 水电.
        contextItem(list, R.id.delete, 1);
        TestServer.await(() -> !shown(list).contains("水电"));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.records("cashFlow").size());
        assertFalse(server.records("cashFlow").contains(gone));
    }

    /**
     * A new payable of "100.5" is stored with its decimal and type OUT, then listed once the list
     * gets the result.
     */
    @Test
    public void payableAddKeepsDecimals() {
        final Activity list = Robolectric.buildActivity(AccountPayableListActivity.class).setup().get();
        TestServer.settle();
        list.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AccountPayableActivity.class, next).setup().get();
        fill(form, "100.5", 2);
        List<JSONObject> saved = server.records("cashFlow");
        assertEquals("100.5", saved.get(0).getString("cash"));
        assertEquals("水电", saved.get(0).getString("tag"));
        assertEquals("OUT", saved.get(0).getString("type"));
        assertEquals("说明", saved.get(0).getString("detail"));

        // Hands RESULT_OK for the form's intent back to the list, which reloads and shows the new
        // amount.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
        TestServer.await(() -> shown(list).contains("100.5"));
    }

    /**
     * Editing reuses the form: cash 3000 is shown as "3000.0", and saving sends a PUT that changes
     * the record in place.
     */
    @Test
    public void payableEditKeepsDecimals() {
        JSONObject old = entry("OUT", "房租", 3000);
        final Activity list = Robolectric.buildActivity(AccountPayableListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("房租"));
        contextItem(list, R.id.edit, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AccountPayableActivity.class, next).setup().get();
        assertTrue(shown(form).contains("3000.0"));
        fill(form, "2999.75", 2);
        // last(null, null) is the most recent request of any method and path, which must be the
        // save.
        assertEquals("PUT", last(null, null).method);
        assertEquals("2999.75", old.getString("cash"));
        assertEquals("水电", old.getString("tag"));
    }

    /**
     * The receivables list shows only IN records; deleting row 0 removes 8800.25 and keeps 其它.
     */
    @Test
    public void receivablesListAndDelete() {
        entry("IN", "佣金", 8800.25);
        entry("IN", "其它", 66);
        entry("OUT", "房租", 3000);
        final Activity list = Robolectric.buildActivity(AccountReceivableListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("8800.25"));
        assertFalse(shown(list).contains("房租"));

        contextItem(list, R.id.delete, 0);
        TestServer.await(() -> !shown(list).contains("8800.25"));
        assertTrue(shown(list).contains("其它"));
    }

    /**
     * Add, then edit the same receivable: the edit updates that record, so one record remains,
     * holding 600.25 and tag 其它.
     */
    @Test
    public void receivableAddAndEdit() {
        final Activity list = Robolectric.buildActivity(AccountReceivableListActivity.class).setup().get();
        TestServer.settle();
        list.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        fill(Robolectric.buildActivity(AccountReceivableActivity.class, add).setup().get(), "500.5", 1);
        JSONObject saved = server.records("cashFlow").get(0);
        assertEquals("500.5", saved.getString("cash"));
        assertEquals("IN", saved.getString("type"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestServer.await(() -> shown(list).contains("500.5"));

        contextItem(list, R.id.edit, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        fill(Robolectric.buildActivity(AccountReceivableActivity.class, edit).setup().get(), "600.25", 2);
        assertEquals("600.25", saved.getString("cash"));
        assertEquals("其它", saved.getString("tag"));
        assertEquals(1, server.records("cashFlow").size());
    }

    /**
     * Submitting with no amount, then with an amount while the leading type entry is still
     * selected, must each stop at a toast and send no request.
     */
    @Test
    public void formRulesSendNothing() {
        final Activity form = Robolectric.buildActivity(AccountPayableActivity.class).setup().get();
        final Spinner type = form.findViewById(R.id.sp_type);
        TestServer.await(() -> type.getCount() > 2);
        // Taken after the tags have loaded, so only requests caused by the submits could change
        // this count.
        int before = server.requests().size();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("金额不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_money)).setText("12.5");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        assertEquals(before, server.requests().size());
        assertFalse(form.isFinishing());
    }

    /**
     * With an empty IN tag list the spinner holds only its leading entry, so no type can be chosen
     * and the submit is refused without saving.
     */
    @Test
    public void receivableWithoutTypesAsksForOne() {
        server.put("cashFlow/tag/IN", Arrays.asList());
        final Activity form = Robolectric.buildActivity(AccountReceivableActivity.class).setup().get();
        TestServer.await(() -> last("GET", "cashFlow/tag/IN") != null);
        TestServer.settle();
        ((EditText) form.findViewById(R.id.et_money)).setText("12.5");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        assertEquals(0, server.records("cashFlow").size());
        assertFalse(form.isFinishing());
    }
}
