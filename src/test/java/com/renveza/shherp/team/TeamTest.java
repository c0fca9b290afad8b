/*
 * Robolectric tests drive the team screens against a fresh ErpServer, seeding records with add or
 * fixed replies with put, and then read what the activity shows. Each test builds one activity
 * with its extras, waits until the loaded text appears, and then checks either the result intent
 * the activity finishes with or the rows its list adapter holds. The tree test relies on clicks
 * changing the adapter's contents in place, and the names helper reads them back by position.
 */
package com.renveza.shherp.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.activity.ClerkHouseListActivity;
import com.renveza.shherp.activity.ClerkSearchActivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.activity.MyTeamActivity;
import com.renveza.shherp.activity.WarrantOfficerListActivity;
import com.renveza.shherp.common.TeamRecord;
import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.util.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an agent, an agent's houses, my team's tree, and designating a warrant officer. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Reassigned in setUp before each test. Tests seed it with records and replies, and later
     * inspect the requests it recorded.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Every test starts logged in as a newly added user, with the role string set before any
        // activity is built.
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        LoginSession.setRoles("[经纪人]");
    }

    @Test
    public void picksAgentForDeal() {
        // Two clerks are seeded so the search has something to filter out: a query for the first
        // name must leave the second off the screen.
        int id = server.add("clerk", map("name", "张三", "performance", 5000, "star", 2)).getIntValue("id");
        server.add("clerk", map("name", "李四"));
        final Activity activity = Robolectric.buildActivity(ClerkSearchActivity.class,
                new Intent().putExtra("tagId", 7)).setup().get();
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("张三", true);
        // setQuery with submit set to true starts the search. The performance label appears only
        // once a result row has been bound, so the wait ends when results are on screen.
        TestServer.await(() -> shown(activity).contains("业绩："));
        assertFalse(shown(activity).contains("李四"));
        // Tapping row 0 must finish the activity. The DealAgent in the result carries the id the
        // server assigned to the first clerk, and the tagId extra comes back unchanged.
        tap((RecyclerView) activity.findViewById(R.id.recycler_view), 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        DealAgent agent = result.getParcelableExtra("dealAgent");
        assertEquals(id, agent.getAgentId());
        assertEquals("张三", agent.getAgentName());
        assertEquals(7, result.getIntExtra("tagId", -1));
    }

    @Test
    public void showsAgentHouses() {
        // The houses differ only in ownerId (9 and 8). The list opened for owner 9 must show the
        // first and leave out the second.
        server.add("house", map("courtText", "阳光花园", "ownerId", 9, "price", 1200000));
        server.add("house", map("courtText", "别家小区", "ownerId", 8));
        final Activity activity = Robolectric.buildActivity(ClerkHouseListActivity.class,
                new Intent().putExtra("ownerId", 9)).setup().get();
        TestServer.await(() -> shown(activity).contains("阳光花园"));
        assertFalse(shown(activity).contains("别家小区"));
    }

    @Test
    public void showsTeamAndExpandsMembers() {
        server.put("user/teamInfo", map("totalPerformance", "88000", "totalAmount", 4, "recommended", "老王"));
        // Members are grouped by level, and ancestor names the parent id: 21 and 22 hang under 11,
        // and 31 hangs under 21.
        server.put("user/team/all", map(
                "level1", JSON.toJSON(new Object[]{map("id", 11, "name", "甲", "performance", 1000)}),
                "level2", JSON.toJSON(new Object[]{map("id", 21, "ancestor", 11, "name", "乙"), map("id", 22, "ancestor", 11, "name", "丙")}),
                "level3", JSON.toJSON(new Object[]{map("id", 31, "ancestor", 21, "name", "丁")})));
        final Activity activity = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        // Waits for both the tree row and the header text, because they come from two separate
        // endpoints.
        TestServer.await(() -> shown(activity).contains("甲") && shown(activity).contains("推荐人：老王"));
        assertTrue(shown(activity), shown(activity).contains("总业绩：88000") && shown(activity).contains("总人数：4")
                && shown(activity).contains("推荐人：老王"));
        final ListView tree = (ListView) activity.findViewById(R.id.tree_list);
        assertEquals("[甲]", names(tree));
        // Only level1 shows at first. Clicking row 0 (id 11) inserts its two children after it.
        // Clicking row 1 (id 21) then puts 31 right after 21 and before 22. Clicking id 11 again
        // collapses its whole subtree, grandchild included, back to one row.
        tree.performItemClick(null, 0, 0);
        assertEquals("[甲, 乙, 丙]", names(tree));
        tree.performItemClick(null, 1, 1);
        assertEquals("[甲, 乙, 丁, 丙]", names(tree));
        tree.performItemClick(null, 0, 0);
        assertEquals("[甲]", names(tree));
    }

    /**
     * Casts each adapter item to TeamRecord and collects its team name in adapter order, so
     * List.toString gives a bracketed, comma-separated string to compare.
     */
    private static String names(ListView tree) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            names.add(((TeamRecord) tree.getAdapter().getItem(i)).getTeam().getName());
        }
        return names.toString();
    }

    @Test
    public void designatesWarrantOfficerForDeal() {
        int dealId = server.add("deal", map("courtText", "阳光花园")).getIntValue("id");
        int officerId = server.add("warrantOfficer", map("name", "赵权证", "areaText", "吴中区", "point", 45, "price", 800)).getIntValue("id");
        // deal/designate is given one warrant entry, and that list must come back in the result
        // intent.
        server.put("deal/designate", Arrays.asList(map("dealId", dealId, "flow", "卖方材料", "flag", "卖方")));
        final Activity activity = Robolectric.buildActivity(WarrantOfficerListActivity.class,
                new Intent().putExtra("dealId", dealId)).setup().get();
        TestServer.await(() -> shown(activity).contains("赵权证"));
        assertTrue(shown(activity), shown(activity).contains("服务区域：吴中区") && shown(activity).contains("800元/单"));
        // Picking the price menu item must send a request whose property param is price.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_price));
        TestServer.await(() -> server.requests().stream().anyMatch(r -> "price".equals(r.params.get("property"))));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.btn_accept).performClick();
        TestServer.await(activity::isFinishing);
        // Exactly one POST to deal/designate, so a single accept click sends a single request.
        assertEquals(1, count("POST", "deal/designate"));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(dealId, result.getIntExtra("dealId", 0));
        // The result carries both the deal id that came in as an extra and the officer id the
        // server assigned.
        assertEquals(officerId, result.getIntExtra("warrantOfficerId", 0));
        List<Warrant> warrants = result.getParcelableArrayListExtra("warrants");
        assertEquals("卖方材料", warrants.get(0).getFlow());

        // the deal list opened again shows the deal designated
        final Activity deals = Robolectric.buildActivity(MyDealListActivity.class, new Intent().putExtra("dealType", 2)).setup().get();
        TestServer.await(() -> shown(deals).contains("阳光花园"));
        // The designate label must be absent from the reopened list even though the deal row
        // itself is shown.
        assertFalse(shown(deals).contains("指定权证"));
    }
}
