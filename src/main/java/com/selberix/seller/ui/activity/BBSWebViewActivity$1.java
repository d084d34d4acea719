package com.selberix.seller.ui.activity;

import android.webkit.WebView;

import com.android.build.gradle.internal.incremental.IncrementalChange;
import com.selberix.seller.ui.BaseWebViewActivity;

/**
 * Page-load client that, after each page finishes, defines the app_* script functions. Each one
 * forwards to a method of a JavaScript object named native.
 */
public class BBSWebViewActivity$1 extends BaseWebViewActivity.SimpleWebViewClient {
    public static IncrementalChange $change;
    public final BBSWebViewActivity this$0;

    public BBSWebViewActivity$1(BBSWebViewActivity activity) {
        activity.super();
        IncrementalChange incrementalChange = $change;
        this.this$0 = activity;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/selberix/seller/ui/activity/BBSWebViewActivity$1;Lcom/selberix/seller/ui/activity/BBSWebViewActivity;)V", new Object[]{this, activity});
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onPageFinished.(Landroid/webkit/WebView;Ljava/lang/String;)V", new Object[]{this, view, url});
            return;
        }
        // Super runs first, so the base finish handling is done before any script is injected.
        super.onPageFinished(view, url);
        StringBuilder stringBuilder = new StringBuilder();
        // The javascript: prefix makes loadUrl run the rest as script in the current page. It is
        // redone on every finish because each new page starts without these functions.
        stringBuilder.append("javascript:");
        stringBuilder.append("function app_item_detail(id){native.toCommodityAddProxy(id);}");
        stringBuilder.append("function app_go_back(){native.history_back();}");
        stringBuilder.append("function app_login(referer){native.toLogin(referer);}");
        BBSWebViewActivity.access$000(this.this$0).loadUrl(stringBuilder.toString());
    }
}
