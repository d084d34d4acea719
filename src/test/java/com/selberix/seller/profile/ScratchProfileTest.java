package com.selberix.seller.profile;

import static com.selberix.seller.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchProfileTest {
    @Before
    public void setUp() throws Exception { startServer(); }

    @Test
    public void explore() throws Exception {
        login();
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tab.findViewById(R.id.ivMine).performClick();
        settle(800);
        com.selberix.seller.ui.widget.BadgeView bv = (com.selberix.seller.ui.widget.BadgeView) tab.findViewById(R.id.bvHeaderLeftIcon);
        System.out.println("BADGE " + bv.getText() + " vis " + bv.isShown() + " " + bv.getVisibility());
        tab.findViewById(R.id.ivHeaderLeft).performClick();
        Activity msgs = next(tab);
        System.out.println("MSGS " + msgs);
        settle(800);
        ListView lv = (ListView) msgs.findViewById(R.id.listView);
        System.out.println("ROWS " + lv.getCount());
        for (int i = 0; i < lv.getCount(); i++) System.out.println(" row " + lv.getAdapter().getItem(i));
        shadowOf(lv).performItemClick(1);
        Activity det = next(msgs);
        System.out.println("DET " + det + " type " + det.getIntent().getStringExtra("type_id"));
        settle(800);
        ListView dl = ((com.handmark.pulltorefresh.library.PullToRefreshListView) det.findViewById(R.id.listView)).getRefreshableView();
        System.out.println("DROWS " + dl.getCount() + " children " + dl.getChildCount());
        tab.findViewById(R.id.ivHeaderRight).performClick();
        Activity info = next(tab);
        System.out.println("INFO nick=" + ((TextView) info.findViewById(R.id.tvNickname)).getText() + " acc=" + ((TextView) info.findViewById(R.id.tvAccount)).getText()
            + " desc=" + ((TextView) info.findViewById(R.id.tvDescription)).getText() + " ver=" + ((TextView) info.findViewById(R.id.tvVersionCheckResult)).getText()
            + " tel=" + ((TextView) info.findViewById(R.id.tvServiceMobile)).getText());
        info.findViewById(R.id.layoutVersionCheck).performClick();
        settle(800);
        System.out.println("VER toast " + ShadowToast.getTextOfLatestToast() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        info.findViewById(R.id.layoutClearCache).performClick();
        System.out.println("CLR toast " + ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.layoutToAPPMarket).performClick();
        System.out.println("MKT " + shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.layoutAbout).performClick();
        System.out.println("ABOUT " + shadowOf(info).getNextStartedActivity().getExtras());
    }

    static com.alibaba.fastjson.JSONObject db(shopserver.ShopServer server) throws Exception {
        for (Class<?> c = server.getClass(); ; c = c.getSuperclass()) {
            try { java.lang.reflect.Field f = c.getDeclaredField("db"); f.setAccessible(true); return (com.alibaba.fastjson.JSONObject) f.get(server); } catch (NoSuchFieldException e) { }
        }
    }

    @Test
    public void explore2() throws Exception {
        shopserver.ShopServer server = startServer();
        login();
        db(server).getJSONObject("config").getJSONObject("version").put("ver_code", 14);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layoutVersionCheck).performClick();
        settle(800);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("UPD " + d + " " + ((TextView) d.findViewById(R.id.content)).getText() + " cancelvis " + d.findViewById(R.id.cancelLayout).getVisibility());
        d.findViewById(R.id.bt_confirm).performClick();
        System.out.println("DLID " + com.selberix.seller.util.SessionManager.prefs.preferences.getLong("downloadid", -1));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println("ABOUTVER " + ((TextView) about.findViewById(R.id.tvVersionName)).getText());
        about.findViewById(R.id.layoutVersionCheck).performClick();
        settle(800);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("AUPD " + d + " " + ((TextView) d.findViewById(R.id.content)).getText() + " cancelvis " + d.findViewById(R.id.cancelLayout).getVisibility());
        d.findViewById(R.id.bt_confirm).performClick();
        System.out.println("ADLID " + com.selberix.seller.util.SessionManager.prefs.preferences.getLong("downloadid", -1));
        about.findViewById(R.id.layoutAbout).performClick();
        System.out.println("AABOUT " + shadowOf(about).getNextStartedActivity().getExtras());
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.layoutClearCache).performClick();
        System.out.println("SCLR " + ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.layoutHelp).performClick();
        System.out.println("SHELP " + shadowOf(set).getNextStartedActivity().getExtras());
        set.findViewById(R.id.layoutAbout).performClick();
        System.out.println("SABOUT " + shadowOf(set).getNextStartedActivity());

        // nickname
        info.findViewById(R.id.layoutNickName).performClick();
        Activity nm = next(info);
        EditText et = (EditText) nm.findViewById(R.id.etInputText);
        System.out.println("NM text=" + et.getText());
        et.setText("");
        nm.findViewById(R.id.btnInput).performClick();
        System.out.println("NM empty toast " + ShadowToast.getTextOfLatestToast());
        et.setText("新昵称");
        nm.findViewById(R.id.btnInput).performClick();
        settle(800);
        System.out.println("NM toast " + ShadowToast.getTextOfLatestToast() + " fin " + nm.isFinishing());
        shadowOf(info).receiveResult(shadowOf(info).peekNextStartedActivity() == null ? new Intent(info, UserInfoEditNameActivity.class) : null, shadowOf(nm).getResultCode(), shadowOf(nm).getResultIntent());
        System.out.println("NM back " + ((TextView) info.findViewById(R.id.tvNickname)).getText());
    }

    @Test
    public void explore3() throws Exception {
        shopserver.ShopServer server = startServer();
        login();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layoutDescription).performClick();
        Activity de = next(info);
        EditText et = (EditText) de.findViewById(R.id.etInputText);
        System.out.println("DE text=" + et.getText() + " hint=" + et.getHint());
        et.setText(""); de.findViewById(R.id.btnInput).performClick();
        System.out.println("DE t1 " + ShadowToast.getTextOfLatestToast());
        et.setText("一二三四五六七八九十一二三四五六七八九十一"); de.findViewById(R.id.btnInput).performClick();
        System.out.println("DE t2 " + ShadowToast.getTextOfLatestToast());
        et.setText("只卖好东西"); de.findViewById(R.id.btnInput).performClick();
        settle(800);
        System.out.println("DE t3 " + ShadowToast.getTextOfLatestToast() + " fin " + de.isFinishing());

        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layoutPwd).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ir = shadowOf(info).getNextStartedActivityForResult();
        UserInfoEditPwdActivity pw = Robolectric.buildActivity(UserInfoEditPwdActivity.class, ir.intent).setup().get();
        pw.findViewById(R.id.btnResend).performClick();
        System.out.println("PW sms toast " + ShadowToast.getTextOfLatestToast() + " btn " + ((TextView) pw.findViewById(R.id.btnResend)).getText());
        settle(800);
        System.out.println("PW sms toast2 " + ShadowToast.getTextOfLatestToast() + " code " + server.lastSmsCode(PHONE));
        ((EditText) pw.findViewById(R.id.etOldPwd)).setText(PASSWORD);
        ((EditText) pw.findViewById(R.id.etNewPwd1)).setText("654321");
        ((EditText) pw.findViewById(R.id.etNewPwd2)).setText("654321");
        ((EditText) pw.findViewById(R.id.etCode)).setText(server.lastSmsCode(PHONE));
        pw.findViewById(R.id.btnSave).performClick();
        settle(800);
        System.out.println("PW save " + ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowActivity.IntentForResult lg = shadowOf(pw).getNextStartedActivityForResult();
        System.out.println("PW next " + lg.intent + " " + lg.requestCode);
        com.selberix.seller.ui.activity.LoginGuideActivity login = Robolectric.buildActivity(com.selberix.seller.ui.activity.LoginGuideActivity.class, lg.intent).setup().get();
        System.out.println("LG views etPhone? " + login.findViewById(R.id.etPhone));
    }

    @Test
    public void explore4() throws Exception {
        shopserver.ShopServer server = startServer();
        login();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layoutUserAvatar).performClick();
        settle(50);
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) info.getSupportFragmentManager().findFragmentByTag(UserInfoActivity.class.getName());
        System.out.println("AV before " + shadowOf(info).peekNextStartedActivity());
        java.lang.reflect.Field sf = de.greenrobot.event.EventBus.class.getDeclaredField("subscriptionsByEventType"); sf.setAccessible(true);
        for (Object sub : (java.util.List) ((java.util.Map) sf.get(de.greenrobot.event.EventBus.getDefault())).get(com.selberix.seller.model.EventMessage.class)) { java.lang.reflect.Field so = sub.getClass().getDeclaredField("subscriber"); so.setAccessible(true); java.lang.reflect.Field sm = sub.getClass().getDeclaredField("subscriberMethod"); sm.setAccessible(true); java.lang.reflect.Field mm = sm.get(sub).getClass().getDeclaredField("method"); mm.setAccessible(true); System.out.println("AV sub " + System.identityHashCode(so.get(sub)) + " " + so.get(sub).getClass() + " " + mm.get(sm.get(sub))); }
        System.out.println("AV info " + System.identityHashCode(info));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        menu.getDialog().findViewById(R.id.tvPhoto).performClick();
        java.lang.reflect.Field pf0 = com.selberix.seller.ui.BaseChoosePicActivity.class.getDeclaredField("photoFile"); pf0.setAccessible(true);
        System.out.println("AV pf0 " + pf0.get(info));
        settle(50);
        System.out.println("AV pf1 " + pf0.get(info));
        org.robolectric.shadows.ShadowActivity.IntentForResult g = shadowOf(info).getNextStartedActivityForResult();
        System.out.println("AV cam " + g.intent + " " + g.requestCode);
        android.net.Uri po = g.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        com.selberix.seller.util.BitmapSaver.save(android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888), new java.io.File(po.getPath()));
        java.lang.reflect.Field pf = com.selberix.seller.ui.BaseChoosePicActivity.class.getDeclaredField("photoFile"); pf.setAccessible(true);
        System.out.println("AV photoFile " + pf.get(info) + " exists " + new java.io.File(po.getPath()).exists());
        shadowOf(info).receiveResult(g.intent, Activity.RESULT_OK, null);
        System.out.println("AV after " + shadowOf(info).peekNextStartedActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult c = shadowOf(info).getNextStartedActivityForResult();
        System.out.println("AV crop " + c.intent + " " + c.requestCode + " " + c.intent.getExtras() + " crop " + info.cropFile);
        com.selberix.seller.util.BitmapSaver.save(android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888), info.cropFile);
        shadowOf(info).receiveResult(c.intent, Activity.RESULT_OK, new Intent());
        settle(1500);
        System.out.println("AV avatar " + com.selberix.seller.BaseApplication.getInstance().getShopInfo(false).address + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("AV sticky " + de.greenrobot.event.EventBus.getDefault().getStickyEvent(com.selberix.seller.model.EventMessage.class));
        info.findViewById(R.id.btnLogout).performClick();
        System.out.println("LO " + shadowOf(info).getNextStartedActivity() + " fin " + info.isFinishing() + " tok [" + com.selberix.seller.BaseApplication.getInstance().getToken() + "]");
    }
}
