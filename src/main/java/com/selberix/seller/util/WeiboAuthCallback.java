/*
 * Receives the authorization result of a Weibo share request made in ShareHelper.sendWeiboMessage.
 * On completion it parses an access token from the returned bundle and stores it through
 * AccessTokenKeeper with the application context, where the next sendWeiboMessage reads it. Errors
 * and cancellation are ignored.
 */
package com.selberix.seller.util;

import android.os.Bundle;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

final class WeiboAuthCallback implements WeiboAuthListener {
    
    final ShareHelper share;
    WeiboAuthCallback(ShareHelper share) {
        
        this.share = share;
    }
    
    @Override
    public final void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        AccessTokenKeeper.writeAccessToken(BaseApplication.getInstance(), token);
    }
    
    @Override
    public final void onWeiboException(WeiboException e) {
    }
    
    @Override
    public final void onCancel() {
    }
}
