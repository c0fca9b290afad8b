/*
 * Builds MainActivity against a seeded ErpServer and checks the home tab in one pass: two banners,
 * a recent deal line, the court list and its next page, and the links that open other screens.
 */
package com.renveza.shherp.estates;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CourtAndHouseActivity;
import com.renveza.shherp.activity.CourtSearchActivity;
import com.renveza.shherp.activity.LoginActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.activity.MapHouseActivity;
import com.renveza.shherp.activity.NearHouseActivity;
import com.renveza.shherp.activity.QCStoreActivity;
import com.renveza.shherp.activity.SearchActivity;
import com.renveza.shherp.model.Court;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banner, recent deals, the court list's next page and the entry links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void homeShowsBannerDealsAndMoreCourtsAndLinksOn() {
        ErpServer server = TestServer.start();
        // Two banners make the pager's counter read /2.
        server.add("content/banner", map("img", "upload/a.jpg"));
        server.add("content/banner", map("img", "upload/b.jpg"));
        Map<String, Object> deal = map("courtText", "阳光花园");
        deal.put("floorage", 89);
        deal.put("decorationStandard", "精装");
        // A closing cost of 2000000 shows as 200.00万, the amount divided by 10000 to two decimals,
        // and the agent names are joined with 、.
        deal.put("closingCost", 2000000);
        deal.put("agentNames", Arrays.asList("张三", "李四"));
        server.put("deal/recent", Arrays.asList(deal));
        // 22 court records: 5 fill the first page and the next page of 20 returns only the
        // remaining 21 and 22.
        for (int i = 1; i <= 22; i++) {
            server.add("court", map("text", "小区" + i));
        }

        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = main.getWindow().getDecorView();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // 6 items means the 5 courts of the first page plus the footer.
        TestServer.await(() -> list.getAdapter().getItemCount() == 6 && TestServer.texts(root).contains("成交人")
                && TestServer.texts(root).contains("/2"));
        String shown = TestServer.texts(root);
        assertTrue(shown, shown.contains("/2"));
        assertTrue(shown, shown.contains("阳光花园 89平 精装 200.00万 成交人 张三、李四"));
        tap(list, 0);
        Intent court = shadowOf(main).getNextStartedActivity();
        assertEquals(CourtAndHouseActivity.class.getName(), court.getComponent().getClassName());
        assertEquals("小区1", ((Court) court.getParcelableExtra("court")).getText());

        // page 1 is 5 hot courts; scrolling to its end asks court/mgr for the next page of 20 (here 21, 22)
        list.scrollToPosition(5);
        // 8 items means 5 plus the 2 courts of page 2 plus the footer.
        TestServer.await(() -> list.getAdapter().getItemCount() == 8);
        // Scrolling to the footer at 7 again finds nothing more and shows the no-more-data text.
        list.scrollToPosition(7);
        TestServer.settle();
        shown = TestServer.texts(root);
        assertTrue(shown, shown.contains("小区22") && shown.contains("没有更多数据"));
        ErpServer.Req more = last(null, "court/mgr");
        assertEquals("2", more.params.get("pageNo"));
        assertEquals("20", more.params.get("size"));

        // The two arrays are parallel: each link at index i must open the activity at the same
        // index; with no logIn call in this test, the map icon is expected to open LoginActivity.
        int[] links = {R.id.tv_search, R.id.tv_school_area, R.id.tv_near_house, R.id.tv_find_house_by_map,
                R.id.tv_quan_cheng_store, R.id.iv_map};
        Class<?>[] opened = {CourtSearchActivity.class, SearchActivity.class, NearHouseActivity.class, MapHouseActivity.class,
                QCStoreActivity.class, LoginActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
