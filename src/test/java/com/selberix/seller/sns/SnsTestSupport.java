/*
 * Helpers shared by the SNS tests. They build screens and wait for their first load, answer for
 * the camera, gallery, crop screen and WeChat through Robolectric's shadows, and read server state
 * through the app's own ApiClient, blocking until the reply arrives. The photo helpers follow the
 * order the screens expect. A source is chosen in the menu fragment, its result is received, and
 * then the crop request it starts is answered, which begins the upload. Every helper settles or
 * polls before returning, so the next assertion sees finished network work.
 */
package com.selberix.seller.sns;

import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.SNSPostsDetailActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the SNS tests share: the host's services (camera, crop, WeChat) and server reads. */
final class SnsTestSupport {

    static TabHostActivity tab(int tabId) throws Exception {
        // INTENT_KEY_TAB picks the tab shown first. The 1200 ms settle covers that tab's first
        // load.
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra(TabHostActivity.INTENT_KEY_TAB, tabId)).setup().get();
        settle(1200);
        return tab;
    }

    static SNSPostsDetailActivity detail(String postId) throws Exception {
        // The detail screen reads the post id from the "_postId" extra, the same key the list,
        // timeline and Mine screens put when they open a post.
        SNSPostsDetailActivity d = Robolectric.buildActivity(SNSPostsDetailActivity.class,
                new Intent().putExtra("_postId", postId)).setup().get();
        settle(1000);
        return d;
    }

    /** Scrolls a list so that its last row is laid out. */
    static void scrollToEnd(ListView list) throws Exception {
        // With 5 rows this selects position 4, so the footer row with the action buttons gets laid
        // out.
        list.setSelection(list.getCount() - 1);
        settle(200);
    }

    /** The user picks the camera or the gallery in the photo menu the screen shows. */
    static IntentForResult choose(FragmentActivity a, int sourceId) throws Exception {
        settle(100);
        // The photo menu is a dialog fragment tagged with the activity's class name. If no menu is
        // showing, findFragmentByTag returns null and this line throws.
        DialogFragment menu = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
        menu.getDialog().findViewById(sourceId).performClick();
        // Returns the request that the chosen source started, for the caller to answer.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The camera writes its photo to the file it was given; the crop screen writes its output; then the upload. */
    static void takePhotoAndCrop(Activity a, IntentForResult camera) throws Exception {
        // The camera was pointed at the test provider's scanned file, so the bytes go there, and
        // it answers RESULT_OK with no data intent.
        Files.write(AppTestSupport.MediaStore.scanned.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(a);
    }

    static void pickAndCrop(Activity a, IntentForResult gallery) throws Exception {
        File picked = new File(a.getCacheDir(), "picked.jpg");
        // The gallery answers with a file URI in the cache directory, which the screen then passes
        // to the crop request.
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(a);
    }

    private static void crop(Activity a) throws Exception {
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop request names its output file in EXTRA_OUTPUT. Writing bytes there and
        // answering RESULT_OK starts the upload, and the 1500 ms settle lets it finish.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[]{7, 8, 9});
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        settle(1500);
    }

    /** WeChat answers a share request of the given transaction with success. */
    static void wechatShareSucceeds(String transaction) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // An errCode of 0 is the WeChat SDK's success code. onResp goes to a freshly built
        // WXEntryActivity, which has to route the result to the screen that asked by its
        // transaction.
        resp.errCode = 0;
        resp.transaction = transaction;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        settle(800);
    }

    /** Reads the server's state through its API, as the seller's session sees it. */
    static JSONObject api(ApiEndpoint endpoint, String... keyValues) throws Exception {
        // A one-element array lets the anonymous callback hand back the reply; waitFor polls until
        // it has been set.
        final String[] reply = new String[1];
        Map<String, String> params = new HashMap<String, String>();
        // keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        ApiClient.post(endpoint.getUrl(), params, endpoint.requestCode, new ResponseCallback() {
            public void onResponse(String response, int requestCode) { reply[0] = response; }
            // A failed request becomes "{}", so the returned object is null and the caller fails
            // at its next call instead of waiting forever.
            public void onErrorResponse(VolleyError error, int requestCode) { reply[0] = "{}"; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return reply[0] != null; }
        });
        return JSON.parseObject(reply[0]).getJSONObject("data");
    }

    static JSONObject post(String id) throws Exception {
        return api(ApiEndpoint.SNS_POSTS_DETAIL, "bbs_id", id);
    }
}
