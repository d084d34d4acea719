/*
 * Receives WeChat's pay result: the SDK's handleIntent calls back onReq or onResp, and onResp
 * forwards a successful payment over EventBus to SimpleWebViewActivity before closing. The IWXAPI
 * comes from the application and is set in onCreate, which onNewIntent relies on.
 */
package com.selberix.seller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = BaseApplication.getInstance().getWxApi();
		api.handleIntent(getIntent(), this);
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when the running activity is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override public void onReq(BaseReq req) {
	}

	// A successful pay sends the paying page the return_url its request carried in extData.
	@Override public void onResp(BaseResp resp) {
		if(resp instanceof PayResp && resp.errCode == 0) {
			EventMessage message = new EventMessage(((PayResp) resp).extData);
			message.sourceClass = getClass();
			message.targetClasses = new Class[]{SimpleWebViewActivity.class};
			message.what = 18001;
			// Posted sticky so the web page still gets the message if it registers after this
			// post.
			EventBus.getDefault().postSticky(message);
		}

		// Closes on every response, paid or not, so this screen never stays open.
		finish();
	}
}
