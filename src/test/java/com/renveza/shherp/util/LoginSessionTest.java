/*
 * Checks that LoginSession keeps the phone, cookie and user id once login is called, and that
 * logout clears only the logged-in state while the phone stays readable.
 */
package com.renveza.shherp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    @Before
    public void setUp() {
        // Initialises xUtils against the Robolectric application before each test, before any
        // session call runs.
        x.Ext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedSessionSurvivesUntilLogout() {
        // A fresh application starts logged out.
        assertFalse(LoginSession.isLogin());
        LoginSession.setPhone("13800000000");
        LoginSession.setCookie("JSESSIONID=abc");
        LoginSession.setUserId(7);
        LoginSession.login();

        assertTrue(LoginSession.isLogin());
        assertEquals("13800000000", LoginSession.getPhone());
        assertEquals("JSESSIONID=abc", LoginSession.getCookie());
        assertEquals(7, LoginSession.getUserId());

        LoginSession.logout();
        assertFalse(LoginSession.isLogin());
        // The phone survives logout, so logout does not erase every stored field.
        assertEquals("13800000000", LoginSession.getPhone());
    }
}
