/*
 * Checks how the app uses its saved server address. A special query in the court search opens
 * IPConfigActivity, and the address saved there serves the next search. House photos and the
 * avatar load from the saved address. MainActivity's version check either stays quiet or offers a
 * download. Each test gets a fresh ErpServer from setUp, and tearDown clears the "loginInfo"
 * preferences.
 */
package com.renveza.shherp.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SearchView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CourtSearchActivity;
import com.renveza.shherp.activity.HouseDetailActivity;
import com.renveza.shherp.activity.IPConfigActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server address set in IPConfigActivity (opened from a search box), images loaded from it, and the update check of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServerAndUpdateTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** x.app() stays the first test's application, so the stored session outlives a test unless cleared. */
    @After
    public void tearDown() {
        x.app().getSharedPreferences("loginInfo", 0).edit().clear().commit();
    }

    @Test
    public void savedServerAddressTakesTheNextRequest() {
        Map<String, Object> court = new HashMap<>();
        court.put("text", "阳光花园");
        server.add("court", court);
        // The preset address uses port 1, so searches cannot reach a server until the config
        // screen saves the test server's address over it.
        LoginSession.setIp("http://127.0.0.1:1/h/");
        final CourtSearchActivity search = Robolectric.buildActivity(CourtSearchActivity.class).setup().get();
        SearchView box = (SearchView) search.findViewById(R.id.sv_search);
        // This query opens the address settings instead of searching.
        box.setQuery("#*#*#*", false);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(IPConfigActivity.class.getName(), open.getComponent().getClassName());

        IPConfigActivity config = Robolectric.buildActivity(IPConfigActivity.class, open).setup().get();
        ((EditText) config.findViewById(R.id.et_ip)).setText(" " + server.baseUrl() + " ");
        // The field was padded with spaces, yet the saved address equals baseUrl exactly, so the
        // input is trimmed before it is saved.
        config.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl(), LoginSession.getIp());

        box.setQuery("阳光花园", false);
        // The same search box now queries the newly saved address, and the court added above shows
        // up as a line of its own.
        TestServer.await(() -> shown(search).contains("阳光花园\n"));
    }

    /**
     * With the proxy out of the way, a house photo and the avatar load from the saved address
     * (under names that no other test loads, as xUtils caches images).
     */
    @Test
    public void imagesLoadFromTheSavedAddress() {
        // The default proxy is removed for this test and restored in finally, so image requests go
        // straight to the saved address.
        ProxySelector proxy = ProxySelector.getDefault();
        ProxySelector.setDefault(null);
        try {
            TestServer.logIn();
            // The user's profile and house 7's photo point at upload paths. The test passes once
            // the server has seen a GET for each path.
            server.records("user").get(0).put("profile", "upload/saved-head.jpg");
            server.add("house", TestServer.map("id", 7, "tingImg", "upload/saved-ting.jpg"));
            Intent house = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("houseId", 7);
            Robolectric.buildActivity(HouseDetailActivity.class, house).setup();
            TestServer.await(() -> count("GET", "upload/saved-ting.jpg") > 0);

            // Selecting index 2 on the bottom bar opens the tab that loads the avatar.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
            TestServer.await(() -> count("GET", "upload/saved-head.jpg") > 0);
        } finally {
            ProxySelector.setDefault(proxy);
        }
    }

    @Test
    public void newerVersionOffersTheDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With verno 1 no update is offered. After the check is answered, the latest dialog is
        // still a ProgressDialog.
        JSONObject same = new JSONObject();
        same.put("ver", "1.0");
        same.put("verno", "1");
        server.put("app/android/latest", same);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.await(() -> count(null, "app/android/latest") > 0);
        TestServer.settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        JSONObject newer = new JSONObject();
        newer.put("ver", "2.0");
        // With verno 3 the check is answered by a dialog whose title is built from ver and whose
        // message is brief. The test waits until the latest dialog is no longer a ProgressDialog.
        newer.put("verno", "3");
        newer.put("brief", "修复若干问题");
        newer.put("uri", "app/shherp-2.0.apk");
        server.put("app/android/latest", newer);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        // Confirming starts the download from the uri path. The test waits for the server to see
        // that request, then for the failure toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> count(null, "app/shherp-2.0.apk") > 0);
        // What the stand-in serves is no package signed as this app, so it is not installed.
        TestServer.await(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
