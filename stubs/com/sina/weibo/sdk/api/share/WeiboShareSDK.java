// Stand-in for the Weibo SDK's WeiboShareSDK. No Weibo app and no network: every share succeeds.
// sendRequest keeps the last request (for tests) and reports nothing itself; handleWeiboResponse
// then answers with errCode 0 (success), as Weibo does when the user shares.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {
    /** The last request passed to sendRequest, for tests to read. */
    public static BaseRequest lastRequest;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                    WeiboAuthListener listener) {
                lastRequest = request;
                return true;
            }

            // The intent is never read, while the SDK takes the response from it; the transaction
            // is copied from lastRequest instead.
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                BaseResponse resp = new BaseResponse();
                resp.errCode = 0;
                if (lastRequest != null) resp.transaction = lastRequest.transaction;
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
