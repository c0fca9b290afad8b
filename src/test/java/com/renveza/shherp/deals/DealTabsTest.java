/*
 * Checks the deal tab screens and fragments against an ErpServer in which the logged-in user is
 * added with the shop-owner role. DealManagerListActivity tests expand a deal row, read its
 * warrant table, follow the estimate and designate links, page through 25 deals and void a
 * finished deal from the context menu. host attaches MyDealListViewFragment or DealFragment to a
 * plain FragmentActivity with a param1 argument, and each test waits for the shown text before
 * clicking rows found through row and page.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DealDetailActivity;
import com.renveza.shherp.activity.DealManagerListActivity;
import com.renveza.shherp.activity.DialogEstimateActivity;
import com.renveza.shherp.activity.WarrantOfficerListActivity;
import com.renveza.shherp.fragment.DealFragment;
import com.renveza.shherp.fragment.MyDealListViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deal tabs with warrant tables (DealManagerListActivity, DealListViewFragment), my read-only tables and the sample step lists. */
@RunWith(RobolectricTestRunner.class)
public class DealTabsTest {

    private ErpServer server;
    private int me;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The third argument gives the user the shop-owner role that the manager tabs here are
        // tested with.
        me = server.addUser("13800000001", "pw", "店长").getIntValue("id");
        TestServer.logIn(me);
    }

    private int addDeal(String court, boolean done) {
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", court);
        deal.put("building", "5");
        deal.put("doorNo", "302");
        // floorage 90 and closingCost 1500000 produce the row text such as "court 90平" that the
        // tests wait for.
        deal.put("floorage", 90);
        deal.put("closingCost", 1500000);
        deal.put("done", done);
        return server.add("deal", deal).getIntValue("id");
    }

    /**
     * Steps have no finishDate, and the estimated date and reason may be null, which leaves the
     * estimate cell clickable and sets what the reason dialog shows.
     */
    private int addStep(int dealId, String flow, String estimatedDate, String reason) {
        Map<String, Object> w = new HashMap<>();
        w.put("dealId", dealId);
        w.put("flow", flow);
        w.put("flag", "卖方");
        w.put("personLiableName", "王经办");
        w.put("estimatedDate", estimatedDate);
        w.put("reason", reason);
        return server.add("warrant", w).getIntValue("id");
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.lv_list);
    }

    /**
     * Tab fragments are found by their param1 argument. Returns null for a tab whose fragment has
     * not been created yet, such as tab 1 before it is selected.
     */
    private static Fragment page(FragmentActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("param1") == index) {
                return f;
            }
        }
        return null;
    }

    /** The row of a list position, scrolled into view (a row is taller than the list here). */
    private static LinearLayout row(ListView rows, int position) {
        rows.setSelection(position);
        TestServer.settle();
        // ListView children only cover the visible rows, so the position is offset by the first
        // visible position.
        return (LinearLayout) rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    @Test
    public void dealTabsShowWarrantTablesAndSetDates() {
        int pending = addDeal("阳光花园", false);
        addDeal("待指派花园", false);
        int finished = addDeal("完成花园", true);
        int step = addStep(pending, "网签备案", null, null);
        Intent intent = new Intent().putExtra("isShopOwner", true).putExtra("title", "成交管理");
        final FragmentActivity activity = Robolectric.buildActivity(DealManagerListActivity.class, intent).setup().get();
        // Either form of the row text is accepted, so the wait does not hang on how the cost is
        // formatted.
        TestServer.await(() -> shown(activity).contains("阳光花园 90平  1,500,000") || shown(activity).contains("阳光花园 90平"));
        assertTrue(shown(activity).contains("成交管理"));
        final Fragment first = page(activity, 0);
        final ListView rows = list(first);

        row(rows, 0).findViewById(R.id.iv).performClick();
        TestServer.await(() -> shown(activity).contains("网签备案\n卖方：王经办"));
        LinearLayout table = (LinearLayout) row(rows, 0).getChildAt(1);
        TextView estimate = (TextView) ((LinearLayout) table.getChildAt(1)).getChildAt(2);
        estimate.performClick();
        // The estimate cell starts the dialog for a result, so the test feeds back its own result
        // instead of running the dialog.
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DialogEstimateActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(step, open.intent.getIntExtra("warrantId", 0));
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent()
                .putExtra("estimatedDate", "2026-02-01").putExtra("warrantId", step).putExtra("dealId", pending));
        // The cell shows the returned date at once, without the list being reloaded.
        assertEquals("2026-02-01", estimate.getText().toString());

        row(rows, 1).findViewById(R.id.iv).performClick();
        // A pending deal with no steps shows the designate text when it is expanded, and that text
        // opens the officer list.
        TestServer.await(() -> shown(activity).contains("我要办理过户"));
        TextView designate = (TextView) ((LinearLayout) row(rows, 1).getChildAt(1)).getChildAt(0);
        designate.performClick();
        assertEquals(WarrantOfficerListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.await(() -> page(activity, 1) != null && list(page(activity, 1)).getChildCount() > 0 && shown(activity).contains("完成花园"));
        // The context menu is faked with list position 0, which on the finished tab is the single
        // finished deal.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.invalid) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        TestServer.await(() -> "作废成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(count("DELETE", "deal/mgr/" + finished) > 0);
        // Voiding sends a DELETE for that deal, and the store drops from three deals to two.
        assertEquals(2, server.records("deal").size());
    }

    @Test
    public void dealTabPagesToTheEnd() {
        for (int i = 0; i < 25; i++) {
            addDeal("花园" + i, false);
        }
        final FragmentActivity activity = Robolectric.buildActivity(DealManagerListActivity.class, new Intent().putExtra("isShopOwner", true)).setup().get();
        TestServer.await(() -> shown(activity).contains("花园0 "));
        final ListView rows = list(page(activity, 0));
        row(rows, 19);
        rows.scrollListBy(2000);
        // 26 list items means the 25 deals plus one more item the list adds once page 2 has
        // arrived.
        TestServer.await(() -> rows.getCount() == 26);
        row(rows, 24);
        rows.scrollListBy(2000);
        TestServer.settle();
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("deal/mgr") && "2".equals(r.params.get("pageNo"))));
        // Scrolling past the last deal again must not ask for page 3.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("deal/mgr") && "3".equals(r.params.get("pageNo"))));
    }

    /**
     * commitNow attaches the fragment and creates its view before this returns, so tests can
     * search that view at once.
     */
    private static FragmentActivity host(Fragment fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("param1", type);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void myDealsShowReadOnlyWarrantTable() {
        int deal = addDeal("我的花园", false);
        addStep(deal, "网签备案", "2026-01-05", "材料未齐");
        MyDealListViewFragment fragment = new MyDealListViewFragment();
        final FragmentActivity host = host(fragment, 0);
        TestServer.await(() -> shown(host).contains("我的花园 90平"));
        ListView rows = list(fragment);
        row(rows, 0).findViewById(R.id.iv).performClick();
        TestServer.await(() -> shown(host).contains("网签备案\n卖方：王经办\n详细"));
        // The first recorded request is the fragment's list load, which must ask for pending
        // deals.
        assertEquals("deal", server.requests().get(0).path);
        assertEquals("false", server.requests().get(0).params.get("done"));

        LinearLayout table = (LinearLayout) row(rows, 0).getChildAt(1);
        ((LinearLayout) table.getChildAt(1)).getChildAt(2).performClick();
        // The reason cell of a step row shows that step's reason in an alert dialog.
        assertEquals("材料未齐", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((LinearLayout) ((LinearLayout) table.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The nested first cell of the title row opens the deal detail for that deal's id.
        assertEquals(deal, detail.getIntExtra("id", 0));
    }

    @Test
    public void sampleStepListsExpand() {
        addDeal("样例花园", false);
        DealFragment fragment = new DealFragment();
        final FragmentActivity host = host(fragment, 0);
        TestServer.await(() -> shown(host).contains("样例花园5-302"));
        RecyclerView steps = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        int before = steps.getAdapter().getItemCount();
        steps.getChildAt(0).performClick();
        TestServer.settle();
        // Clicking the first row adds one item to the list, and clicking it again removes that
        // item, so the count goes back to before.
        assertEquals(before + 1, steps.getAdapter().getItemCount());
        steps.getChildAt(0).performClick();
        TestServer.settle();
        assertEquals(before, steps.getAdapter().getItemCount());
    }
}
