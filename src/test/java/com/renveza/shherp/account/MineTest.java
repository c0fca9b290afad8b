/*
 * Exercises MainActivity's third bottom tab for a user logged in with two roles. The tests cover
 * which menu rows those roles show, logging out from the tab and from the profile screen it opens,
 * entries refused before the user has loaded, and inviting a phone contact. A ContentProvider
 * registered under the contacts authority answers the contact query with two fixed rows. A local
 * tap helper hits a chosen child view inside a RecyclerView row. After each logout, the test
 * reruns the application's onCreate and checks the request log to confirm that no stored login is
 * replayed.
 */
package com.renveza.shherp.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.GuidActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.activity.PersonInfoActivity;
import com.renveza.shherp.activity.RecommendRegisterActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.Arrays;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab of MainActivity (ThirdFragment): header, the menu for the roles, log out (also from the profile it opens); recommending a contact. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Emptied by TestServer.start and filled in setUp for each test.
     */
    private ErpServer server;
    private int userId;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Two roles are given so the menu test can check the rows shown for them and the rows
        // hidden for the others.
        JSONObject user = server.addUser("13800000001", "secret1", "店长", "超级管理员");
        user.put("name", "王五");
        userId = user.getIntValue("id");
        // logIn sets the cookie, the id and the logged-in flag. The phone, password and roles are
        // stored afterwards, as a real login leaves them, so that logout has them to clear.
        TestServer.logIn(userId);
        LoginSession.setPhone("13800000001");
        LoginSession.setPassword("secret1");
        LoginSession.setRoles(Arrays.toString(new String[]{"店长", "超级管理员"}));
    }

    /** x.app() stays the first test's application, so the stored session outlives a test unless cleared. */
    @After
    public void tearDown() {
        x.app().getSharedPreferences("loginInfo", 0).edit().clear().commit();
    }

    /** The phone's contacts, as the contacts provider answers RecommendRegisterActivity's query. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor.addRow throws unless a row has one value per projected column, so the
            // activity's query must project exactly three columns, filled here by position. The
            // selection and sort are ignored, so any narrowing of the list is the activity's own.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first number carries a dash and a space, which the invite test later finds
            // stripped to digits in the stored record.
            cursor.addRow(new Object[]{"赵六", "139-0000 0003", 1});
            cursor.addRow(new Object[]{"钱七", "13900000004", 2});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Maps the view's drawing rect into the list's coordinates and sends a down, then an up fifty
     * milliseconds later, at its centre. The touch therefore lands on that child view inside the
     * row, not on the row's middle as TestServer.tap would.
     */
    private static void tap(RecyclerView list, View view) {
        Rect r = new Rect();
        view.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(view, r);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    @Test
    public void mineTabShowsUserAndRoleMenuThenLogsOut() {
        // Built while logged in from setUp, so the tab does not send the user to LoginActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        final Fragment third = main.getFragmentManager().findFragmentByTag("Third");
        // The name arrives with the user's info request, so the looper runs until the header shows
        // it.
        TestServer.await(() -> "王五".contentEquals(((TextView) third.getView().findViewById(R.id.tv_name)).getText()));
        View mine = third.getView();
        // With these two roles the first two rows are visible and the other three are hidden.
        // After logout, the second of these rows is hidden again.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_shop_owner).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_im_manager).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_my_warrant).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_shop_boss).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_creditReview).getVisibility());

        mine.findViewById(R.id.btn_logout).performClick();
        // Logout waits for the server's reply, and only then does the tab hide, the first tab show
        // and the role rows change.
        TestServer.await(() -> "登出成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginSession.isLogin());
        assertTrue(third.isHidden());
        assertTrue(main.getFragmentManager().findFragmentByTag("First").isVisible());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_im_manager).getVisibility());

        RuntimeEnvironment.getApplication().onCreate();
        // settle is used rather than await because the check is that nothing happens: it gives a
        // login about half a second to be sent.
        TestServer.settle();
        assertFalse(count(null, "user/login") > 0);
        assertFalse(LoginSession.isLogin());
    }

    @Test
    public void entriesTappedBeforeTheUserHasLoadedAskForVerification() {
        // No await here, so the user's info has not answered yet, which is the state this test
        // needs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        View mine = main.getFragmentManager().findFragmentByTag("Third").getView();
        for (int entry : new int[]{R.id.tv_deal, R.id.rl_task_guide, R.id.rl_task, R.id.tv_wallet}) {
            // Reset so that each entry's own toast is read, not the one left by the previous
            // entry.
            ShadowToast.reset();
            mine.findViewById(entry).performClick();
            assertEquals("未实名认证无法进入", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void profileOpenedFromMineTabLogsOutAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        main.getFragmentManager().findFragmentByTag("Third").getView().findViewById(R.id.iv_head).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // MainActivity first asks for its permissions.
        while (open.getComponent() == null) {
            open = shadowOf(main).getNextStartedActivity();
        }
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        info.findViewById(R.id.btn_logout).performClick();
        TestServer.await(info::isFinishing);
        // Exactly one logout request is sent from the profile screen.
        assertEquals(1, count("GET", "user/logout"));
        assertFalse(LoginSession.isLogin());
        // The stored password is emptied as well; the restart below then checks that no login
        // follows.
        assertEquals("", LoginSession.getPassword());

        RuntimeEnvironment.getApplication().onCreate();
        // The splash is also built, as a launch passes through it, and neither the application nor
        // the splash may send a login.
        Robolectric.buildActivity(GuidActivity.class).setup();
        TestServer.settle();
        assertEquals(0, count(null, "user/login"));
        assertFalse(LoginSession.isLogin());
    }

    @Test
    public void recommendAContactFromThePhoneBook() {
        // The contacts permission is granted before the activity starts, and the provider is
        // registered under the contacts authority so that the activity's query reaches Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        main.getFragmentManager().findFragmentByTag("Third").getView().findViewById(R.id.tv_recommend_register).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // MainActivity first asks for its permissions.
        while (open.getComponent() == null) {
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(RecommendRegisterActivity.class.getName(), open.getComponent().getClassName());

        RecommendRegisterActivity activity = Robolectric.buildActivity(RecommendRegisterActivity.class, open).setup().get();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("赵", true);
        // Lets the filtered list be posted and laid out before its rows are read.
        TestServer.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        String shown = TestServer.texts(list);
        assertTrue(shown, shown.contains("赵六") && !shown.contains("钱七"));

        // The tap goes to the row's inner item_recommend view, whose handler opens the
        // confirmation dialog.
        tap(list, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_recommend));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the number as the phone book holds it, with its dash and space kept.
        assertEquals("确认邀请赵六，手机号139-0000 0003", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "邀请成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores only the digits, so the dash and space are removed before the invite
        // is sent.
        assertEquals("13900000003", server.records("recommend").get(0).getString("phone"));
    }
}
