/*
 * Shows a commodity's base details from the argument Bundle: title, prices, profit and reward,
 * freight, stock, sales count, shipping place, origin icon, an optional special-offer block and an
 * image banner. onFragmentInit runs initView first, so every view field is set before bindData
 * writes to it, and then registers the tax-rule label for clicks. Taps on that label go to the
 * host activity, and the banner's auto-scroll follows onResume and onPause.
 */
package com.selberix.seller.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout.IndicatorPosition;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.StringUtils;

public class CommodityDetailBaseInfoFragment extends BaseFragment {

	/**
	 * The host activity must implement this, because onClick casts getActivity() to it and a host
	 * without it fails with ClassCastException when the tax-rule label is tapped.
	 */
	public interface OnTaxRuleClickListener {
		public void onTaxRuleClick();
	}

	private TextView tvCommodityName, tvCommodityPrice, tvCommodityProfit,
			tvCommodityInventory, tvCommodityProxyCount, tvCommodityFreight,
			tvBondedWarehouse;

	private ImageView ivHaiTao;

	private InfiniteIndicatorLayout mDefaultIndicator;

	private TextView tvCommoditySpecialTime, tvCommoditySpecialCost,
			tvCommoditySpecialPrice;

	public CommodityDetailBaseInfoFragment() {
		super(R.layout.activity_commodity_detail_baseinfo);
	}

	/**
	 * Adds one slide per URL, in order, and never removes existing slides, so each call appends to
	 * what the banner already holds.
	 */
	private void bindBannerPic(String... pic) {
		for (String item : pic) {
			DefaultSliderView sliderView = new DefaultSliderView(context);
			sliderView.image(item).setImageLoader(ImageLoaderConfig.getImageLoader());
			mDefaultIndicator.addSlider(sliderView);
		}
		mDefaultIndicator.setIndicatorPosition(IndicatorPosition.Center_Bottom);
		mDefaultIndicator.startAutoScroll();
	}

	private void bindData() {
		Bundle bundle = getArguments();
		//运费
		int express_fee = bundle.getInt("express_fee");
		// An express_fee of 0 shows the free-freight string; any other value goes through
		// formatFenToYuan as its decimal string.
		final String fee = express_fee == 0 ? getString(R.string.commodity_freight_free) : PriceCalculator.formatFenToYuan(String.valueOf(express_fee));
		//商品详情组合标题
		if ( bundle.getInt("include_num") > 1 ) {
			final Spanned spanned = Html.fromHtml("<font color=\"#f24717\">"+bundle.getInt("include_num")+"件装 | </font>" + bundle.getString("item_name"));
			tvCommodityName.setText(spanned);
			findViewById(R.id.layoutPriceSingle).setVisibility(View.VISIBLE);
			// Per-piece price uses integer division on the raw item_price, so remainders are
			// dropped: item_price "1000" with include_num 3 gives 333 before formatting;
			// item_price must parse as an int.
			final int unitPrice = Integer.parseInt(bundle.getString("item_price")) / bundle.getInt("include_num");
			((TextView)findViewById(R.id.tvCommodityPriceSingle)).setText(context.getString(R.string.currency_sign_format,PriceCalculator.formatFenToYuan(String.valueOf(unitPrice))));
		} else {
			tvCommodityName.setText(bundle.getString("item_name"));
		}

		tvCommodityPrice.setText(context.getString(
				R.string.currency_sign_format,
				PriceCalculator.formatFenToYuan(bundle.getString("item_price"))));

		String profit = getString(R.string.commodity_profit_avg_label)
				+ getString(R.string.currency_sign_format,PriceCalculator.formatFenToYuan(bundle.getString("item_price_fee")))
				+ "  奖励"
				+ getString(R.string.currency_sign_format,PriceCalculator.formatFenToYuan(bundle.getString("item_price_reward")));
		tvCommodityProfit.setText(profit);

		//运费
		tvCommodityFreight.setText(getString(R.string.commodity_freight_colon_format, fee));

		tvCommodityInventory.setText(getString(
				R.string.commodity_inventory_value_format,
				bundle.getString("item_num")));
		tvCommodityProxyCount.setText(getString(
				R.string.commodity_sales_count_format,
				bundle.getInt("sold_count")));

		// Slides are added only when isRefresh is false, since bindBannerPic appends rather than
		// replaces and would otherwise repeat every picture.
		if (!bundle.getBoolean("isRefresh")) {
			bindBannerPic(bundle.getStringArray("item_pics"));
		}
		//发货地点
		tvBondedWarehouse.setText(bundle.getString("haitao_bonded") + "发货");
		//判断是否是跨境,是显示品牌(名称、logo图标)
		if ( bundle.getInt("is_haitao") == 1 ) {
			// The brand block is only ever made visible here; when is_haitao is not 1 it keeps the
			// visibility the layout gives it.
			findViewById(R.id.layoutBrand).setVisibility(View.VISIBLE);
		}

		// The origin icon is loaded and shown only for a non-empty item_place_full_ico, and set to
		// GONE otherwise so it takes no space.
		if (!StringUtils.isEmpty(bundle.getString("item_place_full_ico"))) {
			ImageLoaderConfig.getImageLoader().displayImage(
					bundle.getString("item_place_full_ico"),ivHaiTao);
			ivHaiTao.setVisibility(View.VISIBLE);
		} else {
			ivHaiTao.setVisibility(View.GONE);
		}

		// For favourable items old_price is shown as the cost and item_price as the special price;
		// the block is not hidden here when is_favourable is not 1.
		if (bundle.getInt("is_favourable") == 1) {
			findViewById(R.id.layoutSpecial).setVisibility(View.VISIBLE);
			tvCommoditySpecialTime.setText(getString(
					R.string.commodity_detail_specail_time,
					bundle.getString("favourable_start"),
					bundle.getString("favourable_end")));
			tvCommoditySpecialCost.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(bundle.getString("old_price"))));
			tvCommoditySpecialPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(bundle.getString("item_price"))));
		}
	}

	private void initView() {
		this.tvCommodityName = (TextView) findViewById(R.id.tvCommodityName);
		this.tvCommodityPrice = (TextView) findViewById(R.id.tvCommodityPrice);
		this.tvCommodityProfit = (TextView) findViewById(R.id.tvCommodityProfit);
		this.tvCommodityInventory = (TextView) findViewById(R.id.tvCommodityInventory);
		this.tvCommodityProxyCount = (TextView) findViewById(R.id.tvCommodityProxyCount);
		this.tvCommodityFreight = (TextView) findViewById(R.id.tvCommodityFreight);
		this.ivHaiTao = (ImageView) findViewById(R.id.ivHaiTao);

		this.mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
		this.tvBondedWarehouse = (TextView) findViewById(R.id.tvBondedWarehouse);

		this.tvCommoditySpecialTime = (TextView) findViewById(R.id.tvCommoditySpecialTime);
		this.tvCommoditySpecialCost = (TextView) findViewById(R.id.tvCommoditySpecialCost);
		this.tvCommoditySpecialPrice = (TextView) findViewById(R.id.tvCommoditySpecialPrice);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvTaxRule:
			((OnTaxRuleClickListener) getActivity()).onTaxRuleClick();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onFragmentInit(Bundle savedInstanceState) {
		initView();
		bindData();
		setOnClickListener(R.id.tvTaxRule);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the scrolling that onPause stopped, so the banner cycles only while the
		// fragment is resumed.
		this.mDefaultIndicator.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.mDefaultIndicator.stopAutoScroll();
	}
}
