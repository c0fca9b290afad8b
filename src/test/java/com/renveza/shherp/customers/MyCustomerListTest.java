/*
 * Checks that the user's customer list shows customers of the default status and changes status
 * through the options menu. menuItem builds a real MenuBuilder, fills it with the activity's own
 * onCreateOptionsMenu and returns the item, so the test can pass it to onOptionsItemSelected.
 * customer builds the seeded records.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.MyCustomerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 我的客源: the user's customers, filtered by status from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomerListTest {

    @Test
    public void listsMyCustomersByStatus() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        server.add("customer", customer("张三", "正常", 1500000));
        server.add("customer", customer("李四", "暂缓", 800000));

        final Activity list = Robolectric.buildActivity(MyCustomerListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("张三"));
        String shown = shown(list);
        System.out.println(shown);
        // The down payment 1500000 is shown in units of 万 (10,000) with two decimals: 1500000 /
        // 10000 = 150.00万.
        assertTrue(shown.contains("首付：150.00万"));
        // The 暂缓 customer is absent from the default list.
        assertFalse(shown.contains("李四"));

        list.onOptionsItemSelected(menuItem(list, R.id.status_pause));
        TestServer.await(() -> shown(list).contains("李四"));
        assertFalse(shown(list).contains("张三"));
        // The chosen status is sent as a request parameter.
        assertEquals("暂缓", last(null, null).params.get("status"));
    }

    private static MenuItem menuItem(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static Map<String, Object> customer(String name, String status, int downPayment) {
        Map<String, Object> c = new HashMap<>();
        c.put("name", name);
        c.put("status", status);
        c.put("downPayment", downPayment);
        // priceMax is three times the down payment: 4500000 for 1500000.
        c.put("priceMax", downPayment * 3);
        c.put("use", "婚房");
        return c;
    }
}
