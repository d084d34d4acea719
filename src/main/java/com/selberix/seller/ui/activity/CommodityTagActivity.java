/*
 * Shows a grid of commodity tags loaded from the server and lets the user pick several of them
 * before submitting. onCreate requests the tags. onResponse tells the two replies apart by request
 * code: the tag reply fills the grid through CommodityTagAdapter, and a successful submission
 * opens TabHostActivity on the mine tab. The adapter owns the set of picked tag ids, which
 * requestSetUserTag reads when the next button is pressed. The skip action goes to the tab host
 * without submitting anything.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CommodityTagActivity extends BaseFragmentActivity implements ResponseCallback {
	private GridView gridview;
	private List commodityTagList;
	private CommodityTagAdapter adapter;
	
	private void requestCommodityTag() {
		Map<String, String> map = new HashMap<String, String>();
		// Only the first page is asked for, so at most 200 tags reach the grid. Unlike the submit
		// call, this request passes the activity's loading listener.
		map.put("page", "1");
		map.put("limit", "200");
		ApiClient.getWithQueryCallback(ApiEndpoint.Commodity_Tag.getUrl(), map, ApiEndpoint.Commodity_Tag.requestCode, this, getLoadingListener());
	}
	private void requestSetUserTag() {
		Map<String, String> map = new HashMap<String, String>();
		// Before the tag list has loaded there is no adapter, and no tag is picked.
		Object[] tagSet = adapter == null ? new Object[0] : adapter.getSelectedTagSet();
		// Each id becomes an indexed form field in the order it was picked. For example, picking
		// ids "7" then "3" posts tag_ids[0]=7 and tag_ids[1]=3. With nothing picked, the post
		// carries no tag fields.
		for(int i = 0;i<tagSet.length; i++){
			map.put("tag_ids["+i+"]", String.valueOf(tagSet[i]));
		}
		ApiClient.post(ApiEndpoint.Commodity_Post_Proxy_By_Tag.getUrl(), map, ApiEndpoint.Commodity_Post_Proxy_By_Tag.requestCode, this);
	}
	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnNext:
			requestSetUserTag();
			break;
		case R.id.rightView:
			Intent intent = new Intent(context, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_tag);
		
		getHeaderView().setCenterText(R.string.activity_commodity_tag)
			.addBackIcon()
			.setText(HeaderView.VIEW_RIGHT, getString(R.string.skip));
		
		gridview = (GridView) findView(R.id.gridview);
		
		setOnClickListener(new int[]{R.id.btnNext});
		requestCommodityTag();
	};
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}
	@Override
	public void onResponse(String response, int requestCode) {
		if(ApiEndpoint.Commodity_Tag.requestCode == requestCode){
			JSONObject jsonObject = JSON.parseObject(response);
			int error = jsonObject.getIntValue("error");
			if(error == 0){
				commodityTagList = JSON.parseArray(jsonObject.getJSONObject("data").getString("list"), CommodityTag.class);
				// A new adapter is made on each successful tag reply, so any earlier picks are
				// dropped along with the old adapter.
				gridview.setAdapter(adapter = new CommodityTagAdapter(this, context));
				adapter.setList(commodityTagList);
			}else{
				toast(jsonObject.getString("msg"));
			}
		}else if(ApiEndpoint.Commodity_Post_Proxy_By_Tag.requestCode == requestCode){
			JSONObject jsonObject = JSON.parseObject(response);
			int error = jsonObject.getIntValue("error");
			if(error == 0){
				Intent intent = new Intent(context, TabHostActivity.class);
				intent.putExtra("CURRENT_TAB", R.id.ivMine);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中位于其上的Activity
				startActivity(intent);
			}else{
				toast(jsonObject.getString("msg"));
			}
		}
	}
	
	static class CommodityTagAdapter extends BaseListAdapter2{
		
		/**
		 * Holds the picked tag ids in pick order. Adding an id that is already present is ignored,
		 * and unpicking then picking again moves that id to the end, which changes its tag_ids
		 * index.
		 */
		LinkedHashSet selectedTagSet = new LinkedHashSet();
		final CommodityTagActivity activity;
		
		public CommodityTagAdapter(CommodityTagActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}
		
		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_commodity_tag_item;
		}
		
		public Object[] getSelectedTagSet(){
			return selectedTagSet.toArray();
		}
		
		@Override
		protected void getView(final int position, final View convertView) {
			final ImageView ivCommodityPic = (ImageView) findView(convertView, R.id.ivCommodityPic);
			final ImageView ivSelected = (ImageView) findView(convertView, R.id.ivSelected);
			ImageLoaderConfig.getImageLoader().displayImage(((CommodityTag)getItem(position)).tag_ico, ivCommodityPic);
			// A reused cell shows this tag's own selection, not the one of the tag it showed before.
			boolean selected = selectedTagSet.contains(((CommodityTag)getItem(position)).id);
			ivCommodityPic.setSelected(selected);
			ivSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
			
			// The listener is replaced on every bind, so it always toggles the tag at this
			// position. The toggle trusts the image's selected state, which is why that state is
			// synced from the set above before any click can happen.
			ivCommodityPic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean isSelected = ivCommodityPic.isSelected();
					ivCommodityPic.setSelected(!isSelected);
					
					ivSelected.setVisibility(isSelected ? View.GONE : View.VISIBLE);
					if(!isSelected){
						selectedTagSet.add(((CommodityTag)getItem(position)).id);
					}else{
						selectedTagSet.remove(((CommodityTag)getItem(position)).id);
					}
				}
				
			});
		}
		
	}
	
	/**
	 * fastjson fills this from each entry of data.list by field name. The id is what the adapter
	 * stores and posts.
	 */
	public static class CommodityTag{
		public String id;
		public String tag_ico;
		public String tag_name;
	}
}
