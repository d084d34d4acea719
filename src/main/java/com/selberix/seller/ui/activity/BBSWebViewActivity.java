/*
 * WebView screen that extends the base web setup with three pieces. After each page load it
 * defines the app_item_detail, app_go_back and app_login script functions. File inputs open the
 * activity's photo chooser, and confirm() calls open the app's own dialog. The object registered
 * as native opens the add-proxy screen for a product, steps back through page history or closes,
 * and starts the login guide when there is no session. All of this is set in initWebViewSetting
 * after the base setup. The clients set here therefore replace the ones that setup installed while
 * extending the same base classes.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.UIHelp;

/**
 * 学院页面的WebView
 * <p/>
 * 页面中的商品可直接添加代理
 */
public class BBSWebViewActivity extends SimpleWebViewActivity {

    @Override
    protected void initWebViewSetting() {
        super.initWebViewSetting();

        // Page-load client that, after each page finishes, defines the app_* script functions. Each one
        // forwards to a method of a JavaScript object named native.
        webView.setWebViewClient(new BaseWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Super runs first, so the base finish handling is done before any script is injected.
                super.onPageFinished(view, url);
                StringBuilder stringBuilder = new StringBuilder();
                // The javascript: prefix makes loadUrl run the rest as script in the current page. It is
                // redone on every finish because each new page starts without these functions.
                stringBuilder.append("javascript:");
                // A page calling app_item_detail(7) runs native.toCommodityAddProxy(7), which
                // opens CommodityAddProxyActivity for that product.
                stringBuilder.append("function app_item_detail(id){native.toCommodityAddProxy(id);}");
                stringBuilder.append("function app_go_back(){native.history_back();}");
                // The referer passed by the page reaches toLogin unchanged and is kept in
                // login_referer.
                stringBuilder.append("function app_login(referer){native.toLogin(referer);}");
                webView.loadUrl(stringBuilder.toString());
            }
        });

        // Chrome client that sends page file inputs to the activity's photo chooser and page confirm()
        // calls to the app's dialog.
        webView.setWebChromeClient(new BaseWebChromeClient(this) {
            /**
             * The three openFileChooser forms take a single-Uri callback. Each stores it through
             * setSingleUriCallback and then shows the chooser.
             */
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                setSingleUriCallback(filePathCallback);
                showChoosePhotoDialog();
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                setSingleUriCallback(filePathCallback);
                showChoosePhotoDialog();
            }

            /**
             * The raw ValueCallback in this form still goes through the single-Uri setter.
             */
            public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                setSingleUriCallback(filePathCallback);
                showChoosePhotoDialog();
            }

            // Android 5.0 and later call this method, while older WebViews call the
            // openFileChooser forms above, so both paths are kept.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The Uri[] callback is stored through setFilePathCallback, apart from the single-Uri
                // setter used above.
                setFilePathCallback(filePathCallback);
                showChoosePhotoDialog();
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true after showing the dialog stops WebView from showing its own dialog. The
                // page then waits until the listener settles result.
                UIHelp.showConfirmDialog(context, message, new UIHelp.OnConfirmDialogClickListener() {
                    // Exactly one of confirm or cancel must end the JsResult, or the page stays blocked
                    // waiting for an answer.
                    @Override
                    public void onOkClick() {
                        // OK makes the page's confirm() return true.
                        result.confirm();
                    }

                    @Override
                    public void onCancelClick() {
                        // Cancel makes the page's confirm() return false.
                        result.cancel();
                    }
                });
                return true;
            }
        });

        // The page's native object: the base bridge plus adding a proxy, history back and login.
        webView.addJavascriptInterface(new BaseJsInterface(this) {
            // Reached from page script through app_item_detail; the parameter is an int, so the
            // page passes the product id as a number.
            @JavascriptInterface
            public void toCommodityAddProxy(int id) {
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                } else {
                    // The id is passed as a String extra "itemId", e.g. 42 becomes "42".
                    startActivity(new Intent(context, CommodityAddProxyActivity.class)
                            .putExtra("itemId", String.valueOf(id)));
                }
            }

            // Reached from page script through app_go_back.
            @JavascriptInterface
            public void history_back() {
                // Going back touches the WebView, so it is posted to the UI thread rather than run on
                // this bridge thread.
                runOnUiThread(new Runnable() {
                    /**
                     * It steps back while page history has an earlier entry, and it closes the
                     * activity only when there is none.
                     */
                    @Override
                    public void run() {
                        if (webView.canGoBack()) {
                            back();
                        } else {
                            finish();
                        }
                    }
                });
            }

            // Overrides the base interface's toLogin, so both app_login and direct native.toLogin
            // calls reach this version.
            @JavascriptInterface
            @Override
            public void toLogin(String referer) {
                // The referer is stored before the session check, so it is kept even when a session
                // already exists.
                login_referer = referer;
                String session = BaseApplication.getInstance().getToken();
                if (StringUtils.isEmpty(session)) {
                    Intent intent = new Intent(context, LoginGuideActivity.class);
                    // 1129 marks this request when the login result comes back. With a session present,
                    // nothing is started.
                    startActivityForResult(intent, 1129);
                }
            }
        }, "native");
    }
}
