/*
 * Tests court search, a court's detail screen and its deal list against an ErpServer started fresh
 * in each test. CourtSearchActivity is driven in three ways: opening a found court, returning a
 * picked court when isSelect is true, and searching agents once the action_user item is chosen.
 * The detail test uses sift to open the filter popup, tap chips by layout and child index and
 * submit; popup returns the latest popup window, and assertFilters checks the filter parameters of
 * the latest hot-house request for court 3.
 */
package com.renveza.shherp.estates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ClerkHouseListActivity;
import com.renveza.shherp.activity.CourtAndHouseActivity;
import com.renveza.shherp.activity.CourtDealActivity;
import com.renveza.shherp.activity.CourtSearchActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.util.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.logIn;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Court search, a court's detail and its deals. */
@RunWith(RobolectricTestRunner.class)
public class CourtsTest {

    @Test
    public void searchCourtsAndOpenOne() {
        ErpServer server = TestServer.start();
        // The average price 32000 is shown as 均价32000元/㎡ in the row.
        server.put("court/search", Arrays.asList(map("id", 3, "text", "阳光花园", "priceAvg", 32000)));
        final Activity search = Robolectric.buildActivity(CourtSearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("阳光", true);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(list).contains("均价32000元/㎡"));
        assertEquals("阳光", last(null, "court/search").params.get("text"));

        tap(list, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(CourtAndHouseActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the whole court as a parcelable extra, here with id 3.
        assertEquals(3, ((Court) next.getParcelableExtra("court")).getId());
    }

    @Test
    public void pickACourtForAForm() {
        ErpServer server = TestServer.start();
        server.put("court/search", Arrays.asList(map("id", 3, "text", "阳光花园")));
        // With isSelect set, tapping a court returns it as the activity result and finishes
        // instead of opening its detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourtSearchActivity.class).putExtra("isSelect", true);
        final Activity search = Robolectric.buildActivity(CourtSearchActivity.class, intent).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("阳光", true);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(list).contains("阳光花园"));

        tap(list, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("阳光花园", ((Court) shadowOf(search).getResultIntent().getParcelableExtra("court")).getText());
    }

    @Test
    public void searchAgentsAndOpenTheirHouses() {
        ErpServer server = TestServer.start();
        logIn("业务员");
        server.put("user/search", Arrays.asList(map("id", 12, "name", "王经理", "performance", 50000)));
        final Activity search = Robolectric.buildActivity(CourtSearchActivity.class).setup().get();
        // Choosing the agent item switches the search to users, which sends the query as key
        // rather than text.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("王", true);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        TestServer.await(() -> TestServer.texts(list).contains("王经理"));
        assertEquals("王", last(null, "user/search").params.get("key"));

        tap(list, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ClerkHouseListActivity.class.getName(), next.getComponent().getClassName());
        // Tapping an agent opens their houses with the agent's id, 12, as ownerId.
        assertEquals(12, next.getIntExtra("ownerId", 0));
    }

    @Test
    public void switchingToAgentsWhileACourtSearchIsPending() {
        ErpServer server = TestServer.start();
        logIn("业务员");
        server.put("court/search", Arrays.asList(map("id", 3, "text", "阳光花园")));
        final Activity search = Robolectric.buildActivity(CourtSearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("阳光", true);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        TestServer.await(() -> last(null, "court/search") != null);
        TestServer.settle();
        // Once the court answer has arrived and everything has settled, the agent list must still
        // be empty: the late court results are not shown.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedNextPageOfCourtsIsRetriedByTappingTheFooter() {
        ErpServer server = TestServer.start();
        List<Map<String, Object>> courts = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            courts.add(map("id", i, "text", "小区" + i));
        }
        server.put("court/search", courts);
        final Activity search = Robolectric.buildActivity(CourtSearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("小区", true);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        // 21 items means the first 20 courts plus the footer.
        TestServer.await(() -> list.getAdapter().getItemCount() == 21);
        // the server cannot be reached while the next page is asked for
        LoginSession.setIp("http://127.0.0.1:1/h/");
        // Scrolling to position 20, the footer, asks for the next page, which fails and turns the
        // footer into a retry prompt.
        list.scrollToPosition(20);
        TestServer.await(() -> TestServer.texts(list).contains("加载失败，点击重试"));
        // The real server address is restored before the retry so the second attempt can succeed.
        LoginSession.setIp(server.baseUrl());
        list.getLayoutManager().findViewByPosition(20).performClick();
        // 26 means all 25 courts plus the footer, and the retry asked for page 2 again rather than
        // starting over at page 1.
        TestServer.await(() -> list.getAdapter().getItemCount() == 26);
        assertEquals("2", last(null, "court/search").params.get("pageNo"));
    }

    @Test
    public void courtDetailWithFiltersNearbyAndDealCount() {
        ErpServer server = TestServer.start();
        // Hot houses, nearby courts and the deal count are each fetched by court id 3 in the path;
        // shi 3, ting 2 and wei 1 render as 3室2厅1卫.
        server.put("house/hot/court/3", Arrays.asList(map("id", 30, "shi", 3, "ting", 2, "wei", 1, "price", 2000000)));
        server.put("court/nearest/3", Arrays.asList(map("id", 4, "text", "月亮湾")));
        server.put("court/hot/deal/count/3", 7);
        Court court = new Court();
        court.setId(3);
        court.setText("阳光花园");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourtAndHouseActivity.class).putExtra("court", court);
        final Activity detail = Robolectric.buildActivity(CourtAndHouseActivity.class, intent).setup().get();
        final View root = detail.getWindow().getDecorView();
        TestServer.await(() -> TestServer.texts(root).contains("3室2厅1卫") && TestServer.texts(root).contains("月亮湾")
                && TestServer.texts(root).contains("小区成交记录（共7条）"));
        Dialog loading = ShadowDialog.getLatestDialog();
        // Once all three loads have been shown, the latest dialog is no longer showing.
        assertFalse(loading.isShowing());

        // set 精装 and 2房, then take 精装 off, then reset the rest
        sift(detail, R.id.flow_layout1, 2, R.id.flow_layout3, 1);
        assertFilters(server, "精装", "2");
        // Tapping the same chip again clears only that filter: decoration goes back to an empty
        // string while shi stays 2, so choices persist between openings of the popup.
        sift(detail, R.id.flow_layout1, 2);
        assertFilters(server, "", "2");
        detail.findViewById(R.id.tv_sift).performClick();
        popup().getContentView().findViewById(R.id.btn_reset).performClick();
        popup().getContentView().findViewById(R.id.btn_submit).performClick();
        TestServer.settle();
        // Reset then submit sends both filters as empty strings, not as missing parameters.
        assertFilters(server, "", "");

        detail.findViewById(R.id.tv_total_deal).performClick();
        Intent deals = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourtDealActivity.class.getName(), deals.getComponent().getClassName());
        // The deal count opens the deal list for the same court, id 3.
        assertEquals(3, deals.getIntExtra("courtId", 0));
        tap((RecyclerView) detail.findViewById(R.id.recycle_view2), 0);
        // Tapping the first nearby court opens that court, id 4.
        assertEquals(4, ((Court) shadowOf(detail).getNextStartedActivity().getParcelableExtra("court")).getId());
    }

    @Test
    public void courtDealsByDateRange() {
        ErpServer server = TestServer.start();
        logIn("业务员");
        server.put("house/deal/court", Arrays.asList(map("id", 30, "shi", 2, "ting", 1, "wei", 1)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourtDealActivity.class).putExtra("courtId", 3);
        final Activity deals = Robolectric.buildActivity(CourtDealActivity.class, intent).setup().get();
        final View root = deals.getWindow().getDecorView();
        TestServer.await(() -> TestServer.texts(root).contains("2室1厅1卫"));

        RoboMenuItem start = new RoboMenuItem(R.id.action_startDate);
        // The title is set first because the screen appends the chosen date to it, as the last
        // assertion checks.
        start.setTitle("开始日期：");
        deals.onOptionsItemSelected(start);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Counted after the start date is picked, so the wait below ends on a request sent after
        // the end date is chosen.
        int before = server.requests().size();
        RoboMenuItem end = new RoboMenuItem(R.id.action_endDate);
        end.setTitle("截止日期：");
        deals.onOptionsItemSelected(end);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> server.requests().size() > before);
        // Today is formatted the same way as the request dates, yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ErpServer.Req req = last(null, "house/deal/court");
        assertEquals("3", req.params.get("courtId"));
        assertEquals(today, req.params.get("startDate"));
        assertEquals(today, req.params.get("endDate"));
        assertEquals("截止日期：" + today, end.getTitle().toString());
    }

    /**
     * Reopens the filter popup, taps each chip given as a pair of layout id and child index, then
     * submits and settles; the varargs must hold whole pairs.
     */
    private void sift(Activity detail, int... layoutAndTag) {
        detail.findViewById(R.id.tv_sift).performClick();
        View content = popup().getContentView();
        for (int i = 0; i < layoutAndTag.length; i += 2) {
            ((ViewGroup) content.findViewById(layoutAndTag[i])).getChildAt(layoutAndTag[i + 1]).performClick();
        }
        content.findViewById(R.id.btn_submit).performClick();
        TestServer.settle();
    }

    private static PopupWindow popup() {
        // The filter popup is read each time from the application's latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertFilters(ErpServer server, String decoration, String rooms) {
        // The path is fixed to court 3, the only court the detail test opens.
        ErpServer.Req req = last(null, "house/hot/court/3");
        assertEquals(decoration, req.params.get("decorationStandard"));
        assertEquals(rooms, req.params.get("shi"));
    }
}
