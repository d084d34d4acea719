/*
 * Shows the result of a Weibo share: each new intent goes to a Weibo API object built with the app
 * key, which calls back onResponse; codes 0 and 2 show a toast, then the activity closes.
 */
package com.selberix.seller.weibo;

import android.content.Intent;

import com.selberix.seller.ui.BaseFragmentActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class FuckingSinaWeiBoRespActivity extends BaseFragmentActivity implements IWeiboHandler.Response {
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY").handleWeiboResponse(intent, this);
	}

	@Override public void onResponse(BaseResponse baseResp) {
		// 0: success, 2: failure
		switch (baseResp.errCode) {
		case 0:
			toast("分享成功");
			break;
		case 2:
			toast("分享失败[" + baseResp.errMsg + "]");
			break;
		default:
			break;
		}

		// Runs for every code, including the ones that show no toast.
		finish();
	}
}
