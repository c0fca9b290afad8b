/*
 * Tests the monthly report screen, the form that adds an expense note and the screen that binds
 * the finance contact's phone, all against an in-process server. report() builds the payload for
 * both the cash path and the plan path, so the two views differ only in their income and note
 * type. lastParam reads the request log to check which month or phone a screen sent. pickDate and
 * the inline wheel code set dialogs and confirm them with the positive button.
 */
package com.renveza.shherp.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.AddReportFinancialActivity;
import com.renveza.shherp.activity.FinancialPersonnelActivity;
import com.renveza.shherp.activity.ReportFinancialActivity;
import com.renveza.shherp.activity.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.collect;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monthly cash-flow report, its expense notes, and the finance person's phone. */
@RunWith(RobolectricTestRunner.class)
public class ReportFinancialTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(1);
    }

    /**
     * income is the only amount that varies. noteType names the single note placed in both the
     * cfnsSum and cfpnsSum lists, each with a fee of 1200; the other totals are fixed.
     */
    private static JSONObject report(int income, String noteType) {
        JSONObject r = new JSONObject();
        r.put("income", income);
        r.put("accountsReceivable", 800);
        r.put("balance", 5000);
        r.put("profit", 3000);
        r.put("monthEarlyCash", 2000);
        r.put("cfnsSum", Arrays.asList(note(noteType)));
        r.put("cfpnsSum", Arrays.asList(note(noteType)));
        return r;
    }

    private static JSONObject note(String type) {
        JSONObject note = new JSONObject();
        note.put("fee", 1200);
        note.put("type", type);
        return note;
    }

    /**
     * Scans every request in order and overwrites v on each match, so it returns the key's value
     * from the latest request to path. It returns null if no request matched or the latest match
     * lacked the key.
     */
    private String lastParam(String path, String key) {
        String v = null;
        for (ErpServer.Req r : server.requests()) {
            if (r.path.equals(path)) {
                v = r.params.get(key);
            }
        }
        return v;
    }

    /**
     * updateDate takes a zero-based month, so m - 1 converts it: March, passed as 3, becomes index
     * 2. Idling the main looper runs the date listener, so the field text and any toast are
     * updated before the caller goes on.
     */
    private static void pickDate(View field, int y, int m, int d) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void monthlyReportCashAndPlan() {
        server.put("cashFlowNote/cash", report(9000, "房租"));
        server.put("cashFlowNote/plan", report(12000, "提成"));
        final BaseActivity a = Robolectric.buildActivity(ReportFinancialActivity.class).setup().get();
        // The cash payload's income of 9000 is shown beside the commission label, and the
        // receivable of 800 appears with a currency sign.
        TestServer.await(() -> shown(a).contains("佣金实收 9000"));
        assertTrue(shown(a).contains("1200 房租"));
        assertTrue(shown(a).contains("营业利润"));
        assertTrue(shown(a).contains("￥800"));

        a.getRightTextView().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // Wheel 0 is the year and wheel 1 the month. Month 3 makes the request's createTime the
        // first day of that month, and the header shows year-month.
        wheels.get(0).setValue(2025);
        wheels.get(1).setValue(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "2025-03-01".equals(lastParam("cashFlowNote/cash", "createTime")));
        assertEquals("2025-03", a.getRightTextView().getText().toString());

        // Tapping the profit row switches to the plan view, which requests the plan path with the
        // month picked above.
        a.findViewById(R.id.ll_profit).performClick();
        TestServer.await(() -> shown(a).contains("佣金收入 12000"));
        assertTrue(shown(a).contains("1200 提成"));
        assertEquals("2025-03-01", lastParam("cashFlowNote/plan", "createTime"));
        assertTrue(shown(a).contains("销售与成本计划"));
    }

    @Test
    public void addExpenseNoteWithDetail() {
        server.put("cashFlowNote/cash", report(9000, "房租"));
        final Activity report = Robolectric.buildActivity(ReportFinancialActivity.class).setup().get();
        // Lets the report's load finish before the add button is tapped.
        TestServer.settle();
        report.findViewById(R.id.fab_add).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AddReportFinancialActivity.class, next).setup().get();
        assertEquals("房租", ((Spinner) form.findViewById(R.id.sp_type)).getSelectedItem());
        ((EditText) form.findViewById(R.id.et_money)).setText("3500");
        ((EditText) form.findViewById(R.id.et_detail)).setText("一季度房租");
        pickDate(form.findViewById(R.id.tv_start), 2025, 1, 1);
        pickDate(form.findViewById(R.id.tv_end), 2025, 3, 31);
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        JSONObject note = server.records("cashFlowNote").get(0);
        assertEquals("3500", note.getString("fee"));
        assertEquals("房租", note.getString("type"));
        assertEquals("一季度房租", note.getString("detail"));
        assertEquals("2025-01-01", note.getString("startDate"));
        assertEquals("2025-03-31", note.getString("endDate"));

        int before = server.requests().size();
        // Handing RESULT_OK back to the report with the same intent makes it reload, which shows
        // as the request count growing past before.
        shadowOf(report).receiveResult(next, Activity.RESULT_OK, null);
        TestServer.await(() -> server.requests().size() > before);
    }

    @Test
    public void expenseNoteNeedsMoneyAndDates() {
        // Opened with no extras. Validation checks money first, then whether both dates are set,
        // then whether the start is before the end.
        Activity form = Robolectric.buildActivity(AddReportFinancialActivity.class).setup().get();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_money)).setText("3500");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择日期！", ShadowToast.getTextOfLatestToast());
        // The end is set first. Choosing a start after it raises the order toast as soon as the
        // date is picked, not on submit.
        pickDate(form.findViewById(R.id.tv_end), 2025, 3, 31);
        pickDate(form.findViewById(R.id.tv_start), 2025, 4, 1);
        assertEquals("开始时间必须小于截止时间！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        // An empty request log shows that every submit was blocked before anything was sent.
        assertTrue(server.requests().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void bindFinancePhone() {
        JSONObject bound = new JSONObject();
        bound.put("phone", "13800000001");
        server.put("user/finace/selectFinace", bound);
        final Activity a = Robolectric.buildActivity(FinancialPersonnelActivity.class).setup().get();
        final EditText phone = a.findViewById(R.id.phone);
        TestServer.await(() -> "13800000001".equals(phone.getText().toString()));
        phone.setText("13900000002");
        a.findViewById(R.id.btn_submit).performClick();
        TestServer.await(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", lastParam("user/finace/addOrupdate", "phone"));
        TestServer.await(() -> "13900000002".equals(lastParam("user/boolphone", "phone")));
    }
}
