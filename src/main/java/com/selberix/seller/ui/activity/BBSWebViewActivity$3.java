package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.android.build.gradle.internal.incremental.IncrementalChange;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.StringUtils;

public class BBSWebViewActivity$3 {
    public static IncrementalChange $change;
    public final BBSWebViewActivity this$0;

    public BBSWebViewActivity$3(BBSWebViewActivity activity) {
        IncrementalChange incrementalChange = $change;
        this.this$0 = activity;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/selberix/seller/ui/activity/BBSWebViewActivity$3;Lcom/selberix/seller/ui/activity/BBSWebViewActivity;)V", new Object[]{this, activity});
        }
    }

    @JavascriptInterface
    public void toCommodityAddProxy(int id) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("toCommodityAddProxy.(I)V", new Object[]{this, Integer.valueOf(id)});
        } else if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
            NotLoginDialog.show(BBSWebViewActivity.access$200(this.this$0));
        } else {
            // The id is passed as a String extra "itemId", e.g. 42 becomes "42".
            this.this$0.startActivity(new Intent(BBSWebViewActivity.access$300(this.this$0), CommodityAddProxyActivity.class)
                    .putExtra("itemId", String.valueOf(id)));
        }
    }

    @JavascriptInterface
    public void history_back() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("history_back.()V", new Object[]{this});
        } else {
            // Going back touches the WebView, so it is posted to the UI thread rather than run on
            // this bridge thread.
            this.this$0.runOnUiThread(new BBSWebViewActivity$3$1(this));
        }
    }

    @JavascriptInterface
    public void toLogin(String referer) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("toLogin.(Ljava/lang/String;)V", new Object[]{this, referer});
            return;
        }
        // The referer is stored before the session check, so it is kept even when a session
        // already exists.
        BBSWebViewActivity.access$602(this.this$0, referer);
        String session = BaseApplication.getInstance().getToken();
        if (StringUtils.isEmpty(session)) {
            Intent intent = new Intent(BBSWebViewActivity.access$700(this.this$0), LoginGuideActivity.class);
            // 1129 marks this request when the login result comes back. With a session present,
            // nothing is started.
            this.this$0.startActivityForResult(intent, 1129);
        }
    }
}
