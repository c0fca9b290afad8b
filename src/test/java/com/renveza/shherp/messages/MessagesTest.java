/*
 * Checks the message screens against a test server whose category subtotals are set in setUp: one
 * system message type with 2 unread and a timestamp, and one bank policy category with 5 unread.
 * The messages tab on the main screen and the categories screen must both list these with badges,
 * and a tap must lead either to the message list or to the forum. The message list tests cover
 * filtering by type, marking a message read when it is opened, and retrying a failed second page
 * from the footer.
 */
package com.renveza.shherp.messages;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ForumActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.activity.MessageActivity;
import com.renveza.shherp.activity.MessageCategoryActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab and categories screen with unread counts, one type's messages, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logs in as the newly added user so that requests carry its session.
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        // Calendar months count from zero, so month 11 appears as 12 in the formatted time checked
        // below.
        server.put("msg/subtotals", Arrays.asList(
                map("type", "系统消息", "unread", 2, "text", "您有新的客户", "nickname", "系统",
                        "createdTime", new GregorianCalendar(2026, 11, 1, 15, 30).getTimeInMillis()),
                map("type", "银行政策", "unread", 5, "text", "利率调整")));
    }

    @Test
    public void messagesTabShowsCategoriesAndOpensThem() {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        TestServer.await(() -> main.getFragmentManager().findFragmentByTag("Second") != null);
        final View root = main.getFragmentManager().findFragmentByTag("Second").getView();
        TestServer.await(() -> texts(root).contains("您有新的客户"));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Position 0 is the system message category, and its unread count of 2 shows in the badge.
        TextView badge = (TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_count);
        assertEquals("2", badge.getText().toString());
        assertTrue(texts(root), texts(root).contains("2026-12-01 15:30"));
        // The second category's badge is expected to be hidden, even though its subtotal reports 5
        // unread.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_count).getVisibility());
        // A tap only records the next started intent; it does not open the screen.
        tap(list, 0);
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("系统消息", messages.getStringExtra("type"));
        // The bank policy entry opens the forum with the type as its category, not the message
        // list.
        tap(list, 1);
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("银行政策", forum.getStringExtra("category"));
    }

    @Test
    public void categoriesScreenShowsUnreadAndOpensMessages() {
        final Activity activity = Robolectric.buildActivity(MessageCategoryActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        TestServer.await(() -> texts(root).contains("系统消息"));
        // The badge, the type and the latest text appear in that order within the row.
        assertTrue(texts(root), texts(root).contains("2\n系统消息\n您有新的客户"));
        tap((RecyclerView) activity.findViewById(R.id.recycler_view), 0);
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("系统消息", messages.getStringExtra("type"));
    }

    @Test
    public void listsTypeMessagesAndOpeningMarksRead() {
        int id = server.add("msg", map("type", "系统消息", "text", "客户张三已分配给您", "read", false)).getIntValue("id");
        // A message of another type, which the filtered list must not show.
        server.add("msg", map("type", "交易消息", "text", "交易已完成", "read", false));
        final Activity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("type", "系统消息")).setup().get();
        final View root = activity.getWindow().getDecorView();
        TestServer.await(() -> texts(root).contains("客户张三已分配给您"));
        assertTrue(texts(root).contains("未读"));
        assertFalse(texts(root).contains("交易已完成"));
        // Opening a message shows it in a dialog and marks it read: the list label changes and a
        // PUT to msg/read with its id is sent.
        tap((RecyclerView) activity.findViewById(R.id.recycler_view), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("客户张三已分配给您"));
        TestServer.await(() -> texts(root).contains("已读"));
        assertTrue(server.requests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.equals("msg/read/" + id)));

        // A fresh screen reloads from the server, so the read state must have been stored there.
        final View again = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("type", "系统消息")).setup().get()
                .getWindow().getDecorView();
        TestServer.await(() -> texts(again).contains("客户张三已分配给您"));
        assertTrue(texts(again).contains("已读") && !texts(again).contains("未读"));
    }

    @Test
    public void failedNextPageIsRetriedFromTheFooter() {
        // With 25 messages, page 1 holds 20 and the footer becomes item 21, leaving 5 for page 2.
        for (int i = 1; i <= 25; i++) {
            server.add("msg", map("type", "系统消息", "text", "第" + i + "条", "read", false));
        }
        final Activity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("type", "系统消息")).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 21);
        // The base address is saved so it can be put back after the failure is forced.
        String ip = LoginSession.getIp();
        // Pointing the session at another address makes the next page request fail.
        LoginSession.setIp("http://127.0.0.1:1/h/");
        // Scrolling is repeated inside the wait because the load starts only once the footer is
        // reached.
        TestServer.await(() -> {
            list.scrollToPosition(20);
            return texts(list).contains("加载失败，点击重试");
        });
        // The address is restored before the retry so that the footer click can succeed.
        LoginSession.setIp(ip);
        // Position 20 is the footer that shows the retry prompt.
        list.getLayoutManager().findViewByPosition(20).performClick();
        TestServer.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("第25条");
        });
        // The retry asks for page 2 again.
        assertEquals("2", TestServer.last("GET", "msg/type").params.get("pageNo"));
    }
}
