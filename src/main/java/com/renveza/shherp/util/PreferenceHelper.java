/*
 * Thin wrapper over one named SharedPreferences file in private mode, opened through the xUtils
 * application. Missing keys get fixed defaults: null for strings, -1 for ints and false for
 * booleans.
 */
package com.renveza.shherp.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

public class PreferenceHelper {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    public PreferenceHelper(String pref){
        prefs=x.app().getSharedPreferences(pref, Context.MODE_PRIVATE);
        // One editor is reused for all writes; the apply here has nothing pending.
        editor = prefs.edit();
        editor.apply();
    }
    public String getString(String name) {
        return getString(name, null);
    }

    public void putInt(String name, int value) {
        // Each put applies at once: memory is updated immediately and the disk write happens in
        // the background.
        editor.putInt(name, value).apply();
    }

    public void putString(String name, String value) {
        editor.putString(name, value).apply();
    }

    public void putBoolean(String name, boolean value) {
        editor.putBoolean(name, value).apply();
    }
    public int getInt(String name) {
        return getInt(name, -1);

    }

    public int getInt(String name, int defaultValue) {
        return prefs.getInt(name, defaultValue);
    }


    public String getString(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }


}
