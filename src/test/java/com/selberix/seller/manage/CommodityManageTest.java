/*
 * Exercises the commodity manage screen's on-sale and sold-out tabs against the test server after
 * a login. Helpers find a tab fragment by class and unwrap its pull-to-refresh ListView down to
 * the OnSaleCommodityAdapter both tabs use. They find a row by commodity name and drive the
 * per-row option dialog. Tests cover paging and refresh, batch edit, single-row menu actions, QR
 * code, preview, editing and the empty-list shortcut. They also check that checked state and list
 * contents hold up when rows move, the list jumps, a row is bound again or the server empties a
 * list. The counts assume the state setUp produces: five on-sale rows and two sold-out rows.
 */
package com.selberix.seller.manage;

import static com.selberix.seller.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.adapter.OnSaleCommodityAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityManageActivity;
import com.selberix.seller.ui.activity.CommodityQRCodeActivity;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.ui.fragment.CommodityManageOnSaleFragment;
import com.selberix.seller.ui.fragment.CommodityManageSoldOutFragment;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DefaultResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 41-49 and 52: the seller's on-sale and sold-out lists, from the manage screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommodityManageTest {

    /**
     * Tab indexes for the helpers; any value other than ON_SALE selects the sold-out tab.
     */
    static final int ON_SALE = 0, SOLD_OUT = 1;

    /**
     * Built anew in every setUp; all helpers read through it.
     */
    CommodityManageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
        activity = Robolectric.buildActivity(CommodityManageActivity.class).setup().get();
        // Gives both tabs time to load their first page before any test counts rows.
        settle(800);
    }

    /**
     * Returns the first fragment of the tab's class among those the activity's manager holds, and
     * fails the test if that tab is not attached.
     */
    Fragment tab(int index) {
        Class<?> cls = index == ON_SALE ? CommodityManageOnSaleFragment.class : CommodityManageSoldOutFragment.class;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    ListView list(int index) {
        return ((PullToRefreshListView) tab(index).getView().findViewById(R.id.listView)).getRefreshableView();
    }

    OnSaleCommodityAdapter adapter(int index) {
        // The list's adapter is a HeaderViewListAdapter because the list carries header or footer
        // views, so the real adapter is unwrapped from it.
        return (OnSaleCommodityAdapter) ((HeaderViewListAdapter) list(index).getAdapter()).getWrappedAdapter();
    }

    /** The row of the named commodity as the list shows it. */
    View rowView(int index, String name) {
        ListView list = list(index);
        // Converts an adapter position to a child index: with one header, row 2 and first visible
        // position 0, the child index is 1 + 2 - 0 = 3. A row scrolled out of view gives an index
        // outside the children, and getChildAt returns null.
        return list.getChildAt(list.getHeaderViewsCount() + row(index, name) - list.getFirstVisiblePosition());
    }

    /**
     * Linear search by itemName; returns the first match or -1.
     */
    int row(int index, String name) {
        OnSaleCommodityAdapter adapter = adapter(index);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Commodity) adapter.getItem(i)).itemName)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the option icon of the named row, then the menu entry. Returns the entry's label. */
    String menu(int index, String name, int entry) throws Exception {
        // The option dialog is tagged with the tab fragment's class name and is looked up through
        // the activity's manager. Its label is read before the click, because the click may
        // dismiss it and send a request.
        rowView(index, name).findViewById(R.id.ivOption).performClick();
        settle(50);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tab(index).getClass().getName());
        TextView item = (TextView) dialog.getDialog().findViewById(entry);
        String label = item.getText().toString();
        item.performClick();
        settle(600);
        return label;
    }

    /**
     * Each click is followed by a pause long enough for a server round trip.
     */
    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(600);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void job41_listsOnSaleAndSoldOutWithPaging() throws Exception {
        // First load: five on-sale rows and two sold-out rows.
        assertEquals(5, adapter(ON_SALE).getCount());
        assertEquals(2, adapter(SOLD_OUT).getCount());
        assertTrue(row(ON_SALE, "手工橄榄皂") >= 0);
        assertTrue(row(SOLD_OUT, "明前龙井 100g") >= 0);
        View view = rowView(ON_SALE, "纯棉圆领T恤");
        assertEquals("纯棉圆领T恤", ((TextView) view.findViewById(R.id.tvCommodityDescribe)).getText().toString());
        assertEquals("¥69.00", ((TextView) view.findViewById(R.id.tvPrice)).getText().toString());

        // The tab fragment is its own refresh listener, so the pulls are called directly with a
        // null view. Pulling up past the last page must toast no_more_data and leave the count at
        // five. Pulling down reloads the first page at the same size.
        PullToRefreshBase.OnRefreshListener2 onSale = (PullToRefreshBase.OnRefreshListener2) tab(ON_SALE);
        onSale.onPullUpToRefresh(null);
        settle(600);
        assertEquals(activity.getString(R.string.no_more_data), toast());
        assertEquals(5, adapter(ON_SALE).getCount());
        onSale.onPullDownToRefresh(null);
        settle(600);
        assertEquals(5, adapter(ON_SALE).getCount());
    }

    @Test
    public void job42_batchEditSelectAllOffSaleOnSaleDelete() throws Exception {
        // rightView toggles batch mode: its label becomes finish, the option bar shows and every
        // row shows its checkbox.
        TextView right = (TextView) activity.findViewById(R.id.rightView);
        right.performClick();
        settle(50);
        assertEquals(activity.getString(R.string.finish), right.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOptionBar).getVisibility());
        assertEquals(View.VISIBLE, rowView(ON_SALE, "手工橄榄皂").findViewById(R.id.chkSelect).getVisibility());
        click(R.id.chkSelectAll);
        click(R.id.btnSoldOut);
        assertEquals("下架成功", toast());
        // All five rows are taken off sale, so sold-out grows from 2 to 7.
        assertEquals(0, adapter(ON_SALE).getCount());
        assertEquals(7, adapter(SOLD_OUT).getCount());

        // The same batch is run from the sold-out tab, moving all seven back on sale.
        click(R.id.tvSoldOutTab);
        activity.findViewById(R.id.rightView).performClick();
        click(R.id.chkSelectAll);
        click(R.id.btnOnSale);
        assertEquals("上架成功", toast());
        assertEquals(0, adapter(SOLD_OUT).getCount());
        assertEquals(7, adapter(ON_SALE).getCount());

        click(R.id.tvOnSaleTab);
        activity.findViewById(R.id.rightView).performClick();
        click(R.id.chkSelectAll);
        click(R.id.btnDel);
        assertEquals("删除成功", toast());
        assertEquals(0, adapter(ON_SALE).getCount());
        ((PullToRefreshBase.OnRefreshListener2) tab(ON_SALE)).onPullDownToRefresh(null);
        settle(600);
        assertEquals(0, adapter(ON_SALE).getCount());
    }

    @Test
    public void job43_takeOneOffSale() throws Exception {
        // The single-row menu removes the row from on-sale, going from 5 to 4, and it appears on
        // the sold-out tab.
        menu(ON_SALE, "纯棉圆领T恤", R.id.tvSoldOutTab);
        assertEquals("下架成功", toast());
        assertEquals(4, adapter(ON_SALE).getCount());
        assertEquals(-1, row(ON_SALE, "纯棉圆领T恤"));
        assertTrue(row(SOLD_OUT, "纯棉圆领T恤") >= 0);
    }

    @Test
    public void job44_pinToTop() throws Exception {
        OnSaleCommodityAdapter adapter = adapter(ON_SALE);
        // The last row is pinned so the move to position 0 is visible after a reload.
        String last = ((Commodity) adapter.getItem(adapter.getCount() - 1)).itemName;
        menu(ON_SALE, last, R.id.tvSticky);
        assertEquals("置顶成功", toast());
        ((PullToRefreshBase.OnRefreshListener2) tab(ON_SALE)).onPullDownToRefresh(null);
        settle(600);
        assertEquals(0, row(ON_SALE, last));
    }

    @Test
    public void job45_shareOne() throws Exception {
        menu(ON_SALE, "纯棉圆领T恤", R.id.tvShare);
        // After the share entry, the lookup under the same fragment-class tag must return a
        // ShareDialog with its dialog shown.
        Fragment share = activity.getSupportFragmentManager().findFragmentByTag(CommodityManageOnSaleFragment.class.getName());
        assertTrue(share instanceof ShareDialog);
        assertNotNull(((ShareDialog) share).getDialog());
    }

    @Test
    public void job46_qrCodeShownAndSaved() throws Exception {
        menu(ON_SALE, "纯棉圆领T恤", R.id.tvQRCode);
        CommodityQRCodeActivity qr = AppTestSupport.next(activity);
        assertEquals("纯棉圆领T恤", ((TextView) qr.findViewById(R.id.tvCommodityName)).getText().toString());
        assertEquals("¥69.00", ((TextView) qr.findViewById(R.id.tvCommodityPrice)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable());
        qr.findViewById(R.id.btnSaveToPhone).performClick();
        assertTrue(toast().startsWith("已保存"));
        // The picture is saved under the commodity cache folder, named after the commodity with
        // .jpg.
        assertTrue(new File(AppEnvironment.getCacheDir(qr, "commodity"), "纯棉圆领T恤.jpg").length() > 0);
    }

    @Test
    public void job47_preview() throws Exception {
        menu(ON_SALE, "纯棉圆领T恤", R.id.tvPreview);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1436, intent.getIntExtra("ACTION", 0));
        assertTrue(intent.getStringExtra("URL").endsWith("/wap/item/202"));
        assertEquals("纯棉圆领T恤", intent.getStringExtra("name"));
    }

    @Test
    public void job48_editSelfOrViewProxy() throws Exception {
        // For this row the edit entry is labelled view and opens the detail screen with itemId 2.
        assertEquals(activity.getString(R.string.view), menu(ON_SALE, "纯棉圆领T恤", R.id.tvEdit));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityDetail2Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("2", view.getStringExtra("itemId"));

        menu(ON_SALE, "手工橄榄皂", R.id.tvEdit);
        // The start is only peeked, so next() can still take the same editor start.
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        CommodityAddSelfActivity editor = AppTestSupport.next(activity);
        settle(600);
        TextView name = (TextView) editor.findViewById(R.id.etName);
        assertEquals("手工橄榄皂", name.getText().toString());
        name.setText("手工橄榄皂 二代");
        editor.findViewById(R.id.btnOK).performClick();
        settle(600);
        assertEquals("保存成功", toast());
        assertTrue(editor.isFinishing());
        // Results are not passed between activities here, so the editor's result intent is
        // delivered to the manage screen by hand before the list is checked for the new name.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        settle(600);
        assertTrue(row(ON_SALE, "手工橄榄皂 二代") >= 0);
    }

    @Test
    public void job49_soldOutMenu() throws Exception {
        click(R.id.tvSoldOutTab);
        // On the sold-out tab the edit entry keeps its edit label and opens the editor for itemId
        // 8.
        assertEquals(activity.getString(R.string.edit), menu(SOLD_OUT, "明前龙井 100g", R.id.tvEdit_SoldOut));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityAddSelfActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("8", edit.getStringExtra("itemId"));

        // Resale moves one row across: sold-out goes from 2 to 1 and on-sale from 5 to 6.
        menu(SOLD_OUT, "明前龙井 100g", R.id.tvResale);
        assertEquals("上架成功", toast());
        assertEquals(1, adapter(SOLD_OUT).getCount());
        assertEquals(6, adapter(ON_SALE).getCount());

        menu(SOLD_OUT, "百花蜂蜜 500g", R.id.tvDel);
        assertEquals("删除成功", toast());
        assertEquals(0, adapter(SOLD_OUT).getCount());
    }

    @Test
    public void job52_emptyListShortcutGoesToDiscover() throws Exception {
        // A separate tab host is built with Mine selected. The empty-list shortcut must finish the
        // manage screen and leave the host on Discover.
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.findViewById(R.id.ivMine).performClick();
        settle(300);
        assertTrue(host.findViewById(R.id.ivMine).isSelected());
        click(R.id.btnToDiscover);
        assertTrue(activity.isFinishing());
        settle(300);
        assertTrue(host.findViewById(R.id.ivDiscover).isSelected());
    }

    /** The name of row i. */
    String name(int index, int i) {
        return ((Commodity) adapter(index).getItem(i)).itemName;
    }

    /** Rows checked for a batch follow a single row above them that goes off sale. */
    @Test
    public void batchDeleteAfterOneRowAboveWentOffSale() throws Exception {
        // The five names are captured first, so the checks do not depend on positions that shift.
        String first = name(ON_SALE, 0), second = name(ON_SALE, 1), third = name(ON_SALE, 2), fourth = name(ON_SALE, 3), fifth = name(ON_SALE, 4);
        // The third and fourth rows are checked, then the first is taken off sale alone. The batch
        // delete must remove the third and fourth by identity: 5 - 1 - 2 leaves second and fifth.
        click(R.id.rightView);
        rowView(ON_SALE, third).findViewById(R.id.chkSelect).performClick();
        rowView(ON_SALE, fourth).findViewById(R.id.chkSelect).performClick();
        menu(ON_SALE, first, R.id.tvSoldOutTab);
        assertEquals("下架成功", toast());
        click(R.id.btnDel);
        assertEquals("删除成功", toast());
        assertEquals(2, adapter(ON_SALE).getCount());
        assertEquals(second, name(ON_SALE, 0));
        assertEquals(fifth, name(ON_SALE, 1));
    }

    /** A short screen: the jump to the last row binds rows 0, 1, 3 and 4, not a run from the first. */
    @Test
    @Config(qualifiers = "h360dp")
    public void selectAllAndDoneAfterAJumpToTheLastRow() throws Exception {
        ListView list = list(ON_SALE);
        click(R.id.rightView);
        String last = name(ON_SALE, 4);
        // On the short screen the last row is not laid out yet, so it has no view before the jump.
        assertNull(rowView(ON_SALE, last));
        list.setSelection(list.getHeaderViewsCount() + 4);
        settle(100);
        // After the jump, this box belongs to a freshly bound row. Select-all must check it, and
        // leaving batch mode must hide and uncheck it.
        CheckBox box = (CheckBox) rowView(ON_SALE, last).findViewById(R.id.chkSelect);
        click(R.id.chkSelectAll);
        assertTrue(box.isChecked());
        click(R.id.rightView);
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(box.isChecked());
    }

    /** An empty first page on a pull-down refresh empties the list that shows, on either tab. */
    @Test
    public void refreshAfterEveryRowWentOffSaleElsewhere() throws Exception {
        // on another device, the seller deletes every sold-out row and takes every other off sale
        emptiedElsewhereThenRefreshed(SOLD_OUT, ApiEndpoint.Commodity_Del);
        // Sold-out is emptied first. Taking on-sale rows off sale afterwards adds them to sold-out
        // only after that tab has been checked.
        emptiedElsewhereThenRefreshed(ON_SALE, ApiEndpoint.Commodity_SoldOut);
    }

    void emptiedElsewhereThenRefreshed(int index, ApiEndpoint move) throws Exception {
        // Each row's unItemId becomes an indexed query parameter un_item_ids[i].
        Map<String, String> ids = new HashMap<String, String>();
        for (int i = 0; i < adapter(index).getCount(); i++) {
            ids.put("un_item_ids[" + i + "]", ((Commodity) adapter(index).getItem(i)).unItemId);
        }
        // The request goes straight to the server and ignores the response, so the screen only
        // learns of the change on the next refresh.
        ApiClient.getWithQuery(move.getUrl(), ids, 0, new DefaultResponseListener() {
            public void onResponse(String response, int requestCode) {
            }
        });
        settle(600);
        ((PullToRefreshBase.OnRefreshListener2) tab(index)).onPullDownToRefresh(null);
        settle(600);
        ListView list = list(index);
        // Only header and footer views may remain, meaning the empty first page cleared every data
        // row.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    /** After select-all, a row the seller unchecks stays unchecked when its row is bound again. */
    @Test
    public void rowUncheckedAfterSelectAllStaysUncheckedWhenBoundAgain() throws Exception {
        click(R.id.rightView);
        click(R.id.chkSelectAll);
        String first = name(ON_SALE, 0);
        View row = rowView(ON_SALE, first);
        row.findViewById(R.id.chkSelect).performClick();
        // the list binds the row anew, as when it is scrolled out of view and back
        adapter(ON_SALE).getView(0, row, list(ON_SALE));
        assertFalse(((CheckBox) row.findViewById(R.id.chkSelect)).isChecked());
    }
}
