// Stand-in for the Weibo SDK's SsoHandler. No Weibo app and no network: authorize answers at once
// as a user who allows, the same user each time, with a uid and access_token made from the app key
// (never a real credential) and expires_in of one day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle b = new Bundle();
        b.putString("uid", "uid-" + authInfo.getAppKey());
        b.putString("access_token", "token-" + authInfo.getAppKey());
        b.putString("expires_in", "86400");
        listener.onComplete(b);
    }

    /** Nothing is ever pending, so there is nothing to deliver. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
