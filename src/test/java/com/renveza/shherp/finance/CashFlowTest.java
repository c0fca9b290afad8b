/*
 * Drives the cash-flow month list and the cash-flow entry form under Robolectric against an
 * in-process ErpServer. Each test starts a fresh server, logs in user 1 and seeds the income and
 * expense tag lists that fill the form's subject spinner. Records added through entry() live in
 * the server's "cashFlow" store, so a test can read back that same object, or the server records,
 * to check what the form sent. The helpers set the picker dialog's NumberPicker wheels and find
 * activities started for a result.
 */
package com.renveza.shherp.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.AddFinancialActivity;
import com.renveza.shherp.activity.CashFlowListActivity;
import com.renveza.shherp.activity.base.BaseActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.collect;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subject's cash flow by month, and the cash-flow entry form for adding and editing. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowTest {

    private ErpServer server;
    /**
     * Read when JUnit creates the instance for each test, so the year in the seeded entries
     * matches the year given to the pickers and the year in the saved dates within that test.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(1);
        // The IN list has two tags and the OUT list three. The form tests wait for spinner counts
        // of 2 and 3 to tell which list has loaded, so changing these sizes breaks those waits.
        server.put("cashFlow/tag/IN", Arrays.asList(tag("佣金实收", "成交佣金"), tag("其它实收", "其它")));
        server.put("cashFlow/tag/OUT", Arrays.asList(tag("房租", "每月房租"), tag("提成", "员工提成"), tag("其它支出", "")));
    }

    /**
     * Builds one subject: item is the text the spinner shows and descr its description, which is
     * kept as an empty string when blank rather than left out.
     */
    private static JSONObject tag(String item, String descr) {
        JSONObject t = new JSONObject();
        t.put("item", item);
        t.put("descr", descr);
        return t;
    }

    /**
     * Stores an OUT record with a fixed cash amount and cash date and returns the object the
     * server holds. The year and month are Objects so a month can be an int or a zero-padded
     * string; the first test uses both forms. It also asserts on the returned object after an
     * edit.
     */
    private JSONObject entry(String item, Object y, Object m, String detail) {
        Map<String, Object> e = new HashMap<>();
        e.put("type", "OUT");
        e.put("item", item);
        e.put("year", y);
        e.put("month", m);
        e.put("detail", detail);
        e.put("cash", 3000);
        e.put("cashDate", "2025-01-05");
        return server.add("cashFlow", e);
    }

    /** Sets the wheels of the open picker dialog and confirms it. */
    private static void pick(int... values) {
        // collect gathers the wheels in view-tree order and the values are applied in that same
        // order: pick(y, m) for the year-month picker and pick(y, m, d) for the date picker.
        // Wheels without a value keep their setting, and passing more values than there are wheels
        // throws IndexOutOfBoundsException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Drains the queue of activities started for a result and returns the first one whose class
     * name ends with className. Intents skipped on the way are consumed and cannot be fetched
     * again, and an empty queue fails the test with an AssertionError.
     */
    private static ShadowActivity.IntentForResult started(Activity a, String className) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent().getClassName().endsWith(className)) {
                return r;
            }
        }
        throw new AssertionError(className + " not started");
    }

    @Test
    public void monthPickReloadsAndRowOpensEditor() {
        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 month the list opens on; for
        // example, January gives 0 + 1 = 1.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        entry("房租", year, month, "本月房租");
        entry("提成", year, month, "本月提成");
        JSONObject january = entry("房租", year - 1, "01", "去年一月房租");
        // The list opens for one item and type. The second entry falls in the same month but has
        // another item, and the assertFalse below checks that it is filtered out.
        Intent intent = new Intent().putExtra("item", "房租").putExtra("type", "OUT");
        final BaseActivity list = Robolectric.buildActivity(CashFlowListActivity.class, intent).setup().get();
        TestServer.await(() -> shown(list).contains("本月房租"));
        assertFalse(shown(list).contains("本月提成"));

        list.getRightTextView().performClick();
        // Picking last year and month 1 reloads the list. The header then reads that year plus
        // "-01", padded the same way as the seeded month string.
        pick(year - 1, 1);
        TestServer.await(() -> shown(list).contains("去年一月房租"));
        assertEquals((year - 1) + "-01", list.getRightTextView().getText().toString());
        assertFalse(shown(list).contains("本月房租"));

        RecyclerView rv = list.findViewById(R.id.recycle_view);
        // After the reload the January entry is the only row, so tapping row 0 opens the editor on
        // that record.
        tap(rv, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(AddFinancialActivity.class, edit).setup().get();
        final Spinner type = form.findViewById(R.id.sp_type);
        // The form loads its tags asynchronously. The wait ends once the spinner has selected the
        // entry's item, and only then is that tag's description on screen.
        TestServer.await(() -> type.getSelectedItem() != null && "房租".equals(type.getSelectedItem().toString()));
        assertTrue(shown(form).contains("每月房租"));
        assertEquals("2025-01-05", ((TextView) form.findViewById(R.id.cash_date)).getText().toString());
        ((EditText) form.findViewById(R.id.tv_money)).setText("2500.5");
        form.findViewById(R.id.tv_confirm).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // january is the object the server holds, so these checks see the edit: cash is replaced,
        // while type and cash date keep their original values.
        assertEquals("2500.5", january.getString("cash"));
        assertEquals("OUT", january.getString("type"));
        assertEquals("2025-01-05", january.getString("cashDate"));

        list.getRightTextView().performClick();
        // Two years back has no entries, so the reload must drop the January row.
        pick(year - 2, 1);
        TestServer.await(() -> !shown(list).contains("去年一月房租"));
    }

    @Test
    public void addEntryWithDateAndPicture() throws IOException {
        // Opened with no extras, the form adds a new entry and starts on the income side.
        final Activity form = Robolectric.buildActivity(AddFinancialActivity.class).setup().get();
        final Spinner inOut = form.findViewById(R.id.sp_inOrOut);
        final Spinner type = form.findViewById(R.id.sp_type);
        // A count of 2 means the IN tags have loaded; after switching to the expense side the test
        // waits for the OUT count of 3.
        TestServer.await(() -> type.getCount() == 2);
        assertEquals("收入", inOut.getSelectedItem());
        assertEquals("佣金实收", type.getSelectedItem().toString());
        inOut.setSelection(1);
        TestServer.await(() -> type.getCount() == 3);
        // Lets the pending selection callbacks run, so the new list's default subject and the date
        // row are in place before the checks.
        TestServer.settle();
        assertEquals("房租", type.getSelectedItem().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_date).getVisibility());

        form.findViewById(R.id.cash_date).performClick();
        // Year, month and day wheels. The month is 1-based here, since the saved cashDate ends in
        // "-05-20".
        pick(year, 5, 20);
        ((EditText) form.findViewById(R.id.tv_detail)).setText("五月房租");
        ((EditText) form.findViewById(R.id.tv_money)).setText("3200.5");

        // A real file is written so that the path handed back through the picker and crop results
        // exists.
        File photo = File.createTempFile("receipt", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        form.findViewById(R.id.iv_picture).performClick();
        // The picture flow has two steps: the photo picker's result makes the form start a crop,
        // whose result carries the output Uri. started() consumes the queue, so the two lookups
        // must stay in this order.
        ShadowActivity.IntentForResult picker = started(form, "PhotoPickerActivity");
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = started(form, "UCropActivity");
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));

        form.findViewById(R.id.tv_confirm).performClick();
        TestServer.await(form::isFinishing);
        JSONObject saved = server.records("cashFlow").get(0);
        assertEquals("房租", saved.getString("item"));
        assertEquals("OUT", saved.getString("type"));
        assertEquals("3200.5", saved.getString("cash"));
        assertEquals(year + "-05-20", saved.getString("cashDate"));
        // The saved record holds the server's upload path, not the local file path.
        assertTrue(saved.getString("pic").startsWith("upload/"));
    }

    @Test
    public void commissionNeedsDetailMoneyAndDeal() {
        // The default income subject is the commission tag. On load it prompts for a deal and
        // starts the deal list, which is checked just below.
        final Activity form = Robolectric.buildActivity(AddFinancialActivity.class).setup().get();
        final Spinner type = form.findViewById(R.id.sp_type);
        TestServer.await(() -> type.getCount() == 2);
        TestServer.settle();
        assertEquals("请选择成交记录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult dealPicker = started(form, "MyDealListActivity");
        // The request count is taken here so the check further down can prove that no save was
        // sent while validation kept failing.
        int before = server.requests().size();
        form.findViewById(R.id.tv_confirm).performClick();
        // Each click reports only the first missing input: detail first as a toast, then money as
        // a field error, then the deal as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("不能为空！"));
        ((EditText) form.findViewById(R.id.tv_detail)).setText("三月佣金");
        form.findViewById(R.id.tv_confirm).performClick();
        assertTrue(((EditText) form.findViewById(R.id.tv_money)).getError() != null);
        ((EditText) form.findViewById(R.id.tv_money)).setText("5000");
        // Clearing the toasts makes sure the deal prompt checked next comes from this click and
        // not from the one shown on load.
        ShadowToast.reset();
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择成交记录", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        assertEquals(before, server.requests().size());

        // Returning a dealId and title fills in the deal. The saved record then carries dealId 7
        // and attachType 0.
        shadowOf(form).receiveResult(dealPicker.intent, Activity.RESULT_OK, new Intent().putExtra("dealId", 7).putExtra("title", "阳光花园"));
        assertTrue(shown(form).contains("阳光花园"));
        form.findViewById(R.id.tv_confirm).performClick();
        TestServer.await(form::isFinishing);
        JSONObject saved = server.records("cashFlow").get(0);
        assertEquals("佣金实收", saved.getString("item"));
        assertEquals("IN", saved.getString("type"));
        assertEquals("7", saved.getString("dealId"));
        assertEquals("0", saved.getString("attachType"));
    }

    @Test
    public void incomeOfAnotherSubjectNeedsNoDeal() {
        // With an empty IN list there is no subject to pick, so a submit that has detail and money
        // gets the subject prompt instead.
        server.put("cashFlow/tag/IN", Arrays.asList());
        final Activity empty = Robolectric.buildActivity(AddFinancialActivity.class).setup().get();
        // With no tags, the spinner count never changes, so the test waits on the tag request
        // itself.
        TestServer.await(() -> TestServer.count("GET", "cashFlow/tag/IN") == 1);
        TestServer.settle();
        ((EditText) empty.findViewById(R.id.tv_detail)).setText("三月租金");
        ((EditText) empty.findViewById(R.id.tv_money)).setText("2000");
        empty.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择财务科目", ShadowToast.getTextOfLatestToast());

        server.put("cashFlow/tag/IN", Arrays.asList(tag("佣金实收", "成交佣金"), tag("其它实收", "其它"), tag("租金实收", "门店转租")));
        final Activity form = Robolectric.buildActivity(AddFinancialActivity.class).setup().get();
        final Spinner type = form.findViewById(R.id.sp_type);
        TestServer.await(() -> type.getCount() == 3);
        // Index 2 is the third tag, an income that is not the commission. Its deal row is hidden,
        // and the saved record has no dealId key.
        type.setSelection(2);
        TestServer.settle();
        assertEquals(View.GONE, form.findViewById(R.id.ll_deal).getVisibility());
        ((EditText) form.findViewById(R.id.tv_detail)).setText("三月租金");
        ((EditText) form.findViewById(R.id.tv_money)).setText("2000");
        form.findViewById(R.id.tv_confirm).performClick();
        TestServer.await(form::isFinishing);
        JSONObject saved = server.records("cashFlow").get(0);
        assertEquals("租金实收", saved.getString("item"));
        assertEquals("IN", saved.getString("type"));
        assertFalse(saved.containsKey("dealId"));
    }
}
