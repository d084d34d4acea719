/*
 * Shows the configured cart page in a WebView inside a pull-to-refresh layout and ties the page to
 * native screens through a JavaScript bridge named "native". After each page finishes loading, the
 * fragment injects script that defines the app_go_my, app_go_home and app_item_detail functions.
 * The same script reports the page title and any header menu definitions back through the bridge,
 * and those reports are posted to the UI thread to update the header. The isOnReceivedError flag
 * is cleared when a page starts, set on a load error, and read at full progress, so a finished
 * load never hides the error view. All link taps are intercepted and open a dialer, an external
 * browser or a new in-app web screen.
 */
package com.selberix.seller.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.RetryAction;
import com.selberix.seller.util.StringUtils;

/**
 * 购物车页面
 */
public class ShoppingCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its spinner is stopped by the chrome client once progress reaches 100, and it is enabled or
     * disabled per page in onPageFinished.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected WebView webView;

    /**
     * This flag is shared with the web clients, so an error on one page cannot leak into the next
     * load.
     */
    protected boolean isOnReceivedError = false;

    public ShoppingCartFragment() {
        // The layout must contain the webview and swipeRefreshLayout ids plus the header views
        // that onGetHeaderMenu looks up.
        super(R.layout.activity_simple_webview);
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getHeaderView().showStatusBarHolder(); //需要状态栏占位
        }

        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // JavaScript must be on, or neither the injected script nor the bridge calls would run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String userAgentString = webView.getSettings().getUserAgentString();
        // The app version is appended to the default user agent rather than replacing it, so the
        // page can tell it is inside the app.
        userAgentString += getString(R.string.user_agent, AppEnvironment.getInstance(context).getVersionName());
        webView.getSettings().setUserAgentString(userAgentString);
        webView.setWebChromeClient(new BaseWebChromeClient(this));
        webView.setWebViewClient(new BaseWebViewClient(this));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        // The page-side script calls this object by the name "native", so both must change
        // together.
        webView.addJavascriptInterface(new BaseJsInterface(this), "native");

        //加载地址
        webView.loadUrl(BaseApplication.getInstance().getConfig().cart_url);
    }


    /**
     * Builds one javascript: URL that is loaded after every finished page. The typeof guards pass
     * an empty string when the page does not define app_header_left or app_header_right, and
     * onGetHeaderMenu ignores empty input. The trailing 0 and 1 are not used on the Java side; the
     * side is read from the JSON "position" field.
     */
    protected String getJSFunction() {
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");

        //定义供js调用的方法
        sb.append("function app_go_my(){native.toMineFragment();}");
        sb.append("function app_go_home(){native.toDiscoverFragment();}");
        sb.append("function app_item_detail(id){native.toCommodityDetail(id);}");

        //回调用的方法
        sb.append("native.getDocumentTitle(document.title);");
        sb.append("native.getHeaderMenu(typeof(app_header_left) === 'undefined' ? '' : app_header_left, 0);");
        sb.append("native.getHeaderMenu(typeof(app_header_right) === 'undefined' ? '' : app_header_right, 1);");

        return sb.toString();
    }

    @Override
    protected void onFragmentInit(Bundle savedInstanceState) {
        initView();
    }

    /**
     * 设置页面标题, 供js调用
     */
    protected void onGetDocumentTitle(String title) {
        getHeaderView().setCenterText(title);
    }


    /**
     * 设置左/右菜单, 供js调用
     */
    protected void onGetHeaderMenu(String json) {
        // Expects a JSON object such as
        // {"position":"right","type":"text","value":"Edit","to":"editCart()"}. That example shows
        // "Edit" in rightView, and a tap then runs javascript:editCart(); in the page.
        if (!StringUtils.isEmpty(json)) {
            JSONObject obj = JSONObject.parseObject(json);
            String position = obj.getString("position");
            String type = obj.getString("type");
            String value = obj.getString("value");
            String tag = obj.getString("to");

            View view = null;
            if ("left".equals(position)) {
                if ("text".equals(type)) {
                    view = findViewById(R.id.leftView);
                    ((TextView) view).setText(value);
                } else if ("image".equals(type)) {
                    view = findViewById(R.id.ivHeaderLeft);
                    ImageLoaderConfig.getImageLoader().displayImage(value, (ImageView) view);
                }
            } else if ("right".equals(position)) {
                if ("text".equals(type)) {
                    view = findViewById(R.id.rightView);
                    ((TextView) view).setText(value);
                } else if ("image".equals(type)) {
                    view = findViewById(R.id.ivHeaderRight);
                    ImageLoaderConfig.getImageLoader().displayImage(value, (ImageView) view);
                }
            }

            // Any position other than left or right, or any type other than text or image, leaves
            // view null and throws.
            if (view == null) {
                throw new RuntimeException("view is null");
            }
            view.setVisibility(View.VISIBLE);
            // The target travels in the view tag. The listener is replaced on every call, so the
            // latest page's definition wins.
            view.setTag(tag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String responeTag = (String) v.getTag();
                    // The "http" prefix also matches https targets, which open in a new web
                    // screen. Anything else is run as script in the current page.
                    if (responeTag.startsWith("http")) {//真实的地址, 通过新的页面打开
                        Intent intent = new Intent(context, SimpleWebViewActivity.class);
                        intent.putExtra("URL", responeTag);
                        ShoppingCartFragment.this.startActivity(intent);
                    } else {//js调用
                        webView.loadUrl("javascript:" + responeTag + ";");
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Reloading fires onPageStarted again, and the spinner is cleared by onProgressChanged at
        // 100.
        webView.reload();
    }


    /**
     * Null-safe so callers can reload before onFragmentInit has created the WebView.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    //------------------------------------------------- 回调 -------------------------------------------------//
    public static class BaseJsInterface {

        /**
         * Each callback class holds the fragment to reach its views, context and the shared error
         * flag.
         */
        final ShoppingCartFragment fragment;

        protected BaseJsInterface(ShoppingCartFragment fragment) {
            this.fragment = fragment;
        }


        /**
         * Bridge methods run on a WebView thread. The navigation methods only start activities,
         * while the title and menu methods post to the UI thread because they touch views.
         */
        @JavascriptInterface
        public void toMineFragment() {
            //打开主页面，切换到"我的"页面
            Intent intent = new Intent(fragment.context, TabHostActivity.class);
            // CURRENT_TAB carries the tab's view id. CLEAR_TOP drops any screens stacked above an
            // existing TabHostActivity.
            intent.putExtra("CURRENT_TAB", R.id.ivMine);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }


        @JavascriptInterface
        public void toDiscoverFragment() {
            //打开主页面，切换到"发现"页面
            Intent intent = new Intent(fragment.context, TabHostActivity.class);
            intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }

        @JavascriptInterface
        public void toCommodityDetail(int itemId) {
            Intent intent = new Intent(fragment.context, CommodityDetail2Activity.class);
            intent.putExtra("itemId", String.valueOf(itemId));
            fragment.startActivity(intent);
        }


        @JavascriptInterface
        public void getDocumentTitle(final String title) {
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onGetDocumentTitle(title);
                }
            });
        }


        @JavascriptInterface
        public void getHeaderMenu(final String json, int position) {
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onGetHeaderMenu(json);
                }
            });
        }

    }


    //------------------------------------------------- 回调 -------------------------------------------------//

    public static class BaseWebChromeClient extends WebChromeClient {

        final ShoppingCartFragment fragment;

        protected BaseWebChromeClient(ShoppingCartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DialogUtils.showDefaultConfirmDialog(fragment.context, message, false, new ConfirmDialogCallback() {
                @Override
                public void onOkClick() {
                    result.confirm();
                }

                @Override
                public void onCancelClick() {
                    result.cancel();
                }
            });
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the spinner always stops. The loading view is only completed when no error
            // was reported, so the error view stays visible.
            if (newProgress == 100) {
                if (!fragment.isOnReceivedError) {
                    fragment.getLoadingView().onLoadComplete();
                }
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    public static class BaseWebViewClient extends WebViewClient {

        final ShoppingCartFragment fragment;

        protected BaseWebViewClient(ShoppingCartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loading view is shown first, then the flag is reset for the new page.
            fragment.getLoadingView().onLoading();
            fragment.isOnReceivedError = false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bridge functions are injected again on every finished load, reloads included, so
            // the title and menus are rebuilt each time.
            fragment.webView.loadUrl(fragment.getJSFunction());
            // Any URL containing "no_refresh" anywhere, for example in a query parameter, turns
            // off pull-to-refresh for that page.
            if (url.contains("no_refresh")) {//含有 no_refresh, 则禁止下拉刷新
                fragment.swipeRefreshLayout.setEnabled(false);
            } else {
                fragment.swipeRefreshLayout.setEnabled(true);
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before the error view appears so that the later progress-100
            // callback does not hide it. Retry reloads the same page.
            fragment.isOnReceivedError = true;
            fragment.getLoadingView().onNetworkError(new RetryAction() {
                @Override
                public void retry() {
                    fragment.webView.reload();
                }
            });
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                // resolveActivity guards against devices with no dialer, where startActivity would
                // otherwise throw.
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } else if (!Uri.parse(ApiEndpoint.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {//站外链接用浏览器打开, 不带native接口
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } else {
                // Same-host links open in SimpleWebViewActivity, with this page's original URL
                // passed as REFERER.
                Intent intent = new Intent(fragment.context, SimpleWebViewActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("REFERER", view.getOriginalUrl());
                fragment.startActivity(intent);
            }
            return true;
        }
    }

}
