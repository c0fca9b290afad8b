/*
 * Gives one shared helper per process that returns the device's freshest last known fix from the
 * enabled providers, or null when there is none.
 */
package com.renveza.shherp.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position from Android's location providers.
 */
public class LocationHelper {
    /**
     * The instance is built lazily and holds only the application context's LocationManager.
     */
    private static LocationHelper instance;
    private final LocationManager manager;

    private LocationHelper(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The first caller's context is used to build the instance, and later calls return that same
     * object until stop clears it.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Checks every enabled provider and keeps the fix with the newest timestamp. Missing location
     * permission returns null instead of throwing, and so does having no fix at all.
     */
    public Location getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * After this call, the next getInstance builds a new helper.
     */
    public void stop() {
        instance = null;
    }
}
