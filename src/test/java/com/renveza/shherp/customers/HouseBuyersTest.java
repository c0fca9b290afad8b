/*
 * Checks the recommended-buyers tab of the house follow-up screen against canned
 * customer/recommend and customer/similar answers. The test opens HouseFollowActivity for a house
 * owned by the logged-in user and switches to tab 2. It finds the ViewPager page holding the
 * intended buyers and checks the paging parameters the screen sends. It then scrolls to make the
 * screen fetch page 2 and moves to the similar-buyers page. recommend picks a logged request by
 * page number, buyers builds the canned lists and recycler digs the list out of a page.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.HouseFollowActivity;
import com.renveza.shherp.model.House;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;

/** 推荐买方 on a house's follow-up screen: intended and similar buyers, five a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HouseBuyersTest {

    @Test
    public void intendedAndSimilarBuyersPageOn() {
        ErpServer server = TestServer.start();
        int me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
        // Seven intended buyers against a page size of 5 need a second page; the two similar
        // buyers fit on one.
        server.put("customer/recommend", buyers("意向买家", 7));
        server.put("customer/similar", buyers("相似买家", 2));
        Map<String, Object> h = new HashMap<>();
        h.put("id", 30);
        h.put("ownerId", me);
        h.put("courtText", "阳光花园");
        h.put("use", "婚房");
        h.put("downPayment", 500000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseFollowActivity.class)
                .putExtra("house", JSON.toJavaObject(new JSONObject(h), House.class));
        final Activity follow = Robolectric.buildActivity(HouseFollowActivity.class, intent).setup().get();

        ((BottomNavigationBar) follow.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        final ViewPager sole = follow.findViewById(R.id.view_pager_sole);
        TestServer.await(() -> TestServer.texts(sole).contains("意向买家1"));
        View page = sole.getChildAt(0);
        // ViewPager children need not be in page order, so the page showing buyer 1 is searched
        // for from child 0; the await above ensures some child holds that text, so the loop ends.
        for (int i = 1; !TestServer.texts(page).contains("意向买家1"); i++) {
            page = sole.getChildAt(i);
        }
        final RecyclerView intended = recycler(page);
        ErpServer.Req first = recommend(server, "1");
        assertEquals("5", first.params.get("size"));
        // use and downPayment in the request come from the house extra, 婚房 and 500000.
        assertEquals("婚房", first.params.get("use"));
        assertEquals("500000", first.params.get("downPayment"));

        // Each check scrolls to the current last row, which keeps prompting the list to load until
        // buyer 7 is shown.
        TestServer.await(() -> {
            intended.scrollToPosition(intended.getAdapter().getItemCount() - 1);
            return TestServer.texts(sole).contains("意向买家7");
        });
        // The second page is requested with the same size of 5.
        assertEquals("5", recommend(server, "2").params.get("size"));

        sole.setCurrentItem(1);
        TestServer.await(() -> TestServer.texts(sole).contains("相似买家2"));
    }

    /**
     * Returns the first logged customer/recommend request with the given pageNo, and fails the
     * test if there is none.
     */
    private static ErpServer.Req recommend(ErpServer server, String pageNo) {
        for (ErpServer.Req r : server.requests()) {
            if (r.path.equals("customer/recommend") && pageNo.equals(r.params.get("pageNo"))) {
                return r;
            }
        }
        throw new AssertionError("no customer/recommend page " + pageNo);
    }

    /**
     * Builds count buyers named name1 to name<count> with ids from 101; count 2 gives ids 101 and
     * 102.
     */
    private static List<Map<String, Object>> buyers(String name, int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> c = new HashMap<>();
            c.put("id", 100 + i);
            c.put("name", name + i);
            c.put("use", "婚房");
            list.add(c);
        }
        return list;
    }

    /**
     * Depth-first search for the first RecyclerView at or under v; returns null if there is none.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }
}
