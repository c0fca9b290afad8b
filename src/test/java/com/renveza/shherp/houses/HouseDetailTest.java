/*
 * Opens the house detail screen against a fresh server, with a house id and without one. It checks
 * that amounts stored in yuan are shown divided by 10,000, and that a missing id gives a toast
 * before any request is sent.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.content.Intent;

import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.HouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A house's detail, opened by id: money in 万 as the form shows it; no id gives the code's message. */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailTest {

    @Test
    public void showsHouseWithMoneyInWan() {
        ErpServer server = TestServer.start();
        // Logs in as a newly added user before the screen loads.
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        Map<String, Object> h = new HashMap<>();
        h.put("id", 7);
        h.put("courtText", "阳光花园");
        h.put("price", 1500000);
        h.put("priceHardDecoration", 150000);
        h.put("downPayment", 450000);
        h.put("appraisal", 1450000);
        h.put("motive", "换房");
        server.add("house", h);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("houseId", 7);
        final Activity activity = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
        TestServer.await(() -> shown(activity).contains("阳光花园"));
        String shown = shown(activity);
        // Each value must end a line: 1500000 / 10000 = 150.0, 150000 gives 15.0, 450000 gives
        // 45.0 and 1450000 gives 145.0. "B" must also stand as a whole line.
        for (String money : new String[]{"150.0", "15.0", "45.0", "145.0", "B"}) {
            assertTrue(money + " in " + shown, shown.contains(money + "\n"));
        }
    }

    @Test
    public void noHouseIdGivesMessage() {
        ErpServer server = TestServer.start();
        // Built without an intent, so there is no houseId. The screen shows its message and sends
        // nothing, which the empty request log confirms.
        Robolectric.buildActivity(HouseDetailActivity.class).setup();
        TestServer.settle();
        assertEquals("数据传输异常！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }
}
