/*
 * Wraps a PreferenceStore opened as DB_NAME with version 1 and exposes typed get and put pairs for
 * app settings. These cover the message reminder, a first-run flag, the session string and two
 * user guide flags. getInstance lazily creates a single instance from the application context.
 * initDefaultConfig writes the first-run default that turns the reminder on.
 */
package com.selberix.seller.util;

import android.content.Context;

import com.selberix.seller.BaseApplication;

public class SharePreferenceConfigHelper {

    private final static String DB_NAME = "DB_TARONE_CONFIG";

    private final static String KEY_ISINITED = "KEY_ISINITED";
    //消息提醒
    private final static String KEY_MESSAGE_REMIND = "KEY_MESSAGE_REMIND";
    private final static String KEY_SESSION = "KEY_SESSION";
    private final static String KEY_USER_GUIDE_DISCOVER = "KEY_USER_GUIDE_DISCOVER";
    private final static String KEY_USER_GUIDE_STORE = "KEY_USER_GUIDE_STORE";
    private static SharePreferenceConfigHelper instance;
    /**
     * Static but assigned in the constructor, so it is set only once getInstance has run.
     */
    private static PreferenceStore spHelper;

    private SharePreferenceConfigHelper(Context context) {

        spHelper = PreferenceStore.getInstance(context);
        spHelper.open(DB_NAME, 1);
    }

    /**
     * synchronized makes concurrent first calls create a single instance.
     */
    public static synchronized SharePreferenceConfigHelper getInstance() {
        if (instance == null) {
            instance = new SharePreferenceConfigHelper(BaseApplication.getInstance());
        }

        return instance;
    }

    /**
     * 设置默认值
     */
    public void initDefaultConfig() {
        // Defaults are written only while the stored inited flag is not true. The reminder is
        // saved before the flag, so if the process stops in between, the next call writes the
        // default again.
        boolean isInited = getIsInited();
        if (!isInited) {
            this.putMessageRemind(true);//默认消息提醒
            Ln.d("#initDefaultConfig");
            this.putIsInited(true);
        }
    }

    /**
     * Exposes the underlying store so callers can use keys not wrapped here.
     */
    public PreferenceStore getSPHelper() {
        return spHelper;
    }

    public boolean getMessageRemind() {
        return spHelper.getBoolean(KEY_MESSAGE_REMIND);
    }

    public void putMessageRemind(boolean remind) {
        spHelper.saveBoolean(KEY_MESSAGE_REMIND, remind);
    }

    public boolean getIsInited() {
        return spHelper.getBoolean(KEY_ISINITED);
    }

    public void putIsInited(boolean inited) {
        spHelper.saveBoolean(KEY_ISINITED, inited);
    }

    public void putSession(String session) {
        spHelper.saveString(KEY_SESSION, session);
    }

    /**
     * Removes the key rather than storing an empty string, so getSession then returns whatever
     * PreferenceStore gives for a missing key.
     */
    public void removeSession() {
        spHelper.remove(KEY_SESSION);
    }

    public String getSession() {
        return spHelper.getString(KEY_SESSION);
    }

    /**
     * Each guide flag is stored under its own key, so the discover and store guides are tracked
     * independently.
     */
    public boolean UserGuide_isDiscoverShowed() {
        return spHelper.getBoolean(KEY_USER_GUIDE_DISCOVER);
    }

    public boolean UserGuide_isStoreShowed() {
        return spHelper.getBoolean(KEY_USER_GUIDE_STORE);
    }

    public void UserGuide_setDiscover(boolean flag) {
        spHelper.saveBoolean(KEY_USER_GUIDE_DISCOVER, flag);
    }

    public void UserGuide_setStore(boolean flag) {
        spHelper.saveBoolean(KEY_USER_GUIDE_STORE, flag);
    }
}
