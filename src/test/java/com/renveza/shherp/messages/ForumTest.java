/*
 * Exercises the policy forum screens against a seeded test server: a category list, the publish
 * screen, a thread with its floors, and a floor's reply screen. Each test starts from setUp, which
 * logs in a user named "我", gives it a role, and stores two posts in different categories plus two
 * floors of the first post, the second floor carrying one reply. openForum and openThread chain
 * the screens by building each next activity from the intent the previous one started. Results are
 * passed back by hand with receiveResult. Assertions read both the text on screen and the records
 * the server kept.
 */
package com.renveza.shherp.messages;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ForumActivity;
import com.renveza.shherp.activity.ForumDetailActivity;
import com.renveza.shherp.activity.ForumReleaseActivity;
import com.renveza.shherp.activity.ForumReplyActivity;
import com.renveza.shherp.model.ForumPolicy;
import com.renveza.shherp.util.LoginSession;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The policy forum: a category's posts, publishing a post, reading and replying to a thread, replying to a floor. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    private ErpServer server;
    /**
     * Id of the seeded bank policy post whose thread the tests open.
     */
    private int postId;
    /**
     * Id of floor 2, written by author 501 and already holding one reply.
     */
    private int floorId;

    @Before
    public void setUp() {
        server = TestServer.start();
        int me = server.addUser("13800000001", "pw").getIntValue("id");
        server.records("user").get(0).put("nickname", "我");
        TestServer.logIn(me);
        LoginSession.setRoles("[权证专员]");
        // Only this post is in the category the forum is opened with; the tax policy post below is
        // the one that must stay hidden.
        postId = server.add("bbsPost", map("category", "银行政策", "title", "公积金贷款新规", "authorId", 501, "authorNickname", "小王")).getIntValue("id");
        server.add("bbsPost", map("category", "税务政策", "title", "契税调整"));
        server.add("bbsFloor", map("bbsPostId", postId, "floor", 1, "content", "首付比例降低", "authorId", 501, "authorNickname", "小王"));
        // Floor 2 comes with one reply already attached, which the thread test finds by its
        // author's name and a colon.
        floorId = server.add("bbsFloor", map("bbsPostId", postId, "floor", 2, "content", "什么时候开始执行", "authorId", 501,
                "authorNickname", "小王", "replies", Arrays.asList(map("fromId", 503, "fromNickname", "小张", "content", "下月一号", "bbsFloorId", 0))))
                .getIntValue("id");
    }

    private Activity openForum() {
        // The category extra chooses which posts the list asks for.
        final Activity forum = Robolectric.buildActivity(ForumActivity.class, new Intent().putExtra("category", "银行政策")).setup().get();
        TestServer.await(() -> shown(forum).contains("公积金贷款新规"));
        return forum;
    }

    private Activity openThread() {
        Activity forum = openForum();
        // Row 0 is the seeded post. Tapping it only records a started intent, which the next line
        // turns into a real activity.
        tap((RecyclerView) forum.findViewById(R.id.recycle_view), 0);
        final Activity thread = Robolectric.buildActivity(ForumDetailActivity.class, shadowOf(forum).getNextStartedActivity()).setup().get();
        TestServer.await(() -> shown(thread).contains("什么时候开始执行"));
        return thread;
    }

    @Test
    public void listsCategoryPosts() {
        Activity forum = openForum();
        assertFalse(shown(forum).contains("契税调整"));
        // The publish button is shown for this logged-in user.
        assertEquals(View.VISIBLE, forum.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void publishesPostAndListShowsIt() {
        final Activity forum = openForum();
        forum.findViewById(R.id.fab).performClick();
        // The publish screen is started for a result, so the intent is kept to hand the result
        // back later.
        ShadowActivity.IntentForResult asked = shadowOf(forum).getNextStartedActivityForResult();
        final Activity release = Robolectric.buildActivity(ForumReleaseActivity.class, asked.intent).setup().get();
        // With an empty title the submit is refused with a toast and no record is added; the
        // checks at index 2 below depend on this.
        release.findViewById(R.id.other).performClick();
        assertEquals("亲，至少写个标题啊！", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.tv_title)).setText("商贷利率下调");
        ((EditText) release.findViewById(R.id.tv_content)).setText("五年期以上下调10个基点");
        release.findViewById(R.id.other).performClick();
        // The screen finishes only after the server accepts the post.
        TestServer.await(release::isFinishing);
        // Index 2 is the new post, after the two seeded in setUp. Its category comes from the
        // forum that opened the screen, since only a title and content were typed.
        assertEquals("银行政策", server.records("bbsPost").get(2).getString("category"));
        assertEquals("五年期以上下调10个基点", server.records("bbsPost").get(2).getString("content"));
        // Robolectric does not pass results between activities built separately, so the release
        // result is handed to the forum by hand, which makes it reload.
        shadowOf(forum).receiveResult(asked.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
        TestServer.await(() -> shown(forum).contains("商贷利率下调"));

        // opened, the new post shows its title and content as its first floor
        tap((RecyclerView) forum.findViewById(R.id.recycle_view), 1);
        // Row 1 is the new post, below the seeded one.
        final Activity thread = Robolectric.buildActivity(ForumDetailActivity.class, shadowOf(forum).getNextStartedActivity()).setup().get();
        // The new thread's first floor shows the title and the content with a blank line between
        // them.
        TestServer.await(() -> shown(thread).contains("商贷利率下调\n\n五年期以上下调10个基点"));
    }

    @Test
    public void readsThreadAndRepliesToIt() {
        final Activity thread = openThread();
        String texts = shown(thread);
        // Floor 1 shows the post title above its content, floor 2 is labelled by number, and the
        // seeded reply is shown with its author and a colon.
        assertTrue(texts, texts.contains("公积金贷款新规\n\n首付比例降低") && texts.contains("2楼") && texts.contains("小张："));
        final EditText input = (EditText) thread.findViewById(R.id.et_replyBBS);
        input.requestFocus();
        // Two characters fall below the four-character minimum named in the toast, so no floor is
        // posted.
        input.setText("好的");
        thread.findViewById(R.id.tv_replyBBS).performClick();
        assertEquals("回贴的长度必须在4到1000之间！", ShadowToast.getTextOfLatestToast());
        input.setText("请问二套房适用吗");
        thread.findViewById(R.id.tv_replyBBS).performClick();
        final BaseQuickAdapter<?, ?> floors = (BaseQuickAdapter<?, ?>) ((RecyclerView) thread.findViewById(R.id.recycle_view)).getAdapter();
        // A successful post both clears the input and adds the floor, so the test waits for both.
        TestServer.await(() -> input.length() == 0 && floors.getData().size() == 3);
        assertEquals("请问二套房适用吗", ((ForumPolicy) floors.getData().get(2)).getContent());
        // Exactly one POST shows that the short reply never reached the server.
        assertEquals(1, count("POST", "bbsFloor"));
        // Record 2 is the new floor, after the two seeded ones, and it carries the thread's post
        // id.
        assertEquals(String.valueOf(postId), server.records("bbsFloor").get(2).getString("bbsPostId"));

        // the new floor is mine and numbered, and its reply screen opens on it
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.recycle_view);
        // The third floor may be off screen, so it is scrolled into view before its view is looked
        // up.
        list.scrollToPosition(2);
        // My nickname followed by a line break appears once the new floor is bound.
        TestServer.await(() -> shown(thread).contains("我\n"));
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.reply).performClick();
        Activity reply = Robolectric.buildActivity(ForumReplyActivity.class, shadowOf(thread).getNextStartedActivityForResult().intent).setup().get();
        // The reply screen shows the floor's author, its number 3 and its content.
        assertTrue(shown(reply), shown(reply).contains("我\n") && shown(reply).contains("3楼\n") && shown(reply).contains("请问二套房适用吗"));
        // The floor host label is hidden on this floor written by the logged-in user; the next
        // test finds it shown on another author's floor.
        assertEquals(View.GONE, reply.findViewById(R.id.tv_floorHost).getVisibility());
    }

    @Test
    public void repliesToFloorAndThreadShowsIt() {
        final Activity thread = openThread();
        RecyclerView floors = (RecyclerView) thread.findViewById(R.id.recycle_view);
        // Position 1 is floor 2, the floor kept in floorId.
        floors.getLayoutManager().findViewByPosition(1).findViewById(R.id.reply).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(thread).getNextStartedActivityForResult();
        final ForumReplyActivity reply = Robolectric.buildActivity(ForumReplyActivity.class, asked.intent).setup().get();
        assertEquals(View.VISIBLE, reply.findViewById(R.id.tv_floorHost).getVisibility());
        reply.findViewById(R.id.iv_reply).performClick();
        ((EditText) reply.findViewById(R.id.et_replyBBS)).setText("已经执行了");
        reply.findViewById(R.id.tv_replyBBS).performClick();
        // The new reply appears under my nickname with a colon once the server answers.
        TestServer.await(() -> shown(reply).contains("我："));
        assertEquals(String.valueOf(floorId), server.records("bbsFloorReply").get(0).getString("bbsFloorId"));
        // The reply is addressed to 501, the author of floor 2.
        assertEquals("501", server.records("bbsFloorReply").get(0).getString("toId"));
        // The back key must finish the screen so that its result can be read.
        reply.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reply.isFinishing());
        // Forwarded by hand as in the publish test, so the thread refreshes and shows the new
        // reply.
        shadowOf(thread).receiveResult(asked.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        TestServer.await(() -> shown(thread).contains("已经执行了"));
        // Opening the thread again loads it from the server, which shows the reply was stored and
        // not only displayed.
        assertTrue(shown(openThread()).contains("我：已经执行了"));
    }
}
