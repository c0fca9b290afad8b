/*
 * Exercises the warrant-step screens of one deal against an ErpServer that setUp seeds with a user
 * and a single deal. Each test adds warrant steps with addStep, opens the steps screen with open
 * (or builds DealProcedureActivity directly), clicks cells found by row and column, and follows
 * the started intent into the estimate, finish, reason-list or evaluation dialog. back hands the
 * dialog's result to the steps screen and waits for the reload. Outcomes are checked through
 * toasts, shown text, server records and the recorded requests.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DealProcedureActivity;
import com.renveza.shherp.activity.DealProcedureExchangeAcitivity;
import com.renveza.shherp.activity.DialogEstimateActivity;
import com.renveza.shherp.activity.DialogFinishedDateActivity;
import com.renveza.shherp.activity.DialogUnfinishedReasonListActivity;
import com.renveza.shherp.activity.DialogWarrantEvaluateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A deal's warrant steps (DealProcedureExchangeAcitivity) with the estimate, finish, reason and evaluation dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DealProcedureTest {

    /**
     * server, me and dealId are set in setUp before each test, and addStep and open read dealId.
     */
    private ErpServer server;
    private int me;
    /**
     * dealId is the only deal in the store, and every step and every opened screen refers to it.
     */
    private int dealId;

    @Before
    public void setUp() {
        server = TestServer.start();
        me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", "阳光花园");
        dealId = server.add("deal", deal).getIntValue("id");
    }

    /**
     * The logged-in user is set as the liable person, warrant officer and buyer agent of every
     * step. A null date is shown as the set-time placeholder, as the first test asserts. Returns
     * the new warrant id.
     */
    private int addStep(String flow, String estimatedDate, String finishDate, String reason) {
        Map<String, Object> w = new HashMap<>();
        w.put("dealId", dealId);
        w.put("flow", flow);
        w.put("flag", "卖方");
        w.put("personLiableName", "王经办");
        w.put("personLiableId", me);
        w.put("warrentId", me);
        w.put("buyAgentId", me);
        w.put("estimatedDate", estimatedDate);
        w.put("finishDate", finishDate);
        w.put("reason", reason);
        return server.add("warrant", w).getIntValue("id");
    }

    /**
     * Returns once the step table has at least one child. Calling it again builds a new screen
     * that reloads the server records, which is how a test picks up records it edited directly.
     */
    private Activity open(int dealType, boolean finished) {
        Intent intent = new Intent().putExtra("id", dealId).putExtra("dealType", dealType)
                .putExtra("isDesignated", false).putExtra("isFlowFinished", finished);
        final Activity activity = Robolectric.buildActivity(DealProcedureExchangeAcitivity.class, intent).setup().get();
        TestServer.await(() -> ((LinearLayout) activity.findViewById(R.id.ll_container)).getChildCount() > 0);
        return activity;
    }

    /** The cell of a step's row (row counts from 0 below the title row of the warrant list). */
    private TextView cell(Activity activity, int row, int column) {
        // Child 0 of the container is the title row, so step row r is child r + 1.
        LinearLayout item = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.ll_container)).getChildAt(row + 1);
        View v = item.getChildAt(column);
        // A column is either a TextView or a LinearLayout whose first child holds the text.
        return (TextView) (v instanceof TextView ? v : ((LinearLayout) v).getChildAt(0));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so tests that later need that intent
     * for receiveResult peek at it first.
     */
    private Activity dialog(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lets the dialog finish and hands its result to the steps screen, which reloads. */
    private void back(final Activity steps, Intent started, Activity dialog, BooleanSupplier shows) {
        // The dialog must finish first, so that its result code and result intent are already set
        // when they are handed on.
        TestServer.await(dialog::isFinishing);
        shadowOf(steps).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        TestServer.await(shows);
    }

    private BooleanSupplier shows(final Activity activity, final String text) {
        return () -> shown(activity).contains(text);
    }

    /**
     * Column 4 is the finish column. After a step is marked unfinished it has two children, and
     * child 1 opens the reason list.
     */
    private LinearLayout finishColumn(Activity steps, int row) {
        return (LinearLayout) ((LinearLayout) ((LinearLayout) steps.findViewById(R.id.ll_container)).getChildAt(row + 1)).getChildAt(4);
    }

    private static String today() {
        // The date pattern matches what the estimate and finish dialogs produce when the date
        // picker keeps its initial date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void tracksStepsAndSetsEstimatedDate() {
        addStep("网签备案", "2026-01-05", "2026-01-04", null);
        int second = addStep("卖方材料", null, null, null);
        Activity steps = open(3, false);
        String shown = shown(steps);
        // shown joins cell texts with newlines, so a row reads flow, side, liable person,
        // estimated date and finish date.
        assertTrue(shown.contains("网签备案\n卖方\n王经办\n2026-01-05\n2026-01-04"));
        assertTrue(shown.contains("卖方材料\n卖方\n王经办\n设置时间\n设置时间"));

        // Row 1, column 3 is the estimate cell of the second step, and its intent must carry that
        // step's warrantId.
        cell(steps, 1, 3).performClick();
        Intent started = shadowOf(steps).peekNextStartedActivity();
        assertEquals(second, started.getIntExtra("warrantId", 0));
        Activity estimate = dialog(steps, DialogEstimateActivity.class);
        estimate.findViewById(R.id.btn_submit).performClick();
        // Submitting before a date is picked only raises a toast and leaves the dialog open.
        assertEquals("预计时间不能为空！", ShadowToast.getTextOfLatestToast());
        estimate.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The picker result is delivered through the main looper, so the looper is idled before
        // submit reads the date.
        shadowOf(Looper.getMainLooper()).idle();
        estimate.findViewById(R.id.btn_submit).performClick();
        back(steps, started, estimate, shows(steps, "卖方材料\n卖方\n王经办\n" + today()));
        // Record index 1 is the second step, so the new date reached the server and not only the
        // screen.
        assertEquals(today(), server.records("warrant").get(1).getString("estimatedDate"));
    }

    @Test
    public void marksStepUnfinishedThenFinished() {
        int first = addStep("网签备案", "2026-01-05", null, null);
        addStep("卖方材料", null, null, null);
        Activity steps = open(2, false);
        cell(steps, 0, 4).performClick();
        // The first step cannot be finished while the second step has no estimated date.
        assertEquals("预计时间还未全部设置", ShadowToast.getTextOfLatestToast());
        // The record is edited in the store, so a freshly opened screen is needed to see it.
        server.records("warrant").get(1).put("estimatedDate", "2026-01-09");
        steps = open(2, false);
        cell(steps, 1, 4).performClick();
        // The second step cannot be finished before the first one is, and no dialog is started.
        assertEquals("还有流程没有完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(steps).peekNextStartedActivity());

        cell(steps, 0, 4).performClick();
        Intent started = shadowOf(steps).peekNextStartedActivity();
        Activity finish = dialog(steps, DialogFinishedDateActivity.class);
        finish.findViewById(R.id.rb_unfinished).performClick();
        finish.findViewById(R.id.btn_submit).performClick();
        // Choosing unfinished makes a reason required.
        assertEquals("请输入超时原因！", ShadowToast.getTextOfLatestToast());
        ((EditText) finish.findViewById(R.id.et_reason)).setText("材料未齐");
        finish.findViewById(R.id.btn_submit).performClick();
        final Activity shown = steps;
        // Waiting for the finish column to gain its second child confirms the reload after the
        // unfinished result.
        back(steps, started, finish, () -> finishColumn(shown, 0).getChildCount() == 2);
        JSONObject step = server.records("warrant").get(0);
        assertEquals("材料未齐", step.getString("reason"));
        // An unfinished result saves the reason and leaves finishDate unset.
        assertNull(step.get("finishDate"));

        cell(steps, 0, 4).performClick();
        started = shadowOf(steps).peekNextStartedActivity();
        finish = dialog(steps, DialogFinishedDateActivity.class);
        finish.findViewById(R.id.rb_finished).performClick();
        finish.findViewById(R.id.btn_submit).performClick();
        back(steps, started, finish, shows(steps, "网签备案\n卖方\n王经办\n2026-01-05\n" + today()));
        // The finish dialog returns the date in its result intent under finishedDate.
        assertEquals(today(), shadowOf(finish).getResultIntent().getStringExtra("finishedDate"));

        Activity mine = open(1, false);
        ((LinearLayout) ((LinearLayout) mine.findViewById(R.id.ll_container)).getChildAt(1)).getChildAt(4).performClick();
        assertEquals(DialogFinishedDateActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsUnfinishedReasons() {
        int step = addStep("网签备案", "2026-01-05", null, "材料未齐");
        Map<String, Object> reason = new HashMap<>();
        // createdTime is stored as a millisecond string, and the dialog shows it as a formatted
        // date.
        reason.put("createdTime", "1767571200000");
        reason.put("reason", "材料未齐");
        // The list stored under warrant/<id> is what the reason dialog loads for that step.
        server.put("warrant/" + step, Arrays.asList(reason));
        Activity steps = open(2, false);
        finishColumn(steps, 0).getChildAt(1).performClick();
        final Activity reasons = dialog(steps, DialogUnfinishedReasonListActivity.class);
        TestServer.await(() -> shown(reasons).contains("材料未齐"));
        // Only a prefix of the formatted date is checked, not a full day.
        assertTrue(shown(reasons).contains("2026-01-0"));
    }

    @Test
    public void evaluatesWarrantOfficer() {
        addStep("网签备案", "2026-01-05", "2026-01-06", null);
        // Passing isFlowFinished true is what makes the evaluate button visible, with its
        // pending-evaluation label.
        Activity steps = open(2, true);
        TextView evaluate = (TextView) steps.findViewById(R.id.btn_evaluate);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        assertEquals("待评价", evaluate.getText().toString());
        evaluate.performClick();
        final Activity dialog = dialog(steps, DialogWarrantEvaluateActivity.class);
        TestServer.settle();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.recycle_view);
        // Only the second question is switched to the normal answer, so the posted texts must read
        // satisfied, normal, satisfied.
        rows.getChildAt(1).findViewById(R.id.item_normal).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals("点评成功！", ShadowToast.getTextOfLatestToast());
        // last(null, null) is the most recent request of any method and path, which must be the
        // evaluation post.
        ErpServer.Req post = last(null, null);
        assertEquals("deal/evaluateWarrantOfficer", post.path);
        assertEquals(String.valueOf(dealId), post.params.get("id"));
        assertEquals(Arrays.asList("满意", "一般", "满意"), Arrays.asList(post.params.get("text1"), post.params.get("text2"), post.params.get("text3")));
    }

    @Test
    public void olderStepsScreenCountsNewEstimateAtOnce() {
        addStep("网签备案", null, null, null);
        Intent intent = new Intent().putExtra("id", dealId).putExtra("dealType", 2);
        // DealProcedureActivity puts the side and the person in one cell, so column 2 is the
        // estimate and column 3 is finish.
        final Activity steps = Robolectric.buildActivity(DealProcedureActivity.class, intent).setup().get();
        TestServer.await(() -> shown(steps).contains("网签备案\n卖方：王经办"));
        LinearLayout row = (LinearLayout) ((LinearLayout) steps.findViewById(R.id.ll_container)).getChildAt(1);
        row.getChildAt(3).performClick();
        assertEquals("预计时间还未全部设置", ShadowToast.getTextOfLatestToast());

        row.getChildAt(2).performClick();
        Intent started = shadowOf(steps).peekNextStartedActivity();
        Activity estimate = dialog(steps, DialogEstimateActivity.class);
        estimate.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        estimate.findViewById(R.id.btn_submit).performClick();
        final LinearLayout old = row;
        final LinearLayout table = (LinearLayout) steps.findViewById(R.id.ll_container);
        // The table is rebuilt after the result, so the wait ends when row 1 is a new view object.
        back(steps, started, estimate, () -> table.getChildAt(1) != old);
        assertTrue(TestServer.texts(table).contains("网签备案\n卖方：王经办\n" + today()));
        ((LinearLayout) table.getChildAt(1)).getChildAt(3).performClick();
        // On this screen the new estimate counts at once, and the finish dialog opens without the
        // screen being reopened.
        assertEquals(DialogFinishedDateActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
    }
}
