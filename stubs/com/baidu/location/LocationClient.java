// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): start() reports the location a test set, else none.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation location;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public static void setLocation(BDLocation fix) {
        location = fix;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Delivers the test fix once per start, on the main thread, whatever the options say; the SDK
     * can repeat at the scan span.
     */
    public void start() {
        started = true;
        final BDLocation fix = location;
        if (fix != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (started) {
                    for (BDAbstractLocationListener listener : listeners) {
                        listener.onReceiveLocation(fix);
                    }
                }
            });
        }
    }

    public void stop() {
        started = false;
    }
}
