/*
 * Shows the seller's cumulative income split into settled and unsettled amounts, which the caller
 * passes as fen strings in four intent extras. onCreate reads the extras. initView parses them
 * into ints and fills the labels, then initChart draws a two-slice pie from those ints, so
 * initView must run first. Last, one request fetches the most recent withdrawal record to fill
 * tvWithdrawCashedLast.
 */
package com.selberix.seller.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 台账-累计收入详情
 *
 */
public class BillEarningCountActivity extends BaseFragmentActivity implements ResponseCallback {
	private PieChart mChart;
	private TextView tvWithdrawCashedLast;
	
	/**
	 * Unsettled total in fen, computed in initView as balance plus withdrawing_money.
	 */
	int unwithdrawCashCount;
	int withdrawCashCount;
	private String allmoney;
	private String balance;
	private String withdrawing_money;
	private String settled_money;
	/**
	 * allmoney parsed as an int; the divisor for both pie slices.
	 */
	int allmoney_int;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_earning_count);
		
		getHeaderView().setCenterText(R.string.activity_bill_earning_count)
			.addBackIcon();
		
		allmoney 			= getIntent().getStringExtra("allmoney");
		balance 			= getIntent().getStringExtra("balance");
		withdrawing_money 	= getIntent().getStringExtra("withdrawing_money");
		settled_money 		= getIntent().getStringExtra("settled_money");
		
		initView();
		initChart();
		
		requestWithdrawCashed();
	}
	
	private void initView() {
		mChart 	= (PieChart) findViewById(R.id.pieChart);
		
		TextView tvEarningMonthCount = (TextView) findView(R.id.tvEarningMonthCount);
		TextView tvWithdrawCashedCount = (TextView) findView(R.id.tvWithdrawCashedCount);
		TextView tvUnwithdrawCashCount = (TextView) findView(R.id.tvUnwithdrawCashCount);
		tvWithdrawCashedLast = (TextView) findView(R.id.tvWithdrawCashedLast);
		
		tvEarningMonthCount.setText(PriceCalculator.formatFenToYuan(allmoney) + getString(R.string.yuan));
		
		
		// Integer.parseInt throws NumberFormatException if an extra is missing or not an integer,
		// so the caller must pass all four as digit strings. For example, balance "3000" and
		// withdrawing_money "1000" give 4000.
		unwithdrawCashCount = Integer.parseInt(balance) + Integer.parseInt(withdrawing_money);
		withdrawCashCount = Integer.parseInt(settled_money);
		allmoney_int = Integer.parseInt(allmoney);
		tvUnwithdrawCashCount.setText(PriceCalculator.formatFenToYuan(String.valueOf(unwithdrawCashCount)) + getString(R.string.yuan));
		
		tvWithdrawCashedCount.setText(PriceCalculator.formatFenToYuan(settled_money) + getString(R.string.yuan));
	}
	
	private void initChart() {
		

		// Percent mode shows each slice as its share of the slice total, so the chart rescales the
		// fractions from setData instead of showing them raw.
		mChart.setUsePercentValues(true);
		mChart.setDescription("");

		mChart.setDragDecelerationFrictionCoef(0.95f);
		
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);

		mChart.setTransparentCircleColor(Color.WHITE);
		
		mChart.setHoleRadius(50);
		mChart.setTransparentCircleRadius(60f);

		mChart.setDrawCenterText(true);

		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(true);
		
		mChart.setCenterText("累计收入\n" + PriceCalculator.formatFenToYuan(allmoney));
		mChart.setCenterTextColor(getResources().getColor(R.color.c_666666));
		mChart.setCenterTextSize(12f);

		setData();
		
		mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
		
		Legend l = mChart.getLegend();
		l.setEnabled(false);
	}
	
	private void setData() {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		// Each slice is a fraction of allmoney: settled 6000 and unsettled 4000 out of 10000 give
		// entries of 0.6 and 0.4. The float cast avoids integer division, which would give 0 for
		// both. If allmoney is 0, the values become NaN or Infinity.
		yVals1.add(new Entry((float) withdrawCashCount/allmoney_int, 0));
		yVals1.add(new Entry((float) unwithdrawCashCount/allmoney_int, 1));

		// Labels, entries and colors share one index order: 0 is settled (已结算) and 1 is unsettled
		// (未结算).
		ArrayList<String> xVals = new ArrayList<String>();
		
		xVals.add("已结算");
		xVals.add("未结算");
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(5f);
		dataSet.setSelectionShift(7f);
		dataSet.setValueFormatter(new PercentFormatter());

		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(getResources().getColor(R.color.c_piechart_settlemented));
		colors.add(getResources().getColor(R.color.c_piechart_unsettlement));
		
		dataSet.setColors(colors);
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);
		mChart.invalidate();
	}
	
	private void requestWithdrawCashed() {
		Map<String, String> params 	= new HashMap<String, String>();
		// Asks for one record with status "1"; only the first item returned is used.
		params.put("page", "1");
		params.put("limit", "1");
		params.put("status", "1");
		ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_History.getUrl(), params,
				ApiEndpoint.Money_Withdraw_History.requestCode, this);
	}

	/**
	 * Errors are ignored, so the last-withdrawal label keeps whatever the layout shows.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Money_Withdraw_History.requestCode == requestCode) {
			JSONObject obj = JSON.parseObject(response);
			JSONObject data;
			JSONArray jsonArray;
			if (obj.getIntValue("error") == 0) {
				data = obj.getJSONObject("data");
				jsonArray = data.getJSONArray("list");
				// With no withdrawal records, the label is left unchanged.
				if (jsonArray.size() > 0) {
					JSONObject item = jsonArray.getJSONObject(0);
					
					String money = item.getString("money");
					tvWithdrawCashedLast.setText(PriceCalculator.formatFenToYuan(money) + getString(R.string.yuan));
				}
			} else {
				toast(obj.getString("msg"));
			}
		}
	}
}
