/*
 * Drives LoginActivity against the test server. It reaches that screen from MainActivity's third
 * bottom tab, checks the field checks made before any request and a wrong password, and then
 * checks the values LoginSession keeps afterwards. A final test reruns the application's start-up
 * and expects it to log in again from a stored phone and password. Each test starts from an
 * emptied server and ends by clearing the stored login preferences.
 */
package com.renveza.shherp.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.LoginActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

import org.xutils.x;

import static com.renveza.shherp.TestServer.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity as MainActivity opens it for its login-only tabs, and the session it leaves. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Replaced in setUp for each test; the users added to it are the ones user/login accepts.
     */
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
    public void loginFromMineTabStoresSessionAndOpensThatTab() {
        // The single role given here comes back from LoginSession.getRoles as the bracketed list
        // that Arrays.toString prints.
        int id = server.addUser("13800000001", "secret1", "店长").getIntValue("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        Intent login = shadowOf(main).getNextStartedActivity();
        // MainActivity first asks for its permissions.
        while (login.getComponent() == null) {
            login = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // Login answers asynchronously, so the looper runs until the activity finishes itself on
        // success.
        TestServer.await(activity::isFinishing);

        assertTrue(LoginSession.isLogin());
        assertEquals(id, LoginSession.getUserId());
        assertEquals("13800000001", LoginSession.getPhone());
        assertEquals("secret1", LoginSession.getPassword());
        assertEquals("[店长]", LoginSession.getRoles());
        // The session cookie comes from the server's reply and is kept so that later requests are
        // made as this user.
        assertTrue(LoginSession.getCookie().startsWith("ERPSESSION="));

        // Robolectric does not pass results between activities on its own, so LoginActivity's
        // RESULT_OK is handed back by hand. That result is what makes MainActivity show the tab it
        // asked to log in for.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        Fragment third = main.getFragmentManager().findFragmentByTag("Third");
        assertTrue(third != null && third.isVisible());
        // Once shown, the tab asks the server for the user's info; at least one such request
        // proves it loaded for the logged-in user.
        TestServer.await(() -> count(null, "user/info") > 0);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        server.addUser("13800000001", "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        // The empty fields are checked in order, phone first, and each check stops before any
        // request. The count below confirms that no user/login was sent, and prints the request
        // log if one was.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(server.requests().toString(), 0, count(null, "user/login"));

        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // A wrong password does reach the server. Its refusal shows as a toast while the activity
        // stays open and the session stays logged out.
        TestServer.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(LoginSession.isLogin());
    }

    @Test
    public void startLogsInAgainWithStoredPhoneAndPassword() {
        int id = server.addUser("13800000001", "secret1", "权证专员").getIntValue("id");
        LoginSession.setPhone("13800000001");
        LoginSession.setPassword("secret1");
        // Running the application's onCreate again acts as a fresh start. It sends a login with
        // the stored phone and password before any activity exists.
        RuntimeEnvironment.getApplication().onCreate();
        TestServer.await(LoginSession::isLogin);
        assertEquals(id, LoginSession.getUserId());
        assertEquals("[权证专员]", LoginSession.getRoles());
        // That login is the first request of the test, and it carries the stored password as its
        // key parameter.
        assertEquals("secret1", server.requests().get(0).params.get("key"));
    }
}
