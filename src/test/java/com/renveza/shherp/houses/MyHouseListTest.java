/*
 * Checks MyHouseListActivity against an ErpServer with a logged-in user. Its ListView first shows
 * houses of every status, and a status menu item reloads the list through the house path with that
 * status. A long press offers a dialog whose first item opens HouseActivity with the row's house.
 * Rows are read through TestServer.texts, and each load is awaited because it arrives
 * asynchronously.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.HouseActivity;
import com.renveza.shherp.activity.MyHouseListActivity;
import com.renveza.shherp.model.House;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My houses (ThirdFragment's house entry): all of them first, then those of the status picked in the menu. */
@RunWith(RobolectricTestRunner.class)
public class MyHouseListTest {

    /**
     * Both houses show before any filter is chosen. After 暂缓 is picked, the last request goes to
     * path house with status 暂缓, and only that house remains.
     */
    @Test
    public void listsMyHousesAndFiltersByStatus() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        server.add("house", house("阳光花园", "正常"));
        server.add("house", house("绿城桂花园", "暂缓"));

        final Activity activity = Robolectric.buildActivity(MyHouseListActivity.class).setup().get();
        TestServer.await(() -> TestServer.texts(activity.findViewById(R.id.lv_list)).contains("绿城桂花园"));
        assertTrue(TestServer.texts(activity.findViewById(R.id.lv_list)).contains("阳光花园"));

        // The menu item carries both the status id and its title text; the reload is detected by
        // the 正常 house leaving the list.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.status_pause).setTitle("暂缓"));
        TestServer.await(() -> !TestServer.texts(activity.findViewById(R.id.lv_list)).contains("阳光花园"));
        String shown = TestServer.texts(activity.findViewById(R.id.lv_list));
        assertTrue(shown.contains("绿城桂花园"));
        assertFalse(shown.contains("阳光花园"));
        ErpServer.Req last = last(null, null);
        assertEquals("house", last.path);
        assertEquals("暂缓", last.params.get("status"));
    }

    /**
     * A long press on a row opens a dialog, and item 0 starts HouseActivity with that row's house
     * passed as a parcel.
     */
    @Test
    public void longPressOpensTheHouseToEdit() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        server.add("house", house("阳光花园", "正常"));
        final Activity activity = Robolectric.buildActivity(MyHouseListActivity.class).setup().get();
        final ListView rows = (ListView) activity.findViewById(R.id.lv_list);
        TestServer.await(() -> TestServer.texts(rows).contains("阳光花园"));
        // Row 0 exists only once the adapter has filled the list, which the await above ensures.
        rows.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("阳光花园", ((House) edit.getParcelableExtra("house")).getCourtText());
    }

    /**
     * Minimal house record with court text and status, plus a fixed price of 1500000 and floorage
     * of 100.
     */
    private static Map<String, Object> house(String court, String status) {
        Map<String, Object> h = new HashMap<>();
        h.put("courtText", court);
        h.put("status", status);
        h.put("price", 1500000);
        h.put("floorage", 100);
        return h;
    }
}
