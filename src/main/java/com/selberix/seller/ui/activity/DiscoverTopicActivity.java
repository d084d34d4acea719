/*
 * Shows one discovery topic, whose id arrives in the topic_id extra, as a sliding banner, a
 * commodity grid, the topic text and recommendation cards. onCreate reads the id, builds the grid,
 * sends three independent requests and logs a topic event. onResponse dispatches the replies by
 * request code. The topic reply fills the text and the header title. The commodity list is split
 * between the banner's first slides and the grid. The recommend list is inflated into the flexbox.
 * Banner slides, grid items and cards each open another page when tapped.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout.IndicatorPosition;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.SimpleCommodityAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DiscoverTopicActivity extends BaseFragmentActivity implements BaseSliderView.OnSliderClickListener, ResponseCallback {
	/**
	 * 跳转到话题页
	 */
	public static final String TYPE_TOPIC = "topic";
	/**
	 * 跳转到商品详情页
	 */
	public static final String TYPE_ITEM = "item";
	/**
	 * 跳转到商品列表
	 */
	public static final String TYPE_TYPE = "type";
	/**
	 * 跳转到内页web页面
	 */
	public static final String TYPE_URL = "url";
	/**
	 * Matched in onActivityResult, where a result with this code and RESULT_OK marks the returned
	 * item as proxied in the grid.
	 */
	public static final int REQUEST_CODE_ADD = 1327;
	private String topicId;
	InfiniteIndicatorLayout mDefaultIndicator;
	FlexboxLayout flexbox;
	private TextView tvTopicContent;
	SimpleCommodityAdapter adapter;
	LayoutInflater inflater;

	/**
	 * The grid's click handler reads adapter only when clicked, so creating the adapter after
	 * attaching the listener works. Grid positions index adapter.items, which holds only the
	 * commodities that come after the banner slides.
	 */
	private void initView(){
		tvTopicContent = (TextView) findView(R.id.tvTopicContent);
		mDefaultIndicator = (InfiniteIndicatorLayout) findView(R.id.indicator_default_circle);
		flexbox = (FlexboxLayout) findView(R.id.flexbox);
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//启动详情页
				forwardDetail(adapter.items.get(position).id);
			}
		});
		adapter = new SimpleCommodityAdapter(this);
		gridView.setAdapter(adapter);
		adapter.label = topicId;
	}
	private void initListener(){
		
		
	}
	/**
	 * Tags the detail page with where it was opened from: topic id "12" gives source "topic12".
	 */
	final void forwardDetail(String commodityId){
		Intent intent = new Intent(context, CommodityDetail2Activity.class);
		intent.putExtra("itemId", commodityId);
		intent.putExtra("source", "topic" + topicId);
		startActivity(intent);
	}
	/**
	 * type is one of the TYPE_ constants, as sent in a card's to_type. value is the id or address
	 * for that target, and title is passed on where the target takes one. Any other type opens
	 * nothing.
	 */
	final void startActivityByType(String type, String value, String title){
		if(TYPE_TOPIC.equals(type)){
			Intent intent_topic = new Intent(context, DiscoverTopicActivity.class);
			intent_topic.putExtra("topic_id", value);
			intent_topic.putExtra("topic_title", title);
			startActivity(intent_topic);
		}else if(TYPE_ITEM.equals(type)){
			Intent intent_item = new Intent(context, CommodityDetail2Activity.class);
			intent_item.putExtra("itemId", value);
			startActivity(intent_item);
		}else if(TYPE_TYPE.equals(type)){
			Intent intent_type = new Intent(context, CommodityListProxyActivity.class);
			intent_type.putExtra("id", value);
			intent_type.putExtra("title", title);
			startActivity(intent_type);
		}else if(TYPE_URL.equals(type)){
			Intent intent = new Intent(context, SimpleWebViewActivity.class);
			intent.putExtra("URL", value);
			startActivity(intent);
		}
	}
	/**
	 * The three requests are sent together and their replies can arrive in any order. Each reply
	 * updates a separate part of the screen, so none of them waits on another.
	 */
	private void requestData(){
		//从服务器获取商品列表
		requestTopicCommodity();
		//请求推荐商品
		requestTopicCommodityRecommend();
		//请求话题内容
		requestTopicContent();
	}
	private void requestTopicCommodity(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("topic_id", topicId);
		// Only this request passes the loading listener, so the loading state follows the
		// commodity list, not the topic text or the recommendations.
		ApiClient.getWithQueryCallback(ApiEndpoint.Discover_Topic_Commodity.getUrl(), map, ApiEndpoint.Discover_Topic_Commodity.requestCode, this, 
				getLoadingListener());
	}
	private void requestTopicCommodityRecommend(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("topic_id", topicId);
		ApiClient.getWithQuery(ApiEndpoint.Discover_COMMODITY_RECOMMEND_TOPIC.getUrl(), map, ApiEndpoint.Discover_COMMODITY_RECOMMEND_TOPIC.requestCode, this);
	}
	private void requestTopicContent(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("topic_id", topicId);
		ApiClient.getWithQuery(ApiEndpoint.Discover_Topic.getUrl(), map, ApiEndpoint.Discover_Topic.requestCode, this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_topic);
		getHeaderView()
			.addBackIcon();
		inflater = LayoutInflater.from(context);
		
		// topicId must be read before initView and requestData, which copy it into the adapter and
		// into every request.
		topicId = getIntent().getStringExtra("topic_id");
		
		initView();
		requestData();
		
		//统计
		Properties properties = new Properties();
		// topic_id must be present, because Properties rejects null values with a
		// NullPointerException. A missing title is reported as empty.
		properties.setProperty("name", StringUtils.nullToEmpty(getIntent().getStringExtra("topic_title")));
		properties.setProperty("id", topicId);
		StatService.trackCustomKVEvent(this.context, "topic", properties);
	};
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}
	public void onResponse(String response, int requestCode) {
		if(ApiEndpoint.Discover_Topic.requestCode == requestCode){
			JSONObject jsonObject = JSON.parseObject(response);
			int error = jsonObject.getIntValue("error");
			if(error == 0){
				JSONObject data = jsonObject.getJSONObject("data");
				String content = data.getString("content");
				// The divider under the topic text is shown only when there is text.
				if(!StringUtils.isEmpty(content)){
					tvTopicContent.setText(content);
					findViewById(R.id.layoutDividerTopicContent).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layoutDividerTopicContent).setVisibility(View.GONE);
				}
				// The header title comes from the server reply, not from the topic_title extra.
				getHeaderView().setCenterText(data.getString("title"));
			}else{
				toast(jsonObject.getString("msg"));
			}
		}else if(ApiEndpoint.Discover_Topic_Commodity.requestCode == requestCode){
			JSONObject jsonObject = JSON.parseObject(response);
			int error = jsonObject.getIntValue("error");
			if(error == 0){
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
				// The banner takes its slides from the front of the same array that the grid loop
				// below then skips.
				startCircleIndicator(jsonArray);
				List<Commodity> list = new ArrayList<Commodity>();
				int size = jsonArray.size();
				// The grid starts after the banner's slides, so a list of six gives two grid items
				// and a list of three gives one slide and two grid items.
				for(int i = size < 4 ? size/2 : 4; i < size; i++){
					JSONObject object = jsonArray.getJSONObject(i);
					Commodity commodity = new Commodity();
					commodity.id = object.getString("id");
					commodity.name = object.getString("item_name");
					commodity.imageUrl = object.getString("item_pic");
					commodity.isProxyed = object.getIntValue("is_uned");
					commodity.price = object.getString("item_price");
					commodity.profit = object.getString("item_price_fee");
					commodity.haitao = object.getIntValue("is_haitao");
					commodity.comboCount = object.getIntValue("include_num");
					commodity.priceReward = object.getString("item_price_reward");
					commodity.returnBean = object.getIntValue("item_return_bean");
					commodity.promotionFlag = object.getIntValue("is_join_active");
					commodity.overseasIcon = object.getString("item_place_full_ico");
					commodity.placeId = object.getIntValue("item_place_id");
					commodity.inventory = object.getString("item_num");
					commodity.subName = object.getString("item_sub_name");
					list.add(commodity);
				}
				// Clearing first makes the grid show exactly this reply's items instead of adding
				// them to earlier ones.
				adapter.items.clear();
				adapter.items.addAll(list);
				adapter.notifyDataSetChanged();
			}else{
				toast(jsonObject.getString("msg"));
			}
		}else if(ApiEndpoint.Discover_COMMODITY_RECOMMEND_TOPIC.requestCode == requestCode){
			JSONObject jsonObject = JSON.parseObject(response);
			int error = jsonObject.getIntValue("error");
			if(error == 0){
				JSONObject object = jsonObject.getJSONObject("data");
				bindRecommend(object);
			}else{
				jsonObject.getString("msg");
			}
		}
	}
	/**
	 * 显示推荐信息
	 */
	private void bindRecommend(JSONObject data){
		// Builds one card per entry of data.list. Each card's listener keeps its own JSON entry,
		// so a tap opens that entry's to_type and to_value target through startActivityByType.
		// Cards are inflated with the flexbox as parent to get its layout params, and are attached
		// only by addView. The flexbox is made visible when at least one card was added. An empty
		// list leaves its visibility as it was.
		JSONArray array = data.getJSONArray("list");
		int size = array.size();
		for (int i = 0; i < size; i++) {
			final JSONObject jsonObject = array.getJSONObject(i);
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.activity_commodity_topic_commodity_recommend_item, flexbox, false);
			ImageView ivCoverPic = (ImageView) item.findViewById(R.id.ivCoverPic);
			TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
			TextView tvDescribe = (TextView) item.findViewById(R.id.tvDescribe);
			
			tvTitle.setText(jsonObject.getString("title"));
			tvDescribe.setText(jsonObject.getString("desc"));
			ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("pic"), ivCoverPic);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityByType(jsonObject.getString("to_type"), jsonObject.getString("to_value"), jsonObject.getString("title"));
				}
			});
			
			flexbox.addView(item);
		}
		if(size > 0){
			flexbox.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Auto scrolling runs only while the activity is in the foreground, paired with the stop in
	 * onPause.
	 */
	public void onResume() {
		super.onResume();
		mDefaultIndicator.startAutoScroll();
	};
	public void onPause() {
		super.onPause();
		mDefaultIndicator.stopAutoScroll();
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the first grid item whose id equals the returned itemId, sets its isProxyed flag
		// to 1 and refreshes the grid. Items shown only as banner slides are not in adapter.items
		// and stay unchanged.
		if(requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK){
			String itemId = data.getStringExtra("itemId");
			for (Object item : adapter.items) {
				Commodity commodity = (Commodity) item;
				if(commodity.id.equals(itemId)){
					commodity.isProxyed = 1;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	/**
	 * Reads the item_id that startCircleIndicator stored in each slider's bundle.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		String itemId = slider.getBundle().getString("item_id");
		forwardDetail(itemId);
	}
	/**
	 * 顶部滚动图片
	 */
	private void startCircleIndicator(JSONArray array){
		// Must match the start index of the grid loop in onResponse: up to 4 slides, or half of a
		// shorter list rounded down. A list of five gives four slides, and a list of one gives
		// none, which leaves that item to the grid.
		int count = 4;
		if(array.size() < 4){
			count = array.size()/2;
		}
		for (int i = 0; i < count; i++) {
			JSONObject object = array.getJSONObject(i);
			TopicSliderView sliderView = new TopicSliderView(this, context, object);
			sliderView.image(object.getString("item_pic"))
				.setOnSliderClickListener(this)
				.setImageLoader(ImageLoaderConfig.getImageLoader());
			// The id stored here is what onSliderClick reads back.
			sliderView.getBundle().putString("item_id", object.getString("id"));
			mDefaultIndicator.addSlider(sliderView);
		}
		mDefaultIndicator.setIndicatorPosition(IndicatorPosition.Center_Bottom);
		// Started here as well as in onResume, because the slides are added when the reply
		// arrives, which can be after onResume has already run.
		mDefaultIndicator.startAutoScroll();
	}
	/**
	 * A banner slide built from one commodity's JSON entry. It uses the activity's indicator as
	 * the parent when inflating its layout.
	 */
	static class TopicSliderView extends BaseSliderView {
		final DiscoverTopicActivity activity;
		JSONObject jsonObject;
		Context context;
		protected TopicSliderView(final DiscoverTopicActivity activity, Context context, JSONObject object) {
			super(context);
			this.activity = activity;
			this.jsonObject = object;
			this.context = context;
		}

		@Override
		public View getView() {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_commodity_topic_banner_item, activity.mDefaultIndicator, false);
			TextView tvCommodityName = (TextView) view.findViewById(R.id.tvCommodityName);
			TextView tvCommodityNameSub = (TextView) view.findViewById(R.id.tvCommodityNameSub);
			TextView tvCommodityPrice = (TextView) view.findViewById(R.id.tvCommodityPrice);
			TextView tvCommodityPriceOriginal = (TextView) view.findViewById(R.id.tvCommodityPriceOriginal);
			ImageView ivCommodityCoverPic = (ImageView) view.findViewById(R.id.ivCommodityCoverPic);
			ImageView ivPromotion = (ImageView) view.findViewById(R.id.ivPromotion);
			
			//设置控件
			tvCommodityNameSub.setText(jsonObject.getString("item_sub_name"));
			// Prices arrive in fen and are formatted as yuan by PriceCalculator.
			tvCommodityPrice.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("item_price"))));
			tvCommodityPriceOriginal.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("old_price"))));
			int includeNum = jsonObject.getIntValue("include_num");
			// For a multi-piece pack, the name gets a coloured count prefix and the second price
			// line shows the per-piece price. For example, item_price 2999 with include_num 3
			// gives 2999/3 = 999 fen, with the remainder dropped by integer division. For single
			// items that line is hidden.
			if(includeNum > 1){
				tvCommodityName.setText(Html.fromHtml("<font color=\"#f24717\">" + includeNum + "件装 | </font>" + jsonObject.getString("item_name")));
				int price = jsonObject.getIntValue("item_price");
				price = price/includeNum;
				tvCommodityPriceOriginal.setText(context.getString(R.string.commodity_price_single_format, PriceCalculator.formatFenToYuan(String.valueOf(price))));
				tvCommodityPriceOriginal.setVisibility(View.VISIBLE);
			}else{
				tvCommodityName.setText(jsonObject.getString("item_name"));
				tvCommodityPriceOriginal.setVisibility(View.GONE);
			}
			// The promotion badge shows only when is_join_active is exactly 1.
			if(1 == jsonObject.getIntValue("is_join_active")){
				ivPromotion.setVisibility(View.VISIBLE);
			}else{
				ivPromotion.setVisibility(View.GONE);
			}
			
			bindEventAndShow(view, ivCommodityCoverPic);
			return view;
		}
	
	}
	
}
