// Stand-in for the QQ open SDK's Tencent class. No QQ app and no network: login answers at
// once as a user who allows, the same user each time, with an openid and access_token made from
// the app id (never a real credential); shareToQQ reports success. One instance per app id, as in the SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = INSTANCES.get(appId);
        if (t == null) INSTANCES.put(appId, t = new Tencent(appId));
        return t;
    }

    /** Answers as a user who allows: onComplete with a JSONObject holding openid and access_token. */
    public int login(Activity activity, String scope, IUiListener listener) {
        openId = "openid-" + appId;
        accessToken = "token-" + appId + "-" + scope;
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
            o.put("openid", openId);
            o.put("access_token", accessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The listener runs inside this call, before login returns, while the SDK calls it later
        // from the result passed to onActivityResultData.
        if (listener != null) listener.onComplete(o);
        return 0;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    /** Reports success with {"ret":0}. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // This also runs synchronously, while the SDK reports a share only after QQ returns.
        if (listener != null) listener.onComplete(o);
    }

    /** Nothing is ever pending, so there is no result to deliver. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
