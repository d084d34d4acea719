/*
 * Receives WeChat SDK callbacks and passes each recognised result to the screen that asked for it.
 * The launch intent and any later intent both go to the shared API object from the application,
 * which calls back into onResp. There the response type and a fixed tag pick the target class and
 * event code, and the result is posted as a sticky EventBus message before the activity closes.
 */
package com.selberix.seller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseWebViewActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.SNSPostsDetailActivity;
import com.selberix.seller.ui.fragment.StoreFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Shared API instance from the application, set in onCreate; onNewIntent uses it without a
	 * null check, so it needs onCreate to have run first.
	 */
	private IWXAPI api;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = BaseApplication.getInstance().getWxApi();
		api.handleIntent(getIntent(), this);
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one instead of the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override public void onReq(BaseReq req) {
	}

	// The transaction/state tag tells which screen started the request; the result is forwarded to it as an event.
	@Override public void onResp(BaseResp resp) {
		// Login authorisation results are matched on their state field, while the share results
		// below are matched on the transaction field.
		if(resp instanceof SendAuth.Resp) {
			if("NIGOL".equals(((SendAuth.Resp) resp).state)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{LoginGuideActivity.class};
				message.what = 11704;
				// Sticky posting keeps the message on the bus, so a subscriber that registers
				// after this activity has closed still receives it.
				bus.postSticky(message);
			}

		} else if(resp instanceof SendMessageToWX.Resp) {
			if("EROTS".equals(resp.transaction)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{StoreFragment.class};
				message.what = 17001;
				bus.postSticky(message);

			} else if("YTIDOMMOC".equals(resp.transaction)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{LoginGuideActivity.class};
				// Uses the same event code as the store branch; only the target class tells the
				// two apart.
				message.what = 17001;
				bus.postSticky(message);

			} else if("WEIVBEW".equals(resp.transaction)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{BaseWebViewActivity.class};
				message.what = 17002;
				bus.postSticky(message);

			} else if("STSOPSNS".equals(resp.transaction)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{SNSPostsDetailActivity.class};
				message.what = 17003;
				bus.postSticky(message);

			} else if("TNEMGARF".equals(resp.transaction)) {
				EventBus bus = EventBus.getDefault();
				EventMessage message = new EventMessage(resp);
				message.sourceClass = getClass();
				message.targetClasses = new Class[]{SNSPostsDetailActivity.class};
				message.what = 17004;
				bus.postSticky(message);

			}
		}

		// Runs for every response, matched or not, so the activity closes after each callback.
		finish();
	}
}
