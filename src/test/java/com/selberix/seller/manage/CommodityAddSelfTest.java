/*
 * Drives two Robolectric flows against the test server after a login: adding a self-operated
 * commodity from the Mine tab, and using the result screen that follows. job50 fills the form and
 * checks that a picture is required. It then feeds saved bitmaps through the gallery and crop
 * results and submits. Finally it reopens the editor with the returned itemId to read the saved
 * fields back. job51 starts the result screen directly and checks preview, copy-link sharing from
 * both the preview and the result screen, and add-again.
 */
package com.selberix.seller.manage;

import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfResultActivity;
import com.selberix.seller.util.BitmapSaver;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 50 and 51: adding a self-operated commodity, and the screen after it. */
@RunWith(RobolectricTestRunner.class)
public class CommodityAddSelfTest {

    /**
     * Runs before each test, starting the server before logging in.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Reads the first item of the primary clip as text, so it fails if nothing has been put on the
     * clipboard.
     */
    String copied() {
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Sets the text straight on the view, not through key events.
     */
    void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void job50_addSelfCommodityFromMine() throws Exception {
        // setup() takes the tab host through create, start and resume before the Mine tab is
        // tapped.
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.findViewById(R.id.ivMine).performClick();
        // The add-commodity entry is tapped only once store info, read with the false flag, is
        // non-null.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BaseApplication.getInstance().getStoreInfo(false) != null;
            }
        });
        host.findViewById(R.id.layoutAddCommodity).performClick();
        final CommodityAddSelfActivity add = AppTestSupport.next(host);
        type(add, R.id.etName, "手作陶杯");
        type(add, R.id.etPrice, "39.9");
        type(add, R.id.etInventory, "12");
        // Submitting with name, price and inventory but no picture must be refused with the
        // picture toast.
        add.findViewById(R.id.btnOK).performClick();
        assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast());

        // the picture: gallery, then crop, then upload
        add.findViewById(R.id.ivAddPic).performClick();
        // The picture menu needs a moment to show before it is looked up under the activity's
        // class name.
        settle(50);
        DialogFragment menu = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag(CommodityAddSelfActivity.class.getName());
        menu.getDialog().findViewById(R.id.tvGallery).performClick();
        ShadowActivity shadow = shadowOf(add);
        Intent gallery = shadow.getNextStartedActivity();
        // A real 64x64 file is written so the gallery result carries a readable file Uri.
        File picked = new File(add.getCacheDir(), "picked.jpg");
        BitmapSaver.save(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), picked);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The gallery result makes the activity start a crop, whose intent must ask for outputX
        // 640.
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(640, crop.getIntExtra("outputX", 0));
        // The crop result intent is empty, so the cropped picture must already be in add.cropFile
        // when the result arrives.
        BitmapSaver.save(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), add.cropFile);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        final LinearLayout pics = (LinearLayout) add.findViewById(R.id.layoutPics);
        // The upload finishes asynchronously, so the test waits until layoutPics holds two
        // children.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pics.getChildCount() == 2;
            }
        });

        // On success the activity finishes, and it sets a result carrying the new itemId.
        add.findViewById(R.id.btnOK).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        String itemId = shadow.getResultIntent().getStringExtra("itemId");
        Intent result = shadow.getNextStartedActivity();
        // The started result screen gets the same id under the key item_id, not itemId.
        assertEquals(CommodityAddSelfResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(itemId, result.getStringExtra("item_id"));

        // the new commodity can be read back for editing
        CommodityAddSelfActivity edit = Robolectric.buildActivity(CommodityAddSelfActivity.class,
                new Intent().putExtra("itemId", itemId)).setup().get();
        // The editor loads the commodity from the server before its fields are read.
        settle(600);
        assertEquals("手作陶杯", ((TextView) edit.findViewById(R.id.etName)).getText().toString());
        // The price was typed as 39.9 but reads back with two decimals.
        assertEquals("39.90", ((TextView) edit.findViewById(R.id.etPrice)).getText().toString());
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.layoutPics)).getChildCount());
    }

    @Test
    public void job51_resultPreviewAddAgainShare() throws Exception {
        // Only item_id 7 is passed; the screen is not reached through an add.
        CommodityAddSelfResultActivity result = Robolectric.buildActivity(CommodityAddSelfResultActivity.class,
                new Intent().putExtra("item_id", "7")).setup().get();
        result.findViewById(R.id.btnPreview).performClick();
        settle(600);
        SimpleWebViewActivity preview = AppTestSupport.next(result);
        assertEquals(1436, preview.getIntent().getIntExtra("ACTION", 0));
        // The preview URL checked ends in item 205 even though the extra was 7.
        assertTrue(preview.getIntent().getStringExtra("URL").endsWith("/wap/item/205"));
        // the preview's share button shares this commodity
        preview.findViewById(R.id.rightView).performClick();
        settle(50);
        // The share dialog is tagged with the web view activity's class name.
        DialogFragment share = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag(SimpleWebViewActivity.class.getName());
        share.getDialog().findViewById(R.id.tvShareToCopyLink).performClick();
        assertTrue(copied().endsWith("/wap/item/205"));
        // The clipboard is cleared so the next assertion passes only if the result screen's own
        // copy-link writes it.
        clipboard().setPrimaryClip(ClipData.newPlainText("label", ""));

        result.findViewById(R.id.tvShareToCopyLink).performClick();
        assertTrue(copied().endsWith("/wap/item/205"));

        // Add-again must both start a new add screen and finish this one.
        result.findViewById(R.id.btnAddAgain).performClick();
        assertEquals(CommodityAddSelfActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}
