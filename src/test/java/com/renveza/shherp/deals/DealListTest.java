/*
 * Drives MyDealListActivity against a fresh ErpServer filled with deal records and checks the list
 * through what is on screen and the requests the server recorded. setUp starts the server and logs
 * in one user, then each test seeds deals with addDeals or by editing server.records("deal"),
 * builds the activity with an Intent, and waits on shown text before asserting. Paging is checked
 * by scrolling to the end of the RecyclerView and reading the highest pageNo that maxPage finds
 * among recorded "deal" requests. The four forms are chosen by the dealType, isManager and
 * needRadio extras.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DealProcedureExchangeAcitivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyDealListActivity: pending and finished deals, paging that ends, its four forms, and picking a deal. */
@RunWith(RobolectricTestRunner.class)
public class DealListTest {

    /**
     * A new server is started in setUp for every test, so record ids and the recorded requests
     * only hold what the current test did.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The id of the user just added is passed to logIn, so the list requests are made as that
        // user.
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
    }

    /**
     * Each deal gets its court text with the loop index appended, so addDeals(25, false, X) yields
     * X0 to X24, and tests wait for X0 to know the first page is drawn.
     */
    private void addDeals(int count, boolean done, String court) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> deal = new HashMap<>();
            deal.put("courtText", court + i);
            deal.put("building", "3");
            deal.put("doorNo", "101");
            deal.put("closingCost", 1000000);
            deal.put("done", done);
            server.add("deal", deal);
        }
    }

    /**
     * Request params are strings, so done is compared as "true" or "false". Returns 0 when no
     * matching request exists. A matching request without pageNo would make parseInt throw.
     */
    private int maxPage(String done) {
        int max = 0;
        for (ErpServer.Req r : server.requests()) {
            if (r.path.equals("deal") && done.equals(r.params.get("done"))) {
                max = Math.max(max, Integer.parseInt(r.params.get("pageNo")));
            }
        }
        return max;
    }

    /**
     * Scrolling twice lets a page that loads after the first scroll append its rows, so the second
     * scroll reaches the new last item.
     */
    private void scrollToEnd(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.settle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.settle();
    }

    @Test
    public void listsPendingAndFinishedAndPagingEnds() {
        addDeals(25, false, "待办花园");
        addDeals(23, true, "完成花园");
        final Activity activity = Robolectric.buildActivity(MyDealListActivity.class).setup().get();
        TestServer.await(() -> shown(activity).contains("待办花园0"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        scrollToEnd(activity);
        // 25 adapter items after scrolling to the end mean every pending deal arrived, with no
        // duplicates.
        assertEquals(25, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        // All 25 pending deals arrived within pages 1 and 2, and the highest page asked is 2, so
        // loading stopped without asking for page 3.
        assertEquals(2, maxPage("false"));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.await(() -> shown(activity).contains("完成花园0"));
        scrollToEnd(activity);
        // The extra scroll checks that reaching the end again after the last page asks for nothing
        // more, which is why maxPage stays 2 for the 23 finished deals.
        scrollToEnd(activity);
        assertEquals(23, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        assertEquals(2, maxPage("true"));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        TestServer.settle();
        scrollToEnd(activity);
        // Returning to the pending tab must still show exactly 25 items, so the tab switch neither
        // drops nor appends a second copy of the rows.
        assertEquals(25, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());

        // With no saved address the built-in host is asked, and the tests' proxy sends plain HTTP here.
        int asked = TestServer.count(null, "deal");
        LoginSession.setIp("");
        Robolectric.buildActivity(MyDealListActivity.class).setup();
        TestServer.settle();
        // The count is taken before the new activity is built, so equality shows that the activity
        // made no "deal" request to this server.
        assertEquals(asked, TestServer.count(null, "deal"));
    }

    @Test
    public void eachFormAsksItsPath() {
        addDeals(1, false, "权证花园");
        Intent[] forms = {new Intent().putExtra("dealType", 2).putExtra("title", "成交管理"),
                new Intent().putExtra("dealType", 3).putExtra("title", "权证流程管理"), new Intent().putExtra("isManager", true)};
        // paths[i] is the path expected for forms[i]: dealType 2 asks deal/mgr, dealType 3 asks
        // deal/warrantOfficer, and isManager asks deal/alllist.
        String[] paths = {"deal/mgr", "deal/warrantOfficer", "deal/alllist"};
        for (int i = 0; i < forms.length; i++) {
            final Activity activity = Robolectric.buildActivity(MyDealListActivity.class, forms[i]).setup().get();
            TestServer.await(() -> shown(activity).contains("权证花园0"));
            final String path = paths[i];
            // Each form must ask its own path with done=false, which is the pending tab shown
            // first.
            assertTrue(server.requests().stream().anyMatch(r -> r.path.equals(path) && "false".equals(r.params.get("done"))));
        }
        // A separate manager-form instance is built here, and its window text must include the
        // receipt-review label.
        assertTrue(TestServer.texts(activity(forms[2]).getWindow().getDecorView()).contains("收款审核"));
    }

    /**
     * Builds and sets up the activity without waiting for data, so callers await the text they
     * need.
     */
    private Activity activity(Intent intent) {
        return Robolectric.buildActivity(MyDealListActivity.class, intent).setup().get();
    }

    @Test
    public void stepsOfADealWithAnOfficerWaitForThem() {
        addDeals(1, false, "指派花园");
        // Giving the deal a warrantOfficerId makes the steps screen report that the step waits for
        // that officer to accept.
        server.records("deal").get(0).put("warrantOfficerId", 7);
        final Activity list = activity(new Intent().putExtra("dealType", 2).putExtra("title", "成交管理"));
        TestServer.await(() -> shown(list).contains("指派花园0"));
        ((RecyclerView) list.findViewById(R.id.recycle_view)).getChildAt(0).findViewById(R.id.item_detail).performClick();
        // The intent from the detail click is used to build the steps screen, so its extras come
        // from the list row.
        final Activity steps = Robolectric.buildActivity(DealProcedureExchangeAcitivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The wait accepts either status text so the test reaches the assertion instead of timing
        // out when the wrong one is shown.
        TestServer.await(() -> shown(steps).contains("等待权证人员接受") || shown(steps).contains("未指派权证人员"));
        assertTrue(shown(steps).contains("等待权证人员接受"));
    }

    @Test
    public void officerLinkOnlyOnDealsWithoutOne() {
        addDeals(1, false, "待办花园");
        addDeals(1, true, "完成花园");
        // Records keep insertion order, so index 1 is the finished deal, and only that deal gets
        // an officer.
        server.records("deal").get(1).put("warrantOfficerId", 7);
        final Activity list = activity(new Intent().putExtra("dealType", 2).putExtra("title", "成交管理"));
        // The designate link must appear on the pending deal, which has no officer.
        TestServer.await(() -> shown(list).contains("指定权证"));
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.await(() -> shown(list).contains("完成花园0"));
        // After switching to the finished tab, the only deal shown has an officer, so the link
        // must be gone.
        assertFalse(shown(list).contains("指定权证"));
    }

    @Test
    public void picksDealForCashFlow() {
        addDeals(1, false, "选择花园");
        // needRadio puts the list in pick mode, where each row has a select control.
        final Activity activity = activity(new Intent().putExtra("needRadio", true));
        TestServer.await(() -> shown(activity).contains("选择花园0"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        list.getChildAt(0).findViewById(R.id.item_select).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(server.records("deal").get(0).getIntValue("id"), shadow.getResultIntent().getIntExtra("dealId", 0));
        // Only the start of the returned title is checked, so any building or door text after the
        // court name is allowed.
        assertTrue(shadow.getResultIntent().getStringExtra("title").startsWith("选择花园0"));
        assertTrue(activity.isFinishing());
    }
}
