/*
 * Helpers the profile, message and share tests share. They type into and read views by id, tap a
 * view and then settle, and find the dialog fragment tagged with its screen's class name. They
 * also reach a ShopServer's db JSON by reflection and launch WXEntryActivity with a built WeChat
 * share answer. They keep no state of their own.
 */
package com.selberix.seller.profile;

import static com.selberix.seller.AppTestSupport.settle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import shopserver.ShopServer;

/** What the profile, message and share tests share: typing, WeChat's answer. */
final class ProfileSupport {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        // Casts to TextView, so it reads EditText fields as well; a view of another kind throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Every click made through here is followed by settle(500), so callers can assert on what
        // the click started without settling themselves.
        settle(500);
    }

    /** The dialog fragment a screen shows under its class name (share menu, photo menu). */
    static DialogFragment menu(FragmentActivity a) throws Exception {
        settle(100);
        // Gives null when no fragment carries the tag, which tests use to check that a menu has
        // gone. The tag is the runtime class name, so a subclass screen uses its own.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
    }

    /** The server replacement's data, to set what a job needs. */
    static JSONObject db(ShopServer server) throws Exception {
        // Walks from the server's own class up through its superclasses until one declares a field
        // named db, so the field may live in a parent class.
        for (Class<?> c = server.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("db");
                f.setAccessible(true);
                // The returned object is the one the server's field refers to, so a test's puts
                // change the server's own data.
                return (JSONObject) f.get(server);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** WeChat hands the answer to a share request of this transaction to WXEntryActivity. */
    static void weChatAnswers(String transaction, int errCode) throws Exception {
        // The answer is the SDK's own response object, written into a Bundle, so WXEntryActivity
        // receives it in the SDK's own extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = 0x27000D00;
        // The same sdk value goes into the version extra and into the a.b.a call that fills
        // _mmessage_checksum, so the two agree with each other.
        Intent fromWeChat = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 2);
        // setup creates and starts the activity with this intent; settle(300) then leaves time for
        // what that start posts.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        settle(300);
    }
}
