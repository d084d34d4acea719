/*
 * Helpers that drive the app under Robolectric against the test server, so `start` must run before
 * the others. It brings up a fresh server, logs the seed seller in and registers the media
 * provider. `mine` opens the tab host and waits for the store info. `get` and `store` ask the
 * server directly through ApiClient and block until a reply arrives. `pick` and `crop` walk the
 * picture flow of a BaseChoosePicActivity: `pick` comes first, and the crop intent it returns is
 * passed to `crop`.
 */
package com.selberix.seller.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the statistics and store tests. */
final class StoreTestSupport {

    /** A fresh server and app, the seed seller logged in. */
    static void start() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
        // Registers AppTestSupport.MediaStore under MediaStore.AUTHORITY, so the media content
        // URIs the picture steps read or insert resolve to it.
        Robolectric.setupContentProvider(AppTestSupport.MediaStore.class, MediaStore.AUTHORITY);
    }

    /** The tab host on the Mine tab, once the store info the tab asks for has arrived. */
    static TabHostActivity mine() throws Exception {
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra("CURRENT_TAB", R.id.ivMine)).setup().get();
        // The Mine tab requests the store info asynchronously; returning before
        // BaseApplication.store is set would hand callers a null store.
        AppTestSupport.waitFor(() -> BaseApplication.getInstance().store != null);
        return tab;
    }

    /** The server's reply to a GET as the logged-in seller (params as name, value, ...). */
    static JSONObject get(ApiEndpoint endpoint, String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Params come in pairs, with index i a name and i + 1 its value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // A one-element array lets the anonymous callback write the reply, since it may only
        // capture effectively final locals; null means no answer yet.
        final String[] reply = new String[1];
        ApiClient.getWithQuery(endpoint.getUrl(), map, endpoint.requestCode, new ResponseCallback() {
            public void onResponse(String response, int requestCode) {
                reply[0] = response;
            }

            public void onErrorResponse(VolleyError error, int requestCode) {
                // Any error becomes an empty object, so waitFor still ends and callers see missing
                // fields rather than an exception.
                reply[0] = "{}";
            }
        });
        AppTestSupport.waitFor(() -> reply[0] != null);
        return JSON.parseObject(reply[0]);
    }

    /** The store as the server has it now. */
    static JSONObject store() throws Exception {
        // get returns the whole reply; the store itself sits under its data key.
        return get(ApiEndpoint.User_Store_GetInfo).getJSONObject("data");
    }

    /** The bytes the server serves at a URL. */
    static byte[] download(String url) throws Exception {
        // try-with-resources closes the stream once all bytes are read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Taps an option (tvPhoto, tvGallery) of the picture menu the activity shows; the camera or
     * gallery answers with a picture. Returns the intent of the crop screen it opens.
     */
    static Intent pick(BaseChoosePicActivity activity, int option) throws Exception {
        // Runs pending main-looper work so the menu dialog fragment the activity showed is
        // attached before `menu` looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        menu(activity).getDialog().findViewById(option).performClick();
        Intent source = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera answers with no data and the gallery with a fixed media content URI; either
        // way the activity then starts the crop screen, whose intent is the next one started for
        // result.
        shadowOf(activity).receiveResult(source, Activity.RESULT_OK,
                option == R.id.tvPhoto ? null : new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static DialogFragment menu(BaseChoosePicActivity activity) {
        // The menu fragment is tagged with the activity's own class name.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getClass().getName());
    }

    /**
     * The crop screen writes its picture where asked and answers; waits until the progress the
     * upload shows is gone. Returns the picture's bytes.
     */
    static byte[] crop(BaseChoosePicActivity activity, Intent crop) throws Exception {
        // nanoTime makes the bytes differ on every call, so a test can tell this upload from an
        // earlier one.
        byte[] picture = ("picture " + System.nanoTime()).getBytes();
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), picture);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Taken right after the result is delivered, so it is the progress dialog the upload
        // opened; once it hides, the upload has finished.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !progress.isShowing());
        return picture;
    }
}
