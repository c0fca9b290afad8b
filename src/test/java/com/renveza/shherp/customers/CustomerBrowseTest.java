/*
 * Exercises the shop's customer list and its search by agent name. It also covers paging with a
 * retry after a failed page, the detail screen that hides contact data, and the picker that
 * returns a customer for a deal. Most tests call start(), which logs in a 店长 user and seeds two
 * customers under different agents. customer() gives every record the same money and room values.
 * Screens are read as text through TestServer.shown, and the last request through TestServer.last.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CustomerDetailActivity;
import com.renveza.shherp.activity.CustomerListActivity;
import com.renveza.shherp.activity.CustomerSearchActivity;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.util.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 本店客源 with the agent search, its masked detail, and 客源选择 for a deal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CustomerBrowseTest {

    @Test
    public void browsesShopCustomersByAgent() {
        ErpServer server = start();
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        // Both seeded customers load, and each row shows its agent's name, so the name is on
        // screen before any search.
        TestServer.await(() -> shown(list).contains("张三") && shown(list).contains("李四"));
        assertTrue(shown(list).contains("王经纪"));

        SearchView search = list.findViewById(R.id.sv_search);
        // Submitting an agent name narrows the list to that agent's customers. The name is sent as
        // agentName on the request.
        search.setQuery("王经纪", true);
        TestServer.await(() -> !shown(list).contains("李四"));
        assertTrue(shown(list).contains("张三"));
        assertEquals("王经纪", last(null, null).params.get("agentName"));

        // Clearing the query without submitting still reloads the full list.
        search.setQuery("", false);
        TestServer.await(() -> shown(list).contains("李四"));
    }

    @Test
    public void failedNextPageCanBeRetried() {
        ErpServer server = TestServer.start();
        int me = server.addUser("13800000001", "pw", "店长").getIntValue("id");
        TestServer.logIn(me);
        // 25 customers, named 客户101 to 客户125 with phones such as 13900000111 for i = 1, so a
        // second page is needed.
        for (int i = 1; i <= 25; i++) {
            server.add("customer", customer("客户" + (100 + i), "139000001" + (10 + i), "王经纪"));
        }
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        // 21 items after the first load: 20 customer rows plus a footer row at position 20.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 21);

        // Clearing the cookie makes the next-page request fail. The footer turns into a retry row
        // and 客户121 never appears.
        LoginSession.setCookie("");
        rows.scrollToPosition(20);
        TestServer.await(() -> shown(list).contains("加载失败，点击重试"));
        assertFalse(shown(list).contains("客户121"));

        TestServer.logIn(me);
        // After logging in again, tapping the footer at position 20 retries. The list grows to 26
        // items, which is 25 customers plus the footer, and the request asks for pageNo 2.
        rows.getLayoutManager().findViewByPosition(20).performClick();
        TestServer.await(() -> rows.getAdapter().getItemCount() == 26);
        rows.scrollToPosition(25);
        TestServer.await(() -> shown(list).contains("客户125"));
        assertEquals("2", last("GET", "customer/mgr").params.get("pageNo"));
    }

    @Test
    public void detailMasksContact() {
        start();
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("李四"));
        // The first tv_detail in the list opens CustomerDetailActivity.
        list.findViewById(R.id.tv_detail).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, next).setup().get();
        TestServer.await(() -> shown(detail).contains("张三"));
        String text = shown(detail);
        // The phone shows only asterisks. downPayment 1500000 shows as 150.0, divided by 10000,
        // and shi, ting and wei of 3, 2 and 1 appear as the room layout.
        assertTrue(text.contains("******"));
        assertFalse(text.contains("13900000001"));
        assertTrue(text.contains("150.0\n"));
        assertTrue(text.contains("3室2厅1卫"));
    }

    @Test
    public void picksCustomerForDeal() {
        ErpServer server = start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerSearchActivity.class);
        // customerAgentId 9 goes to the picker. It shows nothing before a search and passes 9 on
        // its search request.
        intent.putExtra("customerAgentId", 9);
        final Activity search = Robolectric.buildActivity(CustomerSearchActivity.class, intent).setup().get();
        TestServer.settle();
        assertFalse(shown(search).contains("张三"));

        ((SearchView) search.findViewById(R.id.sv_search)).setQuery("13900000002", true);
        TestServer.await(() -> shown(search).contains("李四"));
        assertFalse(shown(search).contains("张三"));
        assertEquals("9", last(null, null).params.get("customerAgentId"));

        RecyclerView rows = search.findViewById(R.id.recycler_view);
        View row = rows.getChildAt(0);
        // The row is tapped with a down and an up event at its centre, 50 ms apart, sent to the
        // RecyclerView instead of calling performClick on the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The pick finishes the screen with RESULT_OK and returns the chosen Customer as the
        // parcelable "customer" extra.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Customer picked = shadowOf(search).getResultIntent().getParcelableExtra("customer");
        assertEquals("李四", picked.getName());
    }

    /**
     * Starts the server, logs in a new 店长 user, and adds two customers with different agents, both
     * under customerAgentId 9.
     */
    private static ErpServer start() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw", "店长").getIntValue("id"));
        server.add("customer", customer("张三", "13900000001", "王经纪"));
        server.add("customer", customer("李四", "13900000002", "赵经纪"));
        return server;
    }

    /**
     * wechat is built from the phone. customerAgentId is 9 for every record, so the picker's
     * filter matches any customer made here.
     */
    private static Map<String, Object> customer(String name, String phone, String agent) {
        Map<String, Object> c = new HashMap<>();
        c.put("name", name);
        c.put("phone", phone);
        c.put("wechat", "wx" + phone);
        c.put("agentName", agent);
        c.put("customerAgentId", 9);
        c.put("status", "正常");
        c.put("downPayment", 1500000);
        c.put("priceMax", 3000000);
        c.put("shi", 3);
        c.put("ting", 2);
        c.put("wei", 1);
        return c;
    }
}
