// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Every field is final here, while the SDK's Marker can be moved and restyled through setters.
 */
public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, String title, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
