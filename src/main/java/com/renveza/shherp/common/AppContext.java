/*
 * Application subclass that sets up process-wide state when the app starts. It installs MultiDex,
 * tracks the most recently started activity, and initialises the map, Mob, xUtils, crash-report
 * and push SDKs. It also creates a shared message handler that logs whatever is dispatched to it.
 * When a phone and password are stored, it logs in again in the background and refreshes the
 * session's roles, permits and user id.
 */
package com.renveza.shherp.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.service.GeTuiIntentService;
import com.renveza.shherp.service.GeTuiPushService;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AppContext extends MultiDexApplication {

    private static AppContext instance;

    /**
     * Set in onActivityStarted and never cleared on stop or destroy, so it can still point at an
     * activity that is no longer visible.
     */
    private static Activity currentActivity;//当前Activity

    /**
     * Static and created only in onCreate, so anything that dispatches through it depends on
     * onCreate having already run.
     */
    private static MessageHandler handler;
    public static StringBuilder messageLog = new StringBuilder();

    /**
     * Throws NullPointerException if called before onCreate creates the handler. The handler is
     * built on the main thread, so handleMessage runs there whichever thread posts the message.
     */
    public static void dispatchMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * The platform constructs the application object once per process, and the constructor records
     * it in the static instance field.
     */
    public AppContext() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are loadable by the time the SDK
        // setup below needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Only onActivityStarted does work; the remaining callbacks exist to satisfy the
        // interface.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

        });

        SDKInitializer.initialize(getApplicationContext());
        MobSDK.init(this);
        // xUtils must be initialised before any x.http() call, including the automatic login
        // request further down.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // The last argument turns the crash reporter's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The null check keeps a single static handler if onCreate ever runs again in the same
        // process.
        if (handler == null) {
            handler = new MessageHandler();
        }

        // Push is initialised and its intent service registered before the login block, because
        // that block reads the push client id.
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);

        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);

        // Re-login automatically with the stored credentials
        if (LoginSession.getPhone() != null && !"".equals(LoginSession.getPhone())
                && LoginSession.getPassword() != null && !"".equals(LoginSession.getPassword())) {
            // The login form carries the stored phone, the stored password under the key "key",
            // and the push client id.
            Map<String, Object> params = new HashMap<>();
            params.put("phone", LoginSession.getPhone());
            params.put("key", LoginSession.getPassword());
            params.put("clientId", PushManager.getInstance().getClientid(getApplicationContext()));
            // The request goes through HttpHelper, so a saved server address replaces the base of
            // this URI.
            HttpHelper.postWithParams("https://www.erp-server.example/h/user/login", params, new JsonCallback<String>(){
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        // Session fields change only when the server reports success; a failed
                        // login leaves the stored session as it was.
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if (returnData.isSuccess()) {
                            User user = JSONObject.parseObject(returnData.getContent(), User.class);
                            // Roles and permits are stored in Arrays.toString form, so roles
                            // {"a","b"} are saved as "[a, b]".
                            LoginSession.setRoles(Arrays.toString(user.getRoles()));
                            LoginSession.setPermits(Arrays.toString(user.getPermits()));
                            LoginSession.setUserId(user.getId());
                            // login() is called last, after the roles, permits and user id have
                            // been stored.
                            LoginSession.login();
                        }
                    }catch (Exception e) {
                        // Any parse failure, including a null content or null user, is shown as a
                        // short toast with the exception message.
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Logs each message's what and obj at error level; for example, what 3 with obj "x" is logged
     * as "what: 3 ----- obj: x".
     */
    public static class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            String message = "what: " + msg.what + " ----- obj: " + msg.obj;
            LogUtil.e(message);

        }
    }

}
