/*
 * Shows either the users the current user follows or the user's followers, chosen by the
 * KEY_OPTION extra, which is also sent as the "type" parameter of each list request. Lists load 20
 * entries a page: pull-down resets page to 1, pull-up asks for the page after the last one loaded,
 * and onResponse appends the returned member objects to the adapter. Tapping a row's follow button
 * posts SNS_FOLLOW with that row's uid, and its response restyles the tapped button in followers
 * mode or reloads the list from page 1 in following mode. Tapping an avatar or nickname opens the
 * member's timeline.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class SNSFollowingActivity extends BaseFragmentActivity implements OnRefreshListener2<ListView>, ResponseCallback {
	public static String KEY_OPTION = "OPTION";
	public static String OPTION_FOLLOWING= "1";
	public static String OPTION_FOLLOWERS = "2";
	
	PullToRefreshListView listView;
	SNSFollowersListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_following);
		getHeaderView().addBackIcon();
		
		// An extra of "2" selects followers and "1" selects following. The extra must be present,
		// because String.endsWith throws on null, and any other value leaves the title unset and
		// isFollowersOption false.
		if(OPTION_FOLLOWERS.endsWith(getIntent().getStringExtra(KEY_OPTION))) {
			getHeaderView().setCenterText("我的粉丝");
			isFollowersOption = true;
		} else if(OPTION_FOLLOWING.endsWith(getIntent().getStringExtra(KEY_OPTION))) {
			getHeaderView().setCenterText("我的关注");
			isFollowersOption = false;
		} 
		
		initView();
		initListener();
		// Runs after initView because the response handler uses listView and adapter.
		requestSNSFollowersList();
	}
	
	private void initListener() {
		
	}
	
	private void initView() {
		listView = (PullToRefreshListView) findView(R.id.listView);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		
		adapter = new SNSFollowersListAdapter(this, this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Next page to request; each non-empty list response advances it.
	 */
	protected int page = 1;
	/**
	 * True for the followers list; it decides the title, the empty-list text, how the adapter
	 * styles rows and what a follow response does.
	 */
	boolean isFollowersOption = false;
	
	private void requestSNSFollowersList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", getIntent().getStringExtra(KEY_OPTION));
		param.put("page", ""+page);
		param.put("limit", "20");
		
		ApiClient.post(ApiEndpoint.SNS_FOLLOWERS_LIST.getUrl(),
				param,
				ApiEndpoint.SNS_FOLLOWERS_LIST.requestCode,
				this);
	}
	
	private void listViewOnComplete() {
		if(listView != null)
			listView.onRefreshComplete();
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		page = 1;
		requestSNSFollowersList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestSNSFollowersList();
	}
	
	@Override
	public void onResponse(String response, int requestCode) {
		if(ApiEndpoint.SNS_FOLLOWERS_LIST.requestCode == requestCode) {
			listViewOnComplete();
			
			JSONObject root = JSON.parseObject(response);
			int error = root.getIntValue("error");
			if(error == 0) {
				// Page 1 replaces the list: the adapter is emptied before the new rows are
				// appended.
				if(page == 1) {
					adapter.getList().clear();
				}
				
				JSONObject jsonData = root.getJSONObject("data");
				JSONArray list = jsonData.getJSONArray("list");
				int size = list.size();
				
				if(size == 0) {
					if(page == 1) {
						TextView textView = (TextView) findViewById(R.id.layoutNoData);
						
						if(isFollowersOption)
							textView.setText("暂无粉丝");
						else
							textView.setText("暂无关注的用户");
						
						textView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						toast(getString(R.string.no_more_data));
					}
				} else {
					// For example, page 1 returning 20 rows sets page to 2 for the next pull-up;
					// an empty page keeps page where it is.
					page++;
					
					for(int i = 0; i < size; i++) {
						adapter.getList().add(list.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				}
				
			} else {
				toast(root.getString("msg"));
			}
		} else if(ApiEndpoint.SNS_FOLLOW.requestCode == requestCode) {
			JSONObject jsonRoot = JSON.parseObject(response);
			if(jsonRoot.getIntValue("error") == 0) {
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				int result = jsonData.getIntValue("result");
				
				// In followers mode, result 1 restyles the tapped button as followed and any other
				// value as unfollowed; in following mode the list is reloaded from page 1 instead.
				if(isFollowersOption) {
					if(result == 1) {
						setStatusFollowed();
					} else {
						setStatusUnfollow();
					}
				} else {
					page = 1;
					requestSNSFollowersList();
				}
			} else {
				Toast.makeText(context, jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} 
	}
	
	/**
	 * Only the last tapped follow button is kept, and every follow response restyles that view.
	 */
	TextView clickedFollowView;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.tvFollowStatus:
			onFollowStatusClick(v);
			break;
		case R.id.ivAvatar :
		case R.id.tvNickName:
			forwardTimeLine(v);
			break;
		}
	}
	
	void forwardTimeLine(View v) {
		// The uid comes from the tag the adapter set on the avatar or nickname view.
		String _uid = (String) v.getTag();
		Intent intent = new Intent(context, SNSTimeLineActivity.class);
		intent.putExtra("_uid", _uid);
		context.startActivity(intent);
	}

	private void onFollowStatusClick(View v) {
		clickedFollowView = (TextView) v;
		String _uid = (String) v.getTag();
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", _uid);
		ApiClient.post(ApiEndpoint.SNS_FOLLOW.getUrl(),
				param,
				ApiEndpoint.SNS_FOLLOW.requestCode,
				this);
	}
	
	private void setStatusFollowed() {
		setStatusFollowed(clickedFollowView);
	}
	
	/**
	 * Package-visible so the adapter can style rows. The followed state uses the gray border and
	 * the unfollow-button text, while setStatusUnfollow uses the orange background and the
	 * follow-button text.
	 */
	final void setStatusFollowed(TextView textView) {
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border_gray_shape));
		textView.setText(getString(R.string.sns_user_unfollow_btn));
		textView.setTextColor(getResources().getColor(R.color.c_layoutinput_text_color));
	}
	
	private void setStatusUnfollow() {
		setStatusUnfollow(clickedFollowView);
	}
	
	final void setStatusUnfollow(TextView textView) {
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radius_orange_shape));
		textView.setText(getString(R.string.sns_user_follow_btn));
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// Only list failures stop the pull animation; a failed follow request changes nothing on
		// screen.
		if(ApiEndpoint.SNS_FOLLOWERS_LIST.requestCode == requestCode) {
			listViewOnComplete();
		}
	}
}
