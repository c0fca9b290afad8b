/*
 * Drives HouseListActivity in its list modes, and HouseSearchActivity as a house picker, against
 * an ErpServer seeded with house maps. The tests check which rows show, which request was sent
 * last and what a row click starts. The mode comes from the intent: houseCase 1 lists a shop's
 * houses through house/mgr, houseCase 2 lists one court's houses, and an ownerId extra lists one
 * owner's houses. Rows are read as text through TestServer.texts, and loads are awaited because
 * they arrive asynchronously. The 1600dp-tall screen gives the recycler views room to lay out the
 * rows the tests click.
 */
package com.renveza.shherp.houses;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DialogContactActivity;
import com.renveza.shherp.activity.HouseFollowActivity;
import com.renveza.shherp.activity.HouseListActivity;
import com.renveza.shherp.activity.HouseSearchActivity;
import com.renveza.shherp.model.House;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HouseListActivity's three cases, the deal's house picker, and a row's agent contact and photo preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HouseListTest {

    /**
     * Submitting an agent name narrows the shop list to that agent's rows. The status menu then
     * reloads the list by status: the 成交 house appears and the 正常 house of the same agent
     * disappears.
     */
    @Test
    public void shopHousesByAgentAndStatus() {
        ErpServer server = TestServer.start();
        logIn("店长");
        server.add("house", house(7, "阳光花园", "张三", "正常", 0));
        server.add("house", house(8, "绿城桂花园", "李四", "正常", 0));
        server.add("house", house(9, "西溪花园", "张三", "成交", 0));

        final HouseListActivity activity = open(new Intent().putExtra("houseCase", 1));
        awaitShown(activity, "绿城桂花园");
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("张三", true);
        // The row disappearing shows the filter reached the list; the request fields below confirm
        // it was sent as agentName to house/mgr.
        awaitGone(activity, "绿城桂花园");
        TestServer.settle(); // typing and submitting each ask once; both answers land before the filter
        assertTrue(shown(activity).contains("阳光花园"));
        assertEquals("house/mgr", last(null, null).path);
        assertEquals("张三", last(null, null).params.get("agentName"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.status_deal).setTitle("成交"));
        awaitShown(activity, "西溪花园");
        assertFalse(shown(activity).contains("阳光花园"));

        // Row 0 is the house of the chosen status, so clicking its body opens HouseFollowActivity
        // with house id 9 as a parcel.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseFollowActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(9, ((House) follow.getParcelableExtra("house")).getId());
    }

    /**
     * Setting an empty query, even without submitting it, reloads the shop list with agentName "",
     * so both agents' houses return.
     */
    @Test
    public void clearingTheAgentShowsAllShopHousesAgain() {
        ErpServer server = TestServer.start();
        logIn("店长");
        server.add("house", house(7, "阳光花园", "张三", "正常", 0));
        server.add("house", house(8, "绿城桂花园", "李四", "正常", 0));

        final HouseListActivity activity = open(new Intent().putExtra("houseCase", 1));
        awaitShown(activity, "绿城桂花园");
        SearchView search = activity.findViewById(R.id.sv_search);
        search.setQuery("张三", true);
        awaitGone(activity, "绿城桂花园");
        TestServer.settle(); // typing and submitting each ask once
        search.setQuery("", false);
        awaitShown(activity, "绿城桂花园");
        assertTrue(shown(activity).contains("阳光花园"));
        assertEquals("", last(null, null).params.get("agentName"));
    }

    /**
     * houseCase 2 with a courtId asks house/schoolArea/court and shows only houses of that court.
     * The row with floorage 0 must still render.
     */
    @Test
    public void courtHouses() {
        ErpServer server = TestServer.start();
        logIn();
        Map<String, Object> unmeasured = server.add("house", house(7, "阳光花园", "张三", "正常", 0));
        unmeasured.put("courtId", 12);
        unmeasured.put("floorage", 0);
        server.add("house", house(8, "绿城桂花园", "李四", "正常", 0)).put("courtId", 13);

        HouseListActivity activity = open(new Intent().putExtra("houseCase", 2).putExtra("courtId", 12));
        awaitShown(activity, "阳光花园");
        assertFalse(shown(activity).contains("绿城桂花园"));
        assertTrue(shown(activity).contains("0.0㎡　 0元/㎡")); // no unit price from a zero floorage
        assertEquals("house/schoolArea/court", last(null, null).path);
        // Request params are read as strings, so courtId is compared as "12" rather than as a
        // number.
        assertEquals("12", last(null, null).params.get("courtId"));
    }

    /**
     * An ownerId extra alone selects owner mode. It sends ownerId, shows only that owner's houses
     * and puts 房源列表 into the window's text.
     */
    @Test
    public void ownerHouses() {
        ErpServer server = TestServer.start();
        int me = logIn();
        server.add("house", house(7, "阳光花园", "张三", "正常", me));
        server.add("house", house(8, "绿城桂花园", "李四", "正常", 99));

        HouseListActivity activity = open(new Intent().putExtra("ownerId", me));
        awaitShown(activity, "阳光花园");
        assertFalse(shown(activity).contains("绿城桂花园"));
        assertTrue(TestServer.texts(activity.getWindow().getDecorView()).contains("房源列表"));
        assertEquals(String.valueOf(me), last(null, null).params.get("ownerId"));
    }

    /**
     * A house owned by another agent (owner 99) shows a contact action. Clicking it starts
     * DialogContactActivity, which is built from that same intent and shows the name, phone and
     * shop stubbed for house/contact/7.
     */
    @Test
    public void contactsAgentOfAnotherAgentsHouse() {
        ErpServer server = TestServer.start();
        logIn();
        server.add("house", house(7, "阳光花园", "张三", "正常", 99)).put("courtId", 12);
        Map<String, Object> contact = new HashMap<>();
        contact.put("name", "张三");
        contact.put("phone", "13900000009");
        contact.put("outletName", "西湖店");
        server.put("house/contact/7", contact);

        HouseListActivity activity = open(new Intent().putExtra("houseCase", 2).putExtra("courtId", 12));
        awaitShown(activity, "立即联系");
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_call).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogContactActivity.class.getName(), started.getComponent().getClassName());
        final Activity dialog = Robolectric.buildActivity(DialogContactActivity.class, started).setup().get();
        TestServer.await(() -> TestServer.texts(dialog.getWindow().getDecorView()).contains("姓名：张三"));
        String shown = TestServer.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("电话：13900000009") && shown.contains("门店：西湖店"));
    }

    /**
     * The photo icon starts a preview with shiImg first and tingImg second. endsWith lets each
     * entry carry more text in front of the upload path.
     */
    @Test
    public void previewsHousePhotos() {
        ErpServer server = TestServer.start();
        logIn();
        Map<String, Object> h = house(7, "阳光花园", "张三", "正常", 99);
        h.put("courtId", 12);
        h.put("shiImg", "upload/shi.jpg");
        h.put("tingImg", "upload/ting.jpg");
        server.add("house", h);

        HouseListActivity activity = open(new Intent().putExtra("houseCase", 2).putExtra("courtId", 12));
        awaitShown(activity, "阳光花园");
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_url).performClick();
        List<String> photos = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("photos");
        assertEquals(2, photos.size());
        assertTrue(photos.get(0), photos.get(0).endsWith("upload/shi.jpg"));
        assertTrue(photos.get(1), photos.get(1).endsWith("upload/ting.jpg"));
    }

    /**
     * HouseSearchActivity sends its houseAgentId extra as "5", filters rows by the submitted court
     * name and returns the clicked house as its result. Started without that extra, it shows the
     * 数据传递异常！ toast instead.
     */
    @Test
    public void picksHouseForDeal() {
        ErpServer server = TestServer.start();
        logIn();
        server.add("house", house(7, "阳光花园", "张三", "正常", 99)).fluentPut("courtName", "阳光花园").put("floor", "3/18");
        server.add("house", house(8, "绿城桂花园", "李四", "正常", 99)).fluentPut("courtName", "绿城桂花园").put("floor", "6/18");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseSearchActivity.class).putExtra("houseAgentId", 5);
        final HouseSearchActivity activity = Robolectric.buildActivity(HouseSearchActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("绿城桂花园", true);
        // The floors 3/18 and 6/18 appear as "3/18层" and "6/18层", which tells the two rows apart.
        TestServer.await(() -> shown(activity).contains("6/18层"));
        assertFalse(shown(activity).contains("3/18层"));
        assertEquals("5", last(null, null).params.get("houseAgentId"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(8, ((House) shadowOf(activity).getResultIntent().getParcelableExtra("house")).getId());

        Robolectric.buildActivity(HouseSearchActivity.class).setup();
        assertEquals("数据传递异常！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the given extras into an explicit HouseListActivity intent and runs the activity
     * through setup().
     */
    private static HouseListActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseListActivity.class).putExtras(extras);
        return Robolectric.buildActivity(HouseListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Joined text of the recycler view's rows as TestServer.texts returns it. All checks on it are
     * substring matches.
     */
    private static String shown(Activity activity) {
        return TestServer.texts(activity.findViewById(R.id.recycler_view));
    }

    /**
     * Polls until the text appears in the list, since rows arrive asynchronously.
     */
    private static void awaitShown(Activity activity, String text) {
        TestServer.await(() -> shown(activity).contains(text));
    }

    /**
     * Polls until the text is gone, which is how a filtering reload is detected.
     */
    private static void awaitGone(Activity activity, String text) {
        TestServer.await(() -> !shown(activity).contains(text));
    }

    /**
     * Minimal house record with the given id, court text, agent, status and owner, plus a fixed
     * price of 1500000 and floorage of 100. Tests extend the returned map with courtId, floor or
     * photos.
     */
    private static Map<String, Object> house(int id, String court, String agent, String status, int owner) {
        Map<String, Object> h = new HashMap<>();
        h.put("id", id);
        h.put("courtText", court);
        h.put("agentName", agent);
        h.put("status", status);
        h.put("ownerId", owner);
        h.put("price", 1500000);
        h.put("floorage", 100);
        return h;
    }
}
