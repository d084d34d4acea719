/*
 * Prepares the app for Robolectric tests against a local shop server and keeps tests in step with
 * network replies. startServer wipes the app's singletons by reflection and rebuilds them,
 * starting the server on first use and resetting it afterwards; waitFor and settle pump the main
 * looper; login stores a session; next builds whichever activity another one just started.
 */
package com.selberix.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.selberix.seller.model.ShopInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PreferenceStore;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import shopserver.ShopServer;

/**
 * Starts the shop server replacement once per test JVM, before ApiEndpoint reads its base URL,
 * waits for answers that arrive on Volley's threads, and follows the screens an activity opens.
 */
public final class AppTestSupport {

    /** the seed's seller account */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    /**
     * Shared by every test in the JVM, so its port and the base URL property stay the same after
     * the first start.
     */
    private static ShopServer server;

    /**
     * Starts the server (or resets it to its seed data) and points the app at it. The app's
     * process-wide singletons are made anew, as on a fresh start of the app.
     */
    public static synchronized ShopServer startServer() throws Exception {
        // Each field is set to null so the next getInstance or getter builds a new object; if a
        // field is renamed, setStatic throws NoSuchFieldException.
        setStatic(ApiClient.class, "requestQueue", null);
        setStatic(SessionManager.class, "instance", null);
        setStatic(PreferenceStore.class, "instance", null);
        setStatic(AppEnvironment.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ImageLoaderConfig.class, "imageLoader", null);
        // The universal image loader keeps its own singleton, so it is destroyed to let it be
        // initialised again.
        ImageLoader.getInstance().destroy();
        // Rebuilt right away, after the nulling above, so later code finds live instances.
        SessionManager.getInstance();
        ImageLoaderConfig.getImageLoader();
        if (server == null) {
            // Port 0 lets the server take any free port, which is then written into the base URL
            // property.
            server = ShopServer.start(0, "stubs/shopserver/seed.json");
            System.setProperty("seller.base_url", "http://127.0.0.1:" + server.getPort());
        } else {
            // reset restores the seed data, so likes or comments made by one test are gone in the
            // next.
            server.reset();
        }
        return server;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on cls itself; the target passed to set is
        // null because the field is static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested first, so one that already holds returns at once without idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            // Volley delivers results on the main thread, so idling the main looper runs their
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper for a while, so that requests in flight come back. */
    public static void settle(long millis) throws Exception {
        // With millis above ten seconds this ends in waitFor's timeout error instead of returning.
        final long until = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /**
     * Logs the seed seller in through the login endpoint and keeps the session and user as
     * LoginGuideActivity does after a login.
     */
    public static void login() throws Exception {
        // A one-slot array lets the callbacks write the reply; null means no answer yet, and an
        // error stores an empty string so the wait still ends.
        final String[] reply = new String[1];
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", PHONE);
        params.put("password", PASSWORD);
        ApiClient.post(ApiEndpoint.User_Login.getUrl(), params, ApiEndpoint.User_Login.requestCode, new ResponseCallback() {
            public void onResponse(String response, int requestCode) {
                reply[0] = response;
            }

            public void onErrorResponse(VolleyError error, int requestCode) {
                reply[0] = "";
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        JSONObject data = JSON.parseObject(reply[0]).getJSONObject("data");
        // Makes sure the instance exists before the static saveSession is used.
        SessionManager.getInstance();
        SessionManager.saveSession(data.getString("usersession"));
        ShopInfo user = new ShopInfo();
        user.status = data.getIntValue("uid");
        user.name = data.getString("username");
        user.address = data.getString("avatar");
        user.logo = data.getString("nickname");
        user.phone = data.getString("phone");
        user.remark = data.getString("signature");
        BaseApplication.getInstance().setShopInfo(user);
    }

    /** Builds (create, start, resume) the activity that the given one started last, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // The intent is taken off Robolectric's list of started activities, so a second call does
        // not return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The cast is unchecked: a T that differs from the started class fails with a
        // ClassCastException at the caller.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The host's media store, which Robolectric lacks (register it under "media"): Android scans the
     * camera's file output into it for old target SDKs; a crop output is inserted into it.
     */
    public static class MediaStore extends ContentProvider {
        /** the file the camera was told to write; the values inserted last */
        public static File scanned;
        public static ContentValues inserted;

        public boolean onCreate() { return true; }
        /**
         * Records the path passed as arg and answers with a content Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        /**
         * Keeps the inserted values for the test to inspect and returns the given Uri with an id
         * appended.
         */
        public Uri insert(Uri u, ContentValues v) { inserted = v; return ContentUris.withAppendedId(u, 7); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
