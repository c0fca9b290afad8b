/*
 * Drives the account screens under Robolectric against an ErpServer that setUp starts afresh for
 * each test. It covers registration opened from LoginActivity, the ways registration is refused,
 * and the forgotten-password reset. Each test types into fields with TestServer.type and clicks
 * buttons. It then waits with TestServer.await for a toast, a screen change or a server-side
 * record, because replies arrive off the main thread. The steps keep the order a user needs: send
 * a code, read it from the server, type it, then submit. tearDown clears the "loginInfo"
 * preferences so no session reaches the next test.
 */
package com.renveza.shherp.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ForgetPwdActivity;
import com.renveza.shherp.activity.LoginActivity;
import com.renveza.shherp.activity.RegisterActivity;
import com.renveza.shherp.util.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

import org.xutils.x;

import java.util.concurrent.TimeUnit;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering and resetting a password, both opened from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Replaced in setUp before each test. Tests seed it with records and fixed replies, then read
     * back its stored records and issued SMS codes.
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
    public void registerWithSmsCodeAndRecommender() {
        JSONObject recommender = new JSONObject();
        recommender.put("name", "李四");
        recommender.put("phone", "13900000002");
        // The recommender lookup and the name lookup get fixed replies, so the recommender fields
        // filled later can be compared against these exact values.
        server.put("recommend/user", recommender);
        server.put("user/getName", "李四");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Register is opened for a result, so the pending intent is kept; at the end the result is
        // fed back into LoginActivity with it.
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), open.intent.getComponent().getClassName());

        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, open.intent).setup().get();
        type(activity, R.id.et_userName, "张三");
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        phone.setText("13800000009");
        // Leaving the phone field is what starts the recommender lookup, so the focus listener is
        // called directly with hasFocus false.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        final TextView recommendName = (TextView) activity.findViewById(R.id.tv_recommend);
        TestServer.await(() -> "李四".contentEquals(recommendName.getText()));
        assertEquals("13900000002", ((EditText) activity.findViewById(R.id.et_recommend)).getText().toString());

        activity.findViewById(R.id.tv_getSMS).performClick();
        // The server generates the code, so the test waits until the server holds one for this
        // number and then types exactly that value.
        TestServer.await(() -> server.smsCode("13800000009") != null);
        type(activity, R.id.et_smsCode, server.smsCode("13800000009"));
        type(activity, R.id.et_pwd, "secret9");
        type(activity, R.id.et_repwd, "secret9");
        activity.findViewById(R.id.btn_register).performClick();
        // Success finishes the activity, so isFinishing is the sign that the server accepted the
        // registration.
        TestServer.await(activity::isFinishing);

        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.records("user").get(0);
        assertEquals("张三", user.getString("name"));
        assertEquals("secret9", user.getString("password"));
        assertEquals("13900000002", user.getString("recommendPhone"));
        // Handing the register screen's result intent back to LoginActivity fills its phone and
        // password fields with the new account's values.
        shadowOf(login).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("13800000009", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("secret9", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void registerRefusesMismatchedPasswordAndWrongCode() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_userName, "张三");
        type(activity, R.id.et_phone, "13800000009");
        type(activity, R.id.et_smsCode, "000000");
        type(activity, R.id.et_pwd, "secret9");
        type(activity, R.id.et_repwd, "secret8");
        type(activity, R.id.et_recommend, "13900000002");
        // Lets work started by typing settle first, so no late request is counted when register
        // requests are checked below.
        TestServer.settle();
        activity.findViewById(R.id.btn_register).performClick();
        // The mismatch is caught in the form: the error goes on the repeat field and no register
        // request is sent.
        assertEquals("密码不一致", ((EditText) activity.findViewById(R.id.et_repwd)).getError().toString());
        TestServer.settle();
        assertEquals(0, count(null, "user/register"));

        type(activity, R.id.et_repwd, "secret9");
        activity.findViewById(R.id.btn_register).performClick();
        // With matching passwords the request goes out, but 000000 is not the code the server
        // issued. The screen shows an error toast, stays open and stores no user.
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(server.records("user").isEmpty());

        // With no saved address the built-in host is asked, and the tests' proxy sends plain HTTP here.
        LoginSession.setIp("");
        activity.findViewById(R.id.btn_register).performClick();
        TestServer.settle();
        assertEquals(1, count(null, "user/register"));
    }

    @Test
    public void resetForgottenPassword() {
        server.addUser("13800000001", "old111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), open.getComponent().getClassName());

        final ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class, open).setup().get();
        // Ten digits fail the phone check inside the screen, so the toast is there right after the
        // click, with no wait.
        type(activity, R.id.et_phone, "1380000000");
        activity.findViewById(R.id.btn_code).performClick();
        assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "13800000001");
        activity.findViewById(R.id.btn_code).performClick();
        TestServer.await(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_code, "000000");
        // The same btn_code button both sends a code and, once a code is typed, checks it. A wrong
        // code leaves ll_set_psw hidden.
        activity.findViewById(R.id.btn_code).performClick();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_set_psw).getVisibility());

        type(activity, R.id.et_code, server.smsCode("13800000001"));
        activity.findViewById(R.id.btn_code).performClick();
        // Only the code the server issued reveals ll_set_psw, where the new password is typed and
        // submitted with btn_register.
        TestServer.await(() -> activity.findViewById(R.id.ll_set_psw).getVisibility() == View.VISIBLE);
        type(activity, R.id.et_password, "new222");
        activity.findViewById(R.id.btn_register).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("设置密码成功！", ShadowToast.getTextOfLatestToast());
        // The stored user's password has changed from old111 to new222.
        assertEquals("new222", server.records("user").get(0).getString("password"));
    }

    @Test
    public void codeCanBeSentAgainAfterLeavingTheScreenDuringTheCountdown() {
        server.addUser("13800000001", "old111");
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
        ForgetPwdActivity activity = controller.get();
        type(activity, R.id.et_phone, "13800000001");
        activity.findViewById(R.id.btn_code).performClick();
        TestServer.await(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        // The user leaves to read the SMS, and comes back.
        controller.pause().stop();
        // Ten seconds pass while the screen is stopped. The countdown must carry across the stop
        // and restart.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.restart().resume();
        // After another 61 seconds the assertions expect the countdown to be over. The seconds
        // label is hidden and the button shows its first label again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_show_seconds).getVisibility());
        assertEquals("获取验证码", ((Button) activity.findViewById(R.id.btn_code)).getText().toString());

        activity.findViewById(R.id.btn_code).performClick();
        // The second click sends another code request, two in total for this test.
        TestServer.await(() -> count(null, "user/smsCode") == 2);
    }
}
