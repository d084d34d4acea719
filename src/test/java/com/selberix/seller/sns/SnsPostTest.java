/*
 * Writes posts on the compose screen opened from the Community tab's camera button and checks what
 * the server stores. It covers the title, cover, text and picture blocks, the tag picker,
 * location, the required fields and removing a block. setUp registers the test media provider and
 * gives the location manager a last known GPS fix, so the screen can fill in its place name.
 * openCompose must run after login; addCover, addTextBlock and tapPost act on the compose and
 * blocks fields it sets. The camera, gallery and crop screens never run: their answers are fed
 * back with receiveResult, and the compose screen's result handling runs as if they had replied.
 */
package com.selberix.seller.sns;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.sns.SnsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.SNSPostActivity;
import com.selberix.seller.ui.activity.SNSPostTagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 101 and 102: writing a post from the Community tab's camera button. */
@RunWith(RobolectricTestRunner.class)
public class SnsPostTest {

    /**
     * blocks lists only the blocks added while composing. The first text field, etContentText1,
     * sits outside it, so adding one text block gives a count of 1.
     */
    SNSPostActivity compose;
    ListView blocks;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Registers the test media provider under the "media" authority, which the photo steps go
        // through. takePhotoAndCrop writes the camera's photo to this provider's scanned file.
        Robolectric.setupContentProvider(AppTestSupport.MediaStore.class, "media");
        // the phone's last GPS fix, near Hangzhou
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is stamped with the current time. The compose screen turns this position into
        // the place name that writePost asserts.
        fix.setLatitude(30.25);
        fix.setLongitude(120.2);
        fix.setTime(System.currentTimeMillis());
        // "location" is the string value of Context.LOCATION_SERVICE.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    void openCompose() throws Exception {
        TabHostActivity tab = tab(R.id.ivSNS);
        // rightView is the camera button. postChecks shows that it needs a login before it opens
        // this screen.
        tab.findViewById(R.id.rightView).performClick();
        compose = next(tab);
        settle(800);
        blocks = (ListView) compose.findViewById(R.id.listView);
    }

    void tapPost() throws Exception {
        compose.findViewById(R.id.layoutPost).performClick();
        settle(800);
    }

    /**
     * A new block is appended at the end, so the last laid-out child is the one just added; this
     * relies on every block being laid out.
     */
    void addTextBlock(String text) throws Exception {
        compose.findViewById(R.id.tvAddText).performClick();
        settle(200);
        ((EditText) blocks.getChildAt(blocks.getChildCount() - 1).findViewById(R.id.etContentAttachText)).setText(text);
    }

    void addCover() throws Exception {
        compose.findViewById(R.id.layoutAddCover).performClick();
        // Tapping the cover area shows the photo menu. choose picks the gallery, and pickAndCrop
        // answers the gallery and crop requests, which then uploads the cover.
        pickAndCrop(compose, choose(compose, R.id.tvGallery));
    }

    /** 101: title, cover from the gallery, text blocks, a photo from the camera, a tag and the location. */
    @Test
    public void writePost() throws Exception {
        login();
        openCompose();
        // The place name is already filled in from the GPS fix before anything is typed.
        assertEquals("浙江省杭州市", ((TextView) compose.findViewById(R.id.tvLocation)).getText().toString());
        ((EditText) compose.findViewById(R.id.etTitle)).setText("春游");
        addCover();
        ((EditText) compose.findViewById(R.id.etContentText1)).setText("第一段");
        addTextBlock("第二段");

        // an upload that fails (the crop left no picture) says so and adds nothing
        compose.findViewById(R.id.tvAddPic).performClick();
        // The gallery answers with the cache directory itself, and the crop request is then
        // answered without its output file being written. waitFor polls for the failure toast
        // instead of a fixed settle, and a count still at 1 shows that no picture block was added.
        shadowOf(compose).receiveResult(choose(compose, R.id.tvGallery).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(compose.getCacheDir())));
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppTestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, blocks.getCount());

        compose.findViewById(R.id.tvAddPic).performClick();
        // This time the camera path runs with a real file written, so the upload succeeds and a
        // picture block brings the count to 2.
        takePhotoAndCrop(compose, choose(compose, R.id.tvPhoto));
        assertEquals(2, blocks.getCount());

        ViewGroup tags = (ViewGroup) compose.findViewById(R.id.flowLayout);
        // The last chip in the tag row opens the tag picker. The picker is built for real from the
        // intent compose started, so it receives the same extras.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        IntentForResult pickTag = shadowOf(compose).getNextStartedActivityForResult();
        SNSPostTagActivity tagScreen = Robolectric.buildActivity(SNSPostTagActivity.class, pickTag.intent).setup().get();
        settle(800);
        ((ListView) tagScreen.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        // Choosing item 1 sets the picker's result, which is handed back to compose; it arrives on
        // the server as the single tag "旅行".
        shadowOf(compose).receiveResult(pickTag.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());

        tapPost();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful post closes the compose screen.
        assertTrue(compose.isFinishing());

        // 1001 is the logged-in seller's uid. The newest post comes first in that list, so index 0
        // is the post just written.
        String id = api(ApiEndpoint.SNS_USER_POSTS, "uid", "1001").getJSONArray("list").getJSONObject(0).getString("id");
        JSONObject p = post(id);
        assertEquals("春游", p.getString("title"));
        assertEquals("浙江省杭州市", p.getString("address"));
        // The cover is stored as a server path under /files/sns/.
        assertTrue(p.getString("item_img").contains("/files/sns/"));
        assertEquals("[\"旅行\"]", p.getJSONArray("tags").toJSONString());
        JSONArray content = p.getJSONArray("content");
        // Three entries: the fixed first text, the added text block, and the camera picture; the
        // failed upload added nothing.
        assertEquals(3, content.size());
        assertEquals("第一段", content.getJSONObject(0).getString("content"));
        assertEquals("第二段", content.getJSONObject(1).getString("content"));
        assertEquals("pic", content.getJSONObject(2).getString("type"));
    }

    /** 101: leaving the screen stops its location updates. */
    @Test
    public void leavingStopsLocationUpdates() throws Exception {
        login();
        // The screen is built directly without the tab host. After setup it holds one GPS update
        // request, and the back press followed by full teardown must leave none.
        ActivityController<SNSPostActivity> screen = Robolectric.buildActivity(SNSPostActivity.class).setup();
        settle(300);
        LocationManager lm = (LocationManager) screen.get().getSystemService("location");
        assertEquals(1, shadowOf(lm).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /** 101, checks: login first; then title, cover and every text block are needed, the first block included. */
    @Test
    public void postChecks() throws Exception {
        TabHostActivity tab = tab(R.id.ivSNS);
        tab.findViewById(R.id.rightView).performClick();
        // Without a session the camera button shows the login toast and starts the login guide,
        // not the compose screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        login();
        openCompose();
        // Each tap reports only the first missing item, in this order: title, then cover, then
        // text.
        tapPost();
        assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.etTitle)).setText("春游");
        tapPost();
        assertEquals("请添加封面", ShadowToast.getTextOfLatestToast());
        addCover();
        tapPost();
        assertEquals("请输入心得描述", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.etContentText1)).setText("第一段");
        // An added block left empty fails with the same message as a missing first block. The
        // block is still there, and the seller's post list still holds only the one post the
        // server started with.
        addTextBlock("");
        tapPost();
        assertEquals("请输入心得描述", ShadowToast.getTextOfLatestToast());
        assertEquals(1, blocks.getCount());
        assertEquals(1, api(ApiEndpoint.SNS_USER_POSTS, "uid", "1001").getJSONArray("list").size());
    }

    /** 102: a block removed while composing is not posted. */
    @Test
    public void removeBlock() throws Exception {
        login();
        openCompose();
        ((EditText) compose.findViewById(R.id.etTitle)).setText("春游");
        addCover();
        ((EditText) compose.findViewById(R.id.etContentText1)).setText("第一段");
        addTextBlock("多余的一段");
        addTextBlock("第二段");
        // Deleting child 0 drops the first added block, "多余的一段", so one block is left and the
        // server stores two entries with "第二段" second.
        blocks.getChildAt(0).findViewById(R.id.ivDel).performClick();
        settle(200);
        assertEquals(1, blocks.getCount());
        tapPost();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        String id = api(ApiEndpoint.SNS_USER_POSTS, "uid", "1001").getJSONArray("list").getJSONObject(0).getString("id");
        JSONArray content = post(id).getJSONArray("content");
        assertEquals(2, content.size());
        assertEquals("第二段", content.getJSONObject(1).getString("content"));
    }
}
