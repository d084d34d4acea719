package com.selberix.seller.ui.activity;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.build.gradle.internal.incremental.IncrementalChange;
import com.selberix.seller.ui.BaseWebViewActivity;
import com.selberix.seller.util.UIHelp;

/**
 * Chrome client that sends page file inputs to the activity's photo chooser and page confirm()
 * calls to the app's dialog.
 */
public class BBSWebViewActivity$2 extends BaseWebViewActivity.SimpleWebChromeClient {
    public static IncrementalChange $change;
    public final BBSWebViewActivity this$0;

    public BBSWebViewActivity$2(BBSWebViewActivity activity) {
        activity.super();
        IncrementalChange incrementalChange = $change;
        this.this$0 = activity;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/selberix/seller/ui/activity/BBSWebViewActivity$2;Lcom/selberix/seller/ui/activity/BBSWebViewActivity;)V", new Object[]{this, activity});
        }
    }

    /**
     * The three openFileChooser forms take a single-Uri callback. Each stores it through
     * setFilePathCallback222 and then shows the chooser.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("openFileChooser.(Landroid/webkit/ValueCallback;Ljava/lang/String;Ljava/lang/String;)V", new Object[]{this, filePathCallback, acceptType, capture});
            return;
        }
        this.this$0.setFilePathCallback222(filePathCallback);
        this.this$0.showChoosePhotoDialog();
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("openFileChooser.(Landroid/webkit/ValueCallback;)V", new Object[]{this, filePathCallback});
            return;
        }
        this.this$0.setFilePathCallback222(filePathCallback);
        this.this$0.showChoosePhotoDialog();
    }

    /**
     * The raw ValueCallback in this form still goes through the single-Uri setter.
     */
    public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("openFileChooser.(Landroid/webkit/ValueCallback;Ljava/lang/String;)V", new Object[]{this, filePathCallback, acceptType});
            return;
        }
        this.this$0.setFilePathCallback222(filePathCallback);
        this.this$0.showChoosePhotoDialog();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange._access$dispatch("onShowFileChooser.(Landroid/webkit/WebView;Landroid/webkit/ValueCallback;Landroid/webkit/WebChromeClient$FileChooserParams;)Z", new Object[]{this, webView, filePathCallback, fileChooserParams})).booleanValue();
        }
        // The Uri[] callback is stored through setFilePathCallback, apart from the single-Uri
        // setter used above.
        this.this$0.setFilePathCallback(filePathCallback);
        this.this$0.showChoosePhotoDialog();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange._access$dispatch("onJsConfirm.(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Landroid/webkit/JsResult;)Z", new Object[]{this, view, url, message, result})).booleanValue();
        }
        // Returning true after showing the dialog stops WebView from showing its own dialog. The
        // page then waits until the listener settles result.
        UIHelp.showConfirmDialog(BBSWebViewActivity.access$100(this.this$0), message, new BBSWebViewActivity$2$1(this, result));
        return true;
    }
}
