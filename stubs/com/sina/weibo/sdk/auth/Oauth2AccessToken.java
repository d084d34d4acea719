// Stand-in for the Weibo SDK's Oauth2AccessToken: parses the uid, access_token, expires_in
// (seconds) and phone_num of an authorization Bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid, token, phoneNum, refreshToken;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle b) {
        if (b == null) return null;
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = b.getString("uid");
        t.token = b.getString("access_token");
        t.phoneNum = b.getString("phone_num");
        t.refreshToken = b.getString("refresh_token");
        String e = b.getString("expires_in");
        if (!TextUtils.isEmpty(e)) t.expiresTime = System.currentTimeMillis() + Long.parseLong(e) * 1000;
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
