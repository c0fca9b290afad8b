package com.renveza.shherp;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveza.shherp.util.LoginSession;

import org.xutils.x;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
