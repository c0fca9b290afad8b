/*
 * Starts the app at its launcher splash against the local test server, which holds one court
 * record. It checks that the splash's next started activity is MainActivity. It then builds
 * MainActivity from that Intent and runs the main looper until the court's text appears on screen.
 */
package com.renveza.shherp;

import android.app.Activity;
import android.content.Intent;

import com.renveza.shherp.activity.GuidActivity;
import com.renveza.shherp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's splash leads to MainActivity, whose home tab shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensHomeWithServerCourts() {
        // Robolectric has already created the test's application before the test method runs,
        // which TestServer.start needs for the preferences and the address.
        ErpServer server = TestServer.start();
        Map<String, Object> court = new HashMap<>();
        court.put("text", "阳光花园");
        court.put("priceAvg", 32000);
        court.put("houseCount", 5);
        // The court is seeded before any activity exists, so the home tab's first request already
        // finds it.
        server.add("court", court);

        Activity splash = Robolectric.buildActivity(GuidActivity.class).setup().get();
        // Runs up to one second of what the splash posted on the main looper, so its start of the
        // next activity has happened before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestServer.await(() -> shown(main).contains("阳光花园"));
        System.out.println("--- The screen shows:\n" + shown(main));
    }
}
