/*
 * Drives the house recommendation screen against a local test server, opening it with a customer
 * whose use and down payment become parameters of the first request. Two tests serve 25 houses.
 * They expect the list to fill with the first 20, then load the other 5 as page 2 once it is
 * scrolled to the end, including after a refused page is retried from the footer. A third test
 * opens the screen with no customer and pulls to refresh. The open and houses helpers build the
 * launching intent and the records the server returns.
 */
package com.renveza.shherp.houses;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.RecommendHouseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.util.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Houses recommended for a customer (CustomerFollowActivity), page by page without a gap. */
@RunWith(RobolectricTestRunner.class)
public class RecommendHouseTest {

    @Test
    public void recommendsHousesPageByPage() {
        ErpServer server = TestServer.start();
        TestServer.logIn();
        // Serves 25 records with ids 1 to 25, so page 1 brings ids 1 to 20 and page 2 the last 5.
        server.put("house/recommend", houses(25));
        RecommendHouseActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // The list fills only after the request answers, so the test waits for the size instead of
        // checking it at once.
        TestServer.await(() -> adapter.getData().size() == 20);
        ErpServer.Req first = server.requests().get(0);
        assertEquals("投资", first.params.get("use"));
        assertEquals("500000", first.params.get("downPayment"));

        // Scrolling to the last row is what makes the adapter ask for the next page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestServer.await(() -> adapter.getData().size() == 25);
        assertEquals("2", server.requests().get(1).params.get("pageNo"));
        // Ids must run 1 to 25 in order, which shows that no page was repeated or skipped.
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, ((HouseItem) adapter.getData().get(i)).getHouse().getId());
        }
    }

    @Test
    public void failedPageIsOfferedAgain() {
        ErpServer server = TestServer.start();
        int me = TestServer.logIn();
        server.put("house/recommend", houses(25));
        RecommendHouseActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        TestServer.await(() -> adapter.getData().size() == 20);

        // With an empty cookie the server refuses the page 2 request, and the footer turns into
        // the retry prompt.
        LoginSession.setCookie(""); // the server refuses the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestServer.await(() -> TestServer.texts(list).contains("加载失败，点击重试"));
        // The session is restored before the retry; otherwise the clicked footer would fail again.
        TestServer.logIn(me);
        // Position 20 is the footer, right after the 20 loaded houses.
        list.getLayoutManager().findViewByPosition(20).performClick();
        TestServer.await(() -> adapter.getData().size() == 25);
        // The retry must ask for page 2 again, not page 3, even though one page 2 request already
        // failed.
        assertEquals("2", server.requests().get(server.requests().size() - 1).params.get("pageNo"));
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, ((HouseItem) adapter.getData().get(i)).getHouse().getId());
        }
    }

    @Test
    public void pullWithoutCustomerKeepsTheScreen() {
        TestServer.start();
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendHouseActivity.class);
        // No customer extra is put on this intent.
        RecommendHouseActivity activity = Robolectric.buildActivity(RecommendHouseActivity.class, intent).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        activity.onRefresh();
        // A refresh with no customer must stop the spinner and leave the activity open.
        assertFalse(swipe.isRefreshing());
        assertFalse(activity.isFinishing());
    }

    private static RecommendHouseActivity open() {
        Customer customer = new Customer();
        customer.setUse("投资");
        customer.setDownPayment(500000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendHouseActivity.class).putExtra("customer", customer);
        return Robolectric.buildActivity(RecommendHouseActivity.class, intent).setup().get();
    }

    /**
     * Builds count house records with ids 1 to count; only the court name changes, so the ids
     * identify the rows.
     */
    private static List<Map<String, Object>> houses(int count) {
        List<Map<String, Object>> houses = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> h = new HashMap<>();
            h.put("id", i);
            h.put("courtText", "小区" + i);
            h.put("ownerId", 99);
            h.put("price", 1500000);
            h.put("floorage", 100);
            houses.add(h);
        }
        return houses;
    }
}
