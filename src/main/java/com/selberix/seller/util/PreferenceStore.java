/*
 * Wraps one SharedPreferences file behind a singleton shared by the whole process. The preferences
 * field starts null and must be set before any getter or save method, either by open or by direct
 * assignment as SessionManager does. Because the instance is shared, whoever sets it last decides
 * which file every caller reads and writes.
 */
package com.selberix.seller.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用SharedPreferences来存储配置信息的类
 */
public final class PreferenceStore {

    private PreferenceStore(Context context) {

        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    
    public static PreferenceStore getInstance(Context context) {

        // The context passed on the first call is the one kept. Contexts passed later are ignored.
        if (instance == null) {

            instance = new PreferenceStore(context);
        }

        return instance;
    }

    
    public SharedPreferences preferences;

    
    /**
     * Opens the private file name + "_" + version, the same file SessionManager opens.
     */
    public final void open(String name, int version) {

        // Example: open("DB_TARONE_CONFIG", 1) opens DB_TARONE_CONFIG_1.
        preferences = context.getSharedPreferences(name + "_" + version, Context.MODE_PRIVATE);
    }

    
    public final String getString(String name) {

        // A missing key reads as the empty string, not null. getBoolean likewise defaults to
        // false.
        return preferences.getString(name, "");
    }

    
    public final boolean getBoolean(String name) {

        return preferences.getBoolean(name, false);
    }

    
    public final void saveBoolean(String name, Boolean value) {

        SharedPreferences.Editor editor = preferences.edit();
        // The Boolean is unboxed here, so a null value throws NullPointerException. saveLong
        // behaves the same way.
        editor.putBoolean(name, value);
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }

    
    public final void saveLong(String name, Long value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    
    public final void saveString(String name, String value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    
    public final void remove(String key) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    
    Context context;


    private static PreferenceStore instance;
}
