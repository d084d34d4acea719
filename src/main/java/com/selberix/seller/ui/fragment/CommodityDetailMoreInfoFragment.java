/*
 * onFragmentInit looks up the views, configures the WebView, sizes the indicator, selects the
 * description tab and then loads the arguments' HTML and supplier text. initIndicator must come
 * before switchTab, which reads screenHalfWidth to compute the animation target. Tapping either
 * tab label calls switchTab, which animates the indicator, marks the chosen label selected and
 * shows only the matching content view. lastOffset and screenHalfWidth are the state these calls
 * share.
 */
package com.selberix.seller.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.util.AppEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Two tabs: an HTML description in a WebView and a comment layout. An indicator bar half the width
 * of AppEnvironment.getScreenSize(context)[0] slides between them.
 */
public class CommodityDetailMoreInfoFragment extends BaseFragment {

	private WebView wvDetailDescribe;
	private TextView tvCommoditySupplier, tvCommoditySupplierContact,
			tvCommodityDescribe, tvComment;

	private View vIndicator, layoutComment;

	/**
	 * X position where the indicator bar rests after its last animation, used as the start of the
	 * next slide.
	 */
	private int lastOffset = 0;
	/**
	 * Stays 0 until initIndicator runs, which lets initIndicator compute the width only once.
	 */
	private int screenHalfWidth = 0;

	public CommodityDetailMoreInfoFragment() {
		super(R.layout.activity_commodity_detail_moreinfo);
	}

	private void bindData() {
		Bundle bundle = getArguments();
		// item_detail is loaded as an HTML string rather than fetched, with a null base URL and no
		// history URL.
		wvDetailDescribe.loadDataWithBaseURL(null, bundle.getString("item_detail"),
				"text/html", "utf-8", null);
		tvCommoditySupplier.setText(getString(
				R.string.commodity_supplier_format,
				bundle.getString("company_name")));
		tvCommoditySupplierContact.setText(getString(
				R.string.commodity_supplier_contact_format,
				bundle.getString("company_tel")));
	}

	private void initIndicator() {
		if (screenHalfWidth == 0) {
			// Screen width halved, e.g. 1080 gives 540; this is both the bar's width and its step
			// per tab.
			screenHalfWidth = AppEnvironment.getScreenSize(context)[0]
					/ 2;
			vIndicator.getLayoutParams().width = screenHalfWidth;
		}
	}

	private void initWebViewSetting(WebView webview) {

		// 启用javascript

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setSupportMultipleWindows(true);

		webview.getSettings().setDefaultTextEncodingName("utf-8");

		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webview.getSettings().setBlockNetworkImage(false);

		webview.getSettings().setDomStorageEnabled(true);

		webview.getSettings().setDatabaseEnabled(true);

		webview.getSettings().setAppCacheEnabled(false);

		webview.requestFocus();

		webview.setWebViewClient(new WebViewClient() {

			// Each link navigation is reloaded in this same WebView with a Referer header taken
			// from the view's original URL; returning true tells the WebView the load was handled
			// here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Map<String, String> extraHeaders = new HashMap<String, String>();

				extraHeaders.put("Referer", view.getOriginalUrl());

				view.loadUrl(url, extraHeaders);

				return true;

			}

		});

		webview.setWebChromeClient(new WebChromeClient());

	}

	/**
	 * Positions other than 0 and 1 leave both views unchanged, as in switchSelectedTab.
	 */
	private void switchSelectedLayout(int position) {
		switch (position) {
		case 0:
			wvDetailDescribe.setVisibility(View.VISIBLE);
			layoutComment.setVisibility(View.GONE);
			break;
		case 1:
			wvDetailDescribe.setVisibility(View.GONE);
			layoutComment.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void switchSelectedTab(int position) {
		switch (position) {
		case 0:
			tvCommodityDescribe.setSelected(true);
			tvComment.setSelected(false);
			break;
		case 1:
			tvCommodityDescribe.setSelected(false);
			tvComment.setSelected(true);
			break;
		}
	}

	private void switchTab(int position) {
		// Slides from lastOffset to screenHalfWidth * position, e.g. with 540 from 0 to 540 for
		// tab 1 and back to 0 for tab 0; tapping the current tab again animates 540 to 540, so
		// nothing moves.
		Animation translateAnimation = new TranslateAnimation(
				lastOffset, screenHalfWidth * position, 0, 0);
		translateAnimation.setDuration(300);
		// TranslateAnimation only moves the drawing, so fillAfter keeps the bar painted at its end
		// point instead of jumping back.
		translateAnimation.setFillAfter(true);
		// Recorded before starting so the next switch begins where this one ends.
		lastOffset = screenHalfWidth * position;
		vIndicator.startAnimation(translateAnimation);
		switchSelectedTab(position);
		switchSelectedLayout(position);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvCommodityDescribe:
			switchTab(0);
			break;
		case R.id.tvComment:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFragmentInit(Bundle savedInstanceState) {
		this.wvDetailDescribe = (WebView) findViewById(R.id.wvDetailDescribe);
		this.tvCommoditySupplier = (TextView) findViewById(R.id.tvCommoditySupplier);
		this.tvCommoditySupplierContact = (TextView) findViewById(R.id.tvCommoditySupplierContact);

		this.vIndicator = findViewById(R.id.vIndicator);
		this.tvCommodityDescribe = (TextView) findViewById(R.id.tvCommodityDescribe);
		this.tvComment = (TextView) findViewById(R.id.tvComment);
		this.layoutComment = findViewById(R.id.layoutComment);

		initWebViewSetting(wvDetailDescribe);
		initIndicator();
		switchTab(0);
		bindData();

		setOnClickListener(R.id.tvCommodityDescribe, R.id.tvComment);
	}
}
