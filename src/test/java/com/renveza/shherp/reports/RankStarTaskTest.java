/*
 * Tests the ranking, fame, star and task screens against a test server whose routes are filled in
 * each test with ordered JSON objects. setUp logs in user 1 as a customer manager with real-name
 * certification, which is the state the task shortcuts check. The helpers build records, read
 * which ranking levels were requested, and find rows by adapter position. The tests check header
 * and list contents, likes and the parameters they send, tab and pager switches, recycled rows
 * keeping the right state, and which screens the task shortcuts open or refuse.
 */
package com.renveza.shherp.reports;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ClerkActivity;
import com.renveza.shherp.activity.CustomerActivity;
import com.renveza.shherp.activity.DealActivity;
import com.renveza.shherp.activity.FameActivity;
import com.renveza.shherp.activity.InviolableRightsActivity;
import com.renveza.shherp.activity.MyStarActivity;
import com.renveza.shherp.activity.RankActivity;
import com.renveza.shherp.activity.TaskDailyActivity;
import com.renveza.shherp.activity.TaskGuideActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rankings and likes, the hall of fame, my star and the star rights, daily and training tasks. */
@RunWith(RobolectricTestRunner.class)
public class RankStarTaskTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(1);
        LoginSession.setRoles("客户经理");
        LoginSession.setCert(true);
    }

    private static JSONObject json(Object... kv) {
        // Passing true makes fastjson keep the order in which keys are inserted.
        JSONObject o = new JSONObject(true);
        // Keys and values alternate, so kv needs an even length and a String at each even index;
        // otherwise the cast or the index fails.
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject rank(int id, int place, String name, int like) {
        // point and todayDiamond come from the place: place 1 gives 99 points and place 2 gives 20
        // diamonds, the values the tests look for.
        return json("id", id, "rank", place, "name", name, "point", 100 - place, "like", like, "todayDiamond", 10 * place);
    }

    private String levels(String path) {
        // Collects the by parameter of every request to path, sorted into a list string such as
        // [2, 3], so the order of the requests does not matter.
        return server.requests().stream().filter(r -> r.path.equals(path)).map(r -> r.params.get("by"))
                .sorted().collect(java.util.stream.Collectors.toList()).toString();
    }

    private static View row(RecyclerView rv, int position) {
        // Returns null while the position is not laid out, which the waits below rely on.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void outletRankingWithTopThree() {
        // Four ranks are served: places 1 to 3 fill the header views, and the list adapter holds
        // all four.
        server.put("rank/performance/outlet", Arrays.asList(rank(11, 1, "张一", 3), rank(12, 2, "李二", 2),
                rank(13, 3, "王三", 1), rank(14, 4, "赵四", 0)));
        final Activity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestServer.await(() -> ((BaseQuickAdapter) rv.getAdapter()).getData().size() == 4);
        assertTrue(texts(rv).contains("张一"));
        assertEquals("张一", ((TextView) a.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("李二", ((TextView) a.findViewById(R.id.tv_name2)).getText().toString());
        assertEquals("王三", ((TextView) a.findViewById(R.id.tv_name3)).getText().toString());
        // The first load asks for page 1.
        assertEquals("1", last(null, "rank/performance/outlet").params.get("pageNo"));
    }

    @Test
    public void rankingsByLevelAndLikes() {
        server.put("rank/performance/outlet", Arrays.asList(rank(11, 1, "张一", 3)));
        server.put("rank/performance", Arrays.asList(rank(21, 1, "业绩王", 7)));
        server.put("rank/hcDevelop", Arrays.asList(rank(31, 1, "开发王", 5)));
        final Activity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        TestServer.await(() -> shown(a).contains("张一"));
        // Liking row 0 sends rank/like with id 11 and type 0.
        row((RecyclerView) a.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_star).performClick();
        // The row shows name, points and likes: 99 points, and 3 likes plus this one make 4.
        TestServer.await(() -> shown(a).contains("张一\n99\n4"));
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("11", last(null, "rank/like").params.get("id"));
        assertEquals("0", last(null, "rank/like").params.get("type"));

        // Switches to the performance rankings, which hides the outlet tabs.
        a.findViewById(R.id.ll_2).performClick();
        final ViewPager performance = a.findViewById(R.id.view_pager2);
        TestServer.await(() -> texts(performance).contains("业绩王"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_tab1).getVisibility());
        // Levels 2 and 3 are requested first, and selecting pager page 2 adds a request for level
        // 1.
        TestServer.await(() -> "[2, 3]".equals(levels("rank/performance")));
        assertTrue(shown(a).contains("门店排行\n区域排行\n公司排行"));
        performance.setCurrentItem(2);
        TestServer.await(() -> "[1, 2, 3]".equals(levels("rank/performance")));

        // The develop rankings are requested with the same levels, and a like there is sent with
        // type 2, taking 5 likes to 6.
        a.findViewById(R.id.ll_3).performClick();
        final ViewPager develop = a.findViewById(R.id.view_pager3);
        TestServer.await(() -> texts(develop).contains("开发王"));
        TestServer.await(() -> "[2, 3]".equals(levels("rank/hcDevelop")));
        final RecyclerView list = develop.getChildAt(0).findViewById(R.id.recycler_view);
        // The list on the first pager page may not be laid out yet, so the test waits for its
        // first row.
        TestServer.await(() -> row(list, 0) != null);
        row(list, 0).findViewById(R.id.iv_star).performClick();
        TestServer.await(() -> texts(develop).contains("开发王\n99\n6"));
        assertEquals("31", last(null, "rank/like").params.get("id"));
        assertEquals("2", last(null, "rank/like").params.get("type"));
    }

    @Test
    public void hallOfFame() {
        server.put("rank/famous", Arrays.asList(json("id", 5, "name", "孙五", "point", "300", "unit", "万", "type", "业绩冠军")));
        final Activity a = Robolectric.buildActivity(FameActivity.class).setup().get();
        // The point and unit are joined, and the type is shown below them.
        TestServer.await(() -> shown(a).contains("孙五\n300万\n业绩冠军"));
    }

    @Test
    public void myStarAndAllRights() {
        // Star 2 of 5 with 30 diamonds; the rights list holds one right with star 2 and one with
        // star 0.
        server.put("user/star/rights", json("star", 2, "maxStar", 5, "diamond", 30, "performance", 120000,
                "upgradePerformanceLack", 50000, "rights", Arrays.asList(json("k", "提成比例", "v", "35%", "star", 2), json("k", "带薪培训", "v", "每月一次", "star", 0))));
        final Activity a = Robolectric.buildActivity(MyStarActivity.class).setup().get();
        TestServer.await(() -> shown(a).contains("提成比例\n35%"));
        // A row recycled from a right without a star shows the rank of a right with one.
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // A holder is created for row 1 and bound to row 1 and then to row 0, as a recycled row
        // would be. It must show tv_rank for the starred right after first showing the starless
        // one.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_rank).getVisibility());
        assertEquals("30", ((TextView) a.findViewById(R.id.tv_diamond)).getText().toString());
        // Star 2 selects the two-star title.
        assertEquals("二星级业务经理", ((TextView) a.findViewById(R.id.tv_rank_text)).getText().toString());
        // The hint for the next level names star 3, one above the current star.
        assertTrue(((TextView) a.findViewById(R.id.tv_next_text)).getText().toString().endsWith("3，更多奖金等你加油~"));
        a.findViewById(R.id.tv_all).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InviolableRightsActivity.class.getName(), next.getComponent().getClassName());

        // The all-rights route is filled only now, before the rights screen is built and loads it.
        server.put("user/star/rights/customerManager/all", Arrays.asList(json("k", "提成比例", "v", "35%", "star", 2, "type", 1),
                json("k", "带薪培训", "v", "每月一次", "star", 0, "type", 2)));
        final Activity rights = Robolectric.buildActivity(InviolableRightsActivity.class, next).setup().get();
        final ViewPager pager = rights.findViewById(R.id.view_pager);
        // Rights are split by type: type 1 goes on the first pager page and type 2 on the second,
        // which the pager adds later.
        TestServer.await(() -> texts(pager.getChildAt(0)).contains("提成比例"));
        assertTrue(shown(rights).contains("权益详情"));
        assertTrue(shown(rights).contains("注册会员\n客户经理"));
        assertFalse(texts(pager.getChildAt(0)).contains("带薪培训"));
        TestServer.await(() -> pager.getChildCount() > 1 && texts(pager.getChildAt(1)).contains("带薪培训"));
    }

    @Test
    public void dailyTasksWithShortcuts() {
        // Three tasks: adding customers is half done, the house follow-up is done, and recruiting
        // has not started.
        server.put("user/task/daily/index", json("todoTasksQty", 2, "todayDiamond", 15, "diamond", 300,
                "rank", Arrays.asList(rank(1, 1, "张一", 0), rank(2, 2, "李二", 0), rank(3, 3, "王三", 0)),
                "tasks", Arrays.asList(json("id", 1, "name", "新增客源", "task", "CUST_ADD", "qty", 2, "finishedQty", 1, "diamond", 5),
                        json("id", 2, "name", "跟进房源", "task", "HOUSE_FOLLOWUP", "qty", 1, "finishedQty", 1, "diamond", 3),
                        json("id", 3, "name", "招募店员", "task", "RECRUIT", "qty", 1, "finishedQty", 0, "diamond", 10))));
        final Activity a = Robolectric.buildActivity(TaskDailyActivity.class).setup().get();
        TestServer.await(() -> shown(a).contains("新增客源"));
        assertTrue(shown(a).contains("待完成任务数：2"));
        assertTrue(shown(a).contains("今日得币：15"));
        assertTrue(shown(a).contains("李二\n20全程币"));
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // The finished follow-up task has no go button.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tv_go).getVisibility());
        View go = row(rv, 0).findViewById(R.id.tv_go);
        // With certification and the customer manager role, the add-customer shortcut opens the
        // customer screen.
        go.performClick();
        assertEquals(CustomerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Without certification the same button only shows a toast.
        LoginSession.setCert(false);
        go.performClick();
        assertEquals("请先完成实名认证！", ShadowToast.getTextOfLatestToast());
        LoginSession.setCert(true);
        // A store manager is refused this task with a toast, and no screen is started.
        LoginSession.setRoles("店长");
        go.performClick();
        assertEquals("您没有权限做今日任务！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // a store manager still recruits clerks
        row(rv, 2).findViewById(R.id.tv_go).performClick();
        assertEquals(ClerkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trainingTasksClaimAward() {
        // Task 1 is done and unclaimed, task 2 is partly done at 1 of 3, and task 3 has not
        // started.
        server.put("user/task/guide", Arrays.asList(
                json("id", 1, "name", "首次成交", "task", "DEAL", "qty", 1, "finishedQty", 1, "awarded", false, "diamond", 50),
                json("id", 2, "name", "录入房源", "task", "HOUSE_A_ADD", "qty", 3, "finishedQty", 1, "awarded", false, "diamond", 20),
                json("id", 3, "name", "录入客源", "task", "CUST_A_ADD", "qty", 3, "finishedQty", 0, "awarded", false, "diamond", 20)));
        // The award route answers true.
        server.put("user/task/guide/award", true);
        final Activity a = Robolectric.buildActivity(TaskGuideActivity.class).setup().get();
        TestServer.await(() -> shown(a).contains("录入客源"));
        final RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Row 1 shows its ll_1 part and row 2 does not.
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ll_1).getVisibility());
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.ll_1).getVisibility());
        // A deal task's go button opens the deal screen.
        row(rv, 0).findViewById(R.id.tv_go).performClick();
        assertEquals(DealActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        int before = server.requests().size();
        // Claiming task 1 calls user/task/guide/award/1.
        row(rv, 0).findViewById(R.id.tv_get).performClick();
        TestServer.await(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("user/task/guide/award/1")));
        // At least two requests follow the claim, the award and one more; settle lets the list
        // rebind before row 1 is checked.
        TestServer.await(() -> server.requests().size() >= before + 2);
        TestServer.settle();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ll_1).getVisibility());
    }

    @Test
    public void trainingTasksKeepTheirStateWhileScrolling() {
        List<JSONObject> tasks = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            // Tasks 1 to 30 are claimed, 31 to 34 are done but unclaimed, and 35 to 40 have not
            // started. Position 31 is task 32, and position 34 is task 35, the first pending one.
            tasks.add(json("id", i, "name", "任务" + i, "task", "DEAL", "qty", 1, "finishedQty", i <= 34 ? 1 : 0, "awarded", i <= 30, "diamond", 5));
        }
        server.put("user/task/guide", tasks);
        final Activity a = Robolectric.buildActivity(TaskGuideActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestServer.await(() -> shown(a).contains("任务1\n"));
        // rows that showed claimed tasks come back for claimable ones
        TestServer.await(() -> {
            rv.scrollBy(0, 50);
            return row(rv, 31) != null;
        });
        // That row must show the claim label, not the claimed state of the row it came from.
        assertEquals("领取", ((TextView) row(rv, 31).findViewById(R.id.tv_get)).getText().toString());
        // and the first pending task stays open when it comes back into view
        for (final int at : new int[]{34, 0, 34}) {
            TestServer.await(() -> {
                rv.scrollToPosition(at);
                return row(rv, at) != null;
            });
        }
        // The first pending task still shows its ll_1 part after it comes back into view.
        assertEquals(View.VISIBLE, row(rv, 34).findViewById(R.id.ll_1).getVisibility());
    }
}
