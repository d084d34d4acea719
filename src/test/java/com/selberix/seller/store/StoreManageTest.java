/*
 * Tests the store settings screen reached from the Mine tab, the store preview links and the store
 * QR code screen, all against the test server. setUp opens the settings screen into manage. The
 * editor, save and reject helpers drive the SimpleInputActivity editors for name, WeChat ID and
 * description, and save passes each editor's result back to the settings screen by hand. Every
 * change is checked in three places: the settings row, the StoreInfo cached on the application and
 * the store record read back from the server. Image tests upload through StoreTestSupport.pick and
 * crop, then compare the bytes the server serves with the cropped picture.
 */
package com.selberix.seller.store;

import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.SimpleInputActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.StoreEditDescrActivity;
import com.selberix.seller.ui.activity.StoreEditNameActivity;
import com.selberix.seller.ui.activity.StoreEditWeChatActivity;
import com.selberix.seller.ui.activity.StoreManageActivity;
import com.selberix.seller.ui.activity.StoreQRCodeActivity;
import com.selberix.seller.ui.dialog.ChooseAvatarNoPhotoDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 82-90: store settings from the Mine tab, the store preview and the store QR code. */
@RunWith(RobolectricTestRunner.class)
public class StoreManageTest {

    /**
     * The Mine tab host. The preview test clicks its preview entry as well as the settings
     * screen's.
     */
    private TabHostActivity tab;
    /**
     * Replaced in storeInfoNotYetLoaded by a freshly built screen, so text() reads that one there.
     */
    private StoreManageActivity manage;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.start();
        tab = StoreTestSupport.mine();
        tab.findViewById(R.id.tvStoreSetting).performClick();
        manage = next(tab);
    }

    private String text(int id) {
        return ((TextView) manage.findViewById(id)).getText().toString();
    }

    private StoreInfo cached() {
        // The application-wide StoreInfo; checking it shows that a save updated the in-memory
        // store as well as the server.
        return BaseApplication.getInstance().store;
    }

    @Test
    public void settingsShowTheStore() throws Exception {
        JSONObject store = StoreTestSupport.store();
        assertEquals(store.getString("name"), text(R.id.tvStoreName));
        assertEquals(store.getString("wechat"), text(R.id.tvStoreWeChat));
        assertEquals(store.getString("descr"), text(R.id.tvStoreDescr));
    }

    /** Opens an editor from its row; it starts with the row's text. */
    private SimpleInputActivity editor(int row, int shown) throws Exception {
        manage.findViewById(row).performClick();
        SimpleInputActivity editor = next(manage);
        // An editor must open prefilled with the row's current text.
        assertEquals(text(shown), editor.etInputText.getText().toString());
        return editor;
    }

    /** Saves a value in an editor and hands its result back to the settings screen. */
    private void save(int row, int shown, String value) throws Exception {
        SimpleInputActivity editor = editor(row, shown);
        editor.etInputText.setText(value);
        editor.btnInput.performClick();
        // Saving goes through the server asynchronously, and the editor finishes itself only after
        // a success.
        waitFor(() -> editor.isFinishing());
        assertEquals(manage.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not route setResult between activities, so the editor's result intent
        // is handed to the settings screen here, with the intent that started the editor as the
        // request.
        shadowOf(manage).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The row must show the new value, taken from the returned result.
        assertEquals(value, text(shown));
    }

    @Test
    public void editName() throws Exception {
        save(R.id.layoutStoreName, R.id.tvStoreName, "新名字小店");
        assertEquals("新名字小店", cached().name);
        assertEquals("新名字小店", StoreTestSupport.store().getString("name"));
    }

    @Test
    public void editWeChat() throws Exception {
        save(R.id.layoutWeChat, R.id.tvStoreWeChat, "wx_new_id");
        assertEquals("wx_new_id", cached().wechat);
        assertEquals("wx_new_id", StoreTestSupport.store().getString("wechat"));
    }

    @Test
    public void editDescription() throws Exception {
        // The newline must pass unchanged through the editor, the cache and the server.
        save(R.id.layoutDescribe, R.id.tvStoreDescr, "全球好物\n每日上新");
        assertEquals("全球好物\n每日上新", cached().descr);
        assertEquals("全球好物\n每日上新", StoreTestSupport.store().getString("descr"));
    }

    /** Rejected input is toasted and not sent: the editor stays open. */
    private void reject(SimpleInputActivity editor, String value, String message) {
        editor.etInputText.setText(value);
        editor.btnInput.performClick();
        // The toast gives the reason. Because the editor is not finishing, nothing was saved and
        // the user can still correct the text.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editorsCheckInput() throws Exception {
        SimpleInputActivity name = editor(R.id.layoutStoreName, R.id.tvStoreName);
        assertTrue(name instanceof StoreEditNameActivity);
        // Empty gets the hint; one character breaks the 2-to-10 length rule.
        reject(name, "", manage.getString(R.string.store_name_hint));
        reject(name, "店", manage.getString(R.string.length_limit_format, manage.getString(R.string.store_name), 2, 10));
        // Twelve characters are cut to ten as they are typed, so an over-long name never reaches
        // the save button.
        name.etInputText.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.etInputText.getText().toString());

        // Each row opens its own editor subclass; the WeChat and description editors are only
        // checked for empty input here.
        SimpleInputActivity weChat = editor(R.id.layoutWeChat, R.id.tvStoreWeChat);
        assertTrue(weChat instanceof StoreEditWeChatActivity);
        reject(weChat, "", manage.getString(R.string.wechat_hint));

        SimpleInputActivity descr = editor(R.id.layoutDescribe, R.id.tvStoreDescr);
        assertTrue(descr instanceof StoreEditDescrActivity);
        reject(descr, "", manage.getString(R.string.store_descr_hint));
    }

    @Test
    public void logoByPhoto() throws Exception {
        manage.findViewById(R.id.layoutStoreAvatar).performClick();
        // pick returns the crop request that follows choosing the photo entry in the chooser.
        Intent crop = StoreTestSupport.pick(manage, R.id.tvPhoto);
        // The logo crop sets no aspectX, so it asks for no fixed aspect ratio.
        assertFalse(crop.hasExtra("aspectX"));
        byte[] picture = StoreTestSupport.crop(manage, crop);
        assertEquals(manage.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
        String logo = StoreTestSupport.store().getString("logo");
        // The server must serve back exactly the bytes of the cropped picture.
        assertArrayEquals(picture, StoreTestSupport.download(logo));
        assertEquals(logo, cached().avatarUrl);
    }

    /** An upload that fails (the crop left no picture) says so and ends its progress. */
    @Test
    public void logoUploadThatFailsSaysSo() throws Exception {
        manage.findViewById(R.id.layoutStoreAvatar).performClick();
        shadowOf(manage).receiveResult(StoreTestSupport.pick(manage, R.id.tvPhoto), Activity.RESULT_OK, new Intent());
        // The failure is reported asynchronously, so the test waits for the toast.
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the upload must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundFromGallery() throws Exception {
        manage.findViewById(R.id.layoutStoreBackground).performClick();
        Intent crop = StoreTestSupport.pick(manage, R.id.tvGallery);
        // The background crop asks for a 2:1 ratio and a 640 by 300 output; the defaults of 0 make
        // any missing extra fail.
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(640, crop.getIntExtra("outputX", 0));
        assertEquals(300, crop.getIntExtra("outputY", 0));
        byte[] picture = StoreTestSupport.crop(manage, crop);
        assertEquals(manage.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
        String background = StoreTestSupport.store().getString("background_url");
        assertArrayEquals(picture, StoreTestSupport.download(background));
        assertEquals(background, cached().backgroundUrl);
    }

    @Test
    public void weChatQRImageFromGalleryOnly() throws Exception {
        manage.findViewById(R.id.layoutStoreQRCodeImg).performClick();
        // Idling lets the chooser dialog fragment show before menu() looks it up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(StoreTestSupport.menu(manage) instanceof ChooseAvatarNoPhotoDialog);
        // This chooser hides the camera entry, so the gallery is the only source.
        assertEquals(View.GONE, StoreTestSupport.menu(manage).getDialog().findViewById(R.id.tvPhoto).getVisibility());
        byte[] picture = StoreTestSupport.crop(manage, StoreTestSupport.pick(manage, R.id.tvGallery));
        assertEquals(manage.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
        String qrCode = StoreTestSupport.store().getString("qr_code_url");
        assertArrayEquals(picture, StoreTestSupport.download(qrCode));
        assertEquals(qrCode, cached().qrCodeUrl);
    }

    @Test
    public void previewOpensTheStorePage() throws Exception {
        String storeUrl = StoreTestSupport.store().getString("store_url");
        // Three clicks, each starting a web screen: the header item, the settings preview button
        // and the tab's preview entry.
        manage.getHeaderView().getView(1031).performClick();
        manage.findViewById(R.id.btnStorePreview).performClick();
        tab.findViewById(R.id.layoutStorePreview).performClick();
        // Expected in click order: the header opens preview_url with &fromapp=android appended,
        // and the other two open store_url.
        String[] urls = {StoreTestSupport.store().getString("preview_url") + "&fromapp=android", storeUrl, storeUrl};
        for (String url : urls) {
            // The tab's intent is also read through manage's shadow; the test relies on all three
            // starts sharing one queue.
            Intent web = shadowOf(manage).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("URL"));
            // All three carry the same ACTION value; the default of 0 catches a missing extra.
            assertEquals(1435, web.getIntExtra("ACTION", 0));
        }
    }

    /** Right after a login the store info is still on its way: preview and a saved name don't crash the screen. */
    @Test
    public void storeInfoNotYetLoaded() throws Exception {
        BaseApplication.getInstance().logout();
        AppTestSupport.login();
        // With the queue stopped, the store request made after login cannot complete, so the
        // screen is built while the store is still missing.
        ApiClient.getRequestQueue().stop();
        manage = Robolectric.buildActivity(StoreManageActivity.class).setup().get();
        // Preview with no store loaded must not crash.
        manage.findViewById(R.id.btnStorePreview).performClick();
        manage.findViewById(R.id.layoutStoreName).performClick();
        Intent editor = shadowOf(manage).getNextStartedActivity();
        // Simulates the name editor returning storeName, without running the editor itself.
        shadowOf(manage).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("storeName", "新名字小店"));
        assertEquals("新名字小店", text(R.id.tvStoreName));
        // Restarted so the held requests can be sent.
        ApiClient.getRequestQueue().start();
    }

    @Test
    public void qrCodeShownAndSaved() throws Exception {
        StoreQRCodeActivity qr = Robolectric.buildActivity(StoreQRCodeActivity.class).setup().get();
        JSONObject store = StoreTestSupport.store();
        assertEquals(store.getString("name"), ((TextView) qr.findViewById(R.id.tvStoreName)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.layoutStoreInfo).getVisibility());
        assertEquals(store.getString("wechat"), ((TextView) qr.findViewById(R.id.tvStoreWeChat)).getText().toString());
        // The QR bitmap's pixels are read as ARGB ints so ZXing can decode them.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The PURE_BARCODE hint suits an image that holds only the code. The decoded text must be
        // store_url followed by "?qrcode".
        assertEquals(store.getString("store_url") + "?qrcode", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        qr.findViewById(R.id.btnSaveToPhone).performClick();
        // Saving writes the store name plus ".jpg" in the app's "store" cache directory;
        // File.length is 0 for a missing file, so a positive length shows an image was written.
        assertTrue(new File(AppEnvironment.getCacheDir(qr, "store"), store.getString("name") + ".jpg").length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存"));
    }
}
