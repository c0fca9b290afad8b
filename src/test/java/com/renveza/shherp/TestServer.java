package com.renveza.shherp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renveza.shherp.util.LoginSession;
import com.yalantis.ucrop.UCrop;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server for the tests, and the main looper: one server a JVM, emptied for each test,
 * the app pointed at it through the saved address, and every other host sent to it as a proxy, so
 * that no request leaves this machine.
 */
public final class TestServer {

    private static ErpServer server;

    private TestServer() {
    }

    /**
     * Empties the server and the stored session (xUtils keeps the first test's application, and
     * with it the preferences), and points the app at the server; call after the test's
     * application exists.
     */
    public static ErpServer start() {
        if (server == null) {
            server = ErpServer.start();
            final URI base = URI.create(server.baseUrl());
            final List<Proxy> proxy = Collections.singletonList(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(base.getHost(), base.getPort())));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return base.getHost().equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY) : proxy;
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
        }
        server.reset();
        x.app().getSharedPreferences("loginInfo", 0).edit().clear().commit();
        LoginSession.setIp(server.baseUrl());
        return server;
    }

    /** Logs in the user as LoginActivity leaves the session. */
    public static void logIn(int userId) {
        LoginSession.setCookie(server.session(userId));
        LoginSession.setUserId(userId);
        LoginSession.login();
    }

    /** Adds the user 13800000001 with these roles, logs it in with the roles set, and returns its id. */
    public static int logIn(String... roles) {
        int id = server.addUser("13800000001", "pw", roles).getIntValue("id");
        logIn(id);
        LoginSession.setRoles(Arrays.toString(roles));
        return id;
    }

    /** The last request with this method and path (null matches any), or null. */
    public static ErpServer.Req last(String method, String path) {
        ErpServer.Req found = null;
        for (ErpServer.Req r : server.requests()) {
            found = (method == null || r.method.equals(method)) && (path == null || r.path.equals(path)) ? r : found;
        }
        return found;
    }

    /** How many requests had this method and path (null matches any). */
    public static int count(String method, String path) {
        int n = 0;
        for (ErpServer.Req r : server.requests()) {
            n += (method == null || r.method.equals(method)) && (path == null || r.path.equals(path)) ? 1 : 0;
        }
        return n;
    }

    /** A map of these keys and values, in pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Runs the main looper until done holds; fails after twenty seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Lets requests in flight finish and runs what they post, for about half a second. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            idle();
        }
    }

    /** The texts that the view and its children show, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts that the activity shows, one a line. */
    public static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Types the text into the activity's EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the middle of the list's row at this adapter position. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks a photo through the picker and the crop screen, as a user does. */
    public static void pickPhoto(Activity screen, View view) throws IOException {
        view.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".jpg");
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath())));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Uri out = crop.getExtras().getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            o.write(new byte[]{1, 2, 3});
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Adds the number pickers under the view to into. */
    public static void collect(View v, List<NumberPicker> into) {
        if (v instanceof NumberPicker) {
            into.add((NumberPicker) v);
        }
        for (int i = 0; v instanceof ViewGroup && !(v instanceof NumberPicker) && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
