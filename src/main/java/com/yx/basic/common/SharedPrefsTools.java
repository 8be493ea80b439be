/*
 * Wraps one named private SharedPreferences file with typed save and get helpers; each
 * one-argument getter defaults to an empty string, false or zero. The constructor only stores the
 * name, and the file is looked up through BaseApplication on every call. So an instance can be
 * built in a static initializer before the application exists, as AppConnEnvMgr does, as long as
 * no read or write happens that early.
 */
package com.yx.basic.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx.basic.base.BaseApplication;

/**
 * One named SharedPreferences file of the app.
 */
public class SharedPrefsTools {
    private final String name;

    public SharedPrefsTools(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, while later reads see the new value at once;
        // every saver here works this way.
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void saveInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }
}
