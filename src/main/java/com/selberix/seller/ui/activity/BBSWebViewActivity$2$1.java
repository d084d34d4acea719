package com.selberix.seller.ui.activity;

import android.webkit.JsResult;

import com.android.build.gradle.internal.incremental.IncrementalChange;
import com.selberix.seller.util.UIHelp;

/**
 * Links the app's confirm dialog to a pending page confirm(). Exactly one of confirm or cancel
 * must end the JsResult, or the page stays blocked waiting for an answer.
 */
public class BBSWebViewActivity$2$1 implements UIHelp.OnConfirmDialogClickListener {
    public static IncrementalChange $change;
    public final BBSWebViewActivity$2 this$1;
    public final JsResult val$result;

    public BBSWebViewActivity$2$1(BBSWebViewActivity$2 chromeClient, JsResult result) {
        IncrementalChange incrementalChange = $change;
        this.this$1 = chromeClient;
        this.val$result = result;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/selberix/seller/ui/activity/BBSWebViewActivity$2$1;Lcom/selberix/seller/ui/activity/BBSWebViewActivity$2;Landroid/webkit/JsResult;)V", new Object[]{this, chromeClient, result});
        }
    }

    @Override
    public void onOkClick() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onOkClick.()V", new Object[]{this});
        } else {
            // OK makes the page's confirm() return true.
            this.val$result.confirm();
        }
    }

    @Override
    public void onCancelClick() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onCancelClick.()V", new Object[]{this});
        } else {
            // Cancel makes the page's confirm() return false.
            this.val$result.cancel();
        }
    }
}
