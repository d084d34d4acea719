/*
 * Stores the session string and reads an initialized flag through the shared PreferenceStore. The
 * store's file is selected only in the private constructor. getInstance must therefore run before
 * the static saveSession or isInited, or they find prefs null.
 */
package com.selberix.seller.util;

import android.content.Context;

import com.selberix.seller.BaseApplication;

/**
 * Session管理器
 */
public final class SessionManager {
    
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(BaseApplication.getInstance());
        }
        return instance;
    }
    
    public static void saveSession(String session) {
        prefs.saveString("KEY_SESSION", session);
    }
    
    private SessionManager(Context context) {
        super();
        prefs = PreferenceStore.getInstance(context);
        // This assigns the file directly instead of calling open, using the same name
        // open("DB_TARONE_CONFIG", 1) would build. Because the store is a singleton, this switches
        // the file for every user of it.
        prefs.preferences = prefs.context.getSharedPreferences(
                "DB_TARONE_CONFIG" + "_1", Context.MODE_PRIVATE);
    }
    
    public static boolean isInited() {
        return prefs.preferences.getBoolean("KEY_ISINITED", false);
    }
    
    public static PreferenceStore prefs;
    
    private static SessionManager instance;
}
