/*
 * Shows a paged feed of posts in a sticky-header list, with a slide-down panel that switches
 * between all posts and followed posts, pull-to-refresh, scroll-triggered paging and a back-to-top
 * button. Every list load goes through requestPostList, which snapshots the page and filter it
 * asked for, and onResponse compares that snapshot with the current fields before using the reply.
 * Refresh and filter taps only reset pageIndex and only_flow and then ask for a load. Share taps
 * and share results arrive as EventBus events while the fragment is started; a successful share
 * posts a follow-up operation for the remembered post id.
 */
package com.selberix.seller.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.adapter.SnsPostsAdapter;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.SNSPostActivity;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.ui.widget.StickyHeaderListViewScrollListener;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressWarnings("unchecked")
public class SNSFragment extends BaseFragment implements ResponseCallback {

	/**
	 * True only once the slide-in animation has ended; sortSlideOut clears it at once, so a second
	 * tap mid-animation starts another slide-in.
	 */
	boolean isSortSlideIn = false;
	
	LinearLayout layoutFilter;
	
	StickyListHeadersListView stickyHeaderListView;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	ImageView ivBackToTop;
	
	SnsPostsAdapter adapter;
	
	/**
	 * Filter sent as the only_flow query value: 0 for all posts, 1 for followed posts, which needs
	 * a logged-in shop.
	 */
	int only_flow = 0;
	
	/**
	 * Next page to ask for, starting at 1; it only advances when a reply brings at least one row.
	 */
	int pageIndex = 1;
	
	boolean isRequesting = false;
	
	/**
	 * Page and filter of the request in flight, compared in onResponse to spot replies made stale
	 * by a refresh or filter change.
	 */
	int requestedPage, requestedFlow;
	
	/**
	 * Id taken from the last share event, sent by onShareSucc once the share reports success.
	 */
	String _postsId;
	
	public SNSFragment() {
		super(R.layout.fragment_sns);
	}

	@Override
	protected void onFragmentInit(Bundle savedInstanceState) {
		initView();
		initListener();
		// Must run before requestPostList, which reads swipeRefreshLayout on the not-logged-in
		// path.
		initSwipeRefreshLayoutConfig();
		// Before layout the panel height is usually 0, so this hides it using the 150dp fallback
		// height.
		sortSlideOut();
		requestPostList();
	}
	
	private void initView () {
		//header
		getHeaderView().setCenterText(R.string.footer_sns)
		.setDrawable(HeaderView.VIEW_LEFT, R.mipmap.ic_sns_menu)
		.setDrawable(HeaderView.VIEW_RIGHT, R.mipmap.ic_sns_camera)
		.showStatusBarHolder();
		
		layoutFilter = (LinearLayout) findViewById(R.id.layoutFilter);
		
		stickyHeaderListView = (StickyListHeadersListView) findViewById(R.id.stickyHeaderListView);
		stickyHeaderListView.setDrawingListUnderStickyHeader(true);
		stickyHeaderListView.setAreHeadersSticky(true);
		adapter = new SnsPostsAdapter(context);
		stickyHeaderListView.setAdapter(adapter);
		// Transparent divider with a 10dp height leaves an empty gap between posts.
		stickyHeaderListView.getWrappedList().setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		stickyHeaderListView.getWrappedList().setDividerHeight(AppEnvironment.dpToPx(context, 10));
		ShopInfo shopInfo = BaseApplication.getInstance().getShopInfo(false);
		// Without a logged-in shop, the adapter keeps its default currentUid.
		if(shopInfo != null) {
			adapter.currentUid = shopInfo.status;
		}
		
		ivBackToTop = (ImageView) findViewById(R.id.ivBackToTop);
	}
	
	private void initListener () {
		
		setOnClickListener(R.id.tvFilterAll, R.id.tvFilterFollowing);
		
		setOnClickListener(R.id.rightView);
		
		ivBackToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickyHeaderListView.setSelection(0);
			}
		});
		
		StickyHeaderListViewScrollListener listener = new StickyHeaderListViewScrollListener();
		listener.setStickyListHeadersListView(stickyHeaderListView);
		
		listener.setOnLoadMoreListener(new StickyHeaderListViewScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestPostList();
			}
		});
		
		//滚动离开顶部时显示返回顶部按钮，回到顶部时移出
		listener.setOnScrollListener(new StickyHeaderListViewScrollListener.OnScrollListener() {
			@Override
			public void onScroll (AbsListView view , int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem > 0) {
					stickTopSlideIn();
				} else {
					stickTopSlideOut();
				}
			}
		});
		
		stickyHeaderListView.setOnScrollListener(listener);
		
	}
	

	@Override
	public void onClick (View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.leftView:
			onLeftViewClick();
			break;
		case R.id.rightView:
			onRightViewClick();
			break;
		case R.id.tvFilterAll:
			onFilterAllClick();
			break;
		case R.id.tvFilterFollowing:
			onFilterFollowingClick();
			break;
		}
		
	}
	
	/**
	 * 筛选我的关注
	 */
	private void onFilterFollowingClick () {
		pageIndex = 1;
		only_flow = 1;
		sortSlideOut();
		stickyHeaderListView.setSelection(0);
		requestPostList();
	}
	
	
	/**
	 * 筛选全部
	 */
	private void onFilterAllClick () {
		pageIndex = 1;
		only_flow = 0;
		sortSlideOut();
		stickyHeaderListView.setSelection(0);
		requestPostList();
	}
	
	
	/**
	 * 写SNS
	 */
	private void onRightViewClick () {
		
		if( BaseApplication.getInstance().getShopInfo(false) == null ){//判断是否有登录
			toast(getString(R.string.login_please));
			startActivity(LoginGuideActivity.class);
		}else{
			startActivity(SNSPostActivity.class);
		}
		
	}
	
	
	/**
	 * Sticky registration delivers the latest sticky event of each type again on every start;
	 * onStop unregisters to keep the pair balanced.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		EventBus.getDefault().registerSticky(this);
	}
	
	
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	//处理分享按钮点击、微信分享回调和店铺信息变更事件
	public void onEvent (EventMessage event) {
		
		int what = event.what;
		// args hold the clicked view id, then four strings for the share dialog, then the post id
		// at index 5.
		if(19121 == what){
			int viewId = (Integer) event.args[0];
			switch(viewId){
			case R.id.tvShare:
				ShareDialog shareDialog = new ShareDialog().shareSNSPosts(
						event.args[1].toString(), event.args[2].toString(),event.args[3].toString(), event.args[4].toString());
				shareDialog.setWxTransaction("TNEMGARF");
				shareDialog.show(getFragmentManager(), getClass().getName());
				
				_postsId = event.args[5].toString();
				break;
			}
			
		}else if(17004 == what){
			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) event.args[0];
			if(resp.errCode == 0){
				toast(getString(R.string.share_result_succ));
				onShareSucc();//执行分享后续操作
			}else if(!StringUtils.isEmpty(resp.errStr)){
				toast(resp.errStr);
			}
			
			// Without removal, the same sticky reply would be delivered again at the next onStart
			// and repeat the toast and follow-up post.
			EventBus.getDefault().removeStickyEvent(event);
			
		}else if(11755 == what){
			// Refreshes the owner id the adapter compares posts against after the shop info
			// changes.
			adapter.currentUid = BaseApplication.getInstance().getShopInfo(false).status;
		}
		
	}
	
	/**
	 * 分享成功以后的后台操作
	 */
	private void onShareSucc(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("bbs_id", _postsId);
		map.put("type", "3");
		ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), map, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, this);
	}
	
	private void onLeftViewClick() {
		if (isSortSlideIn) {
			sortSlideOut();
		} else {
			sortSlideIn();
		}
	}
	
	/**
	 * Builds the query from pageIndex, a fixed limit of 5 and only_flow; for example pageIndex 2
	 * with only_flow 0 asks for page=2, limit=5, only_flow=0.
	 */
	final void requestPostList() {

		// Only one list request at a time: load-more, refresh and filter taps that arrive while
		// one is pending are dropped; a dropped refresh or filter is sent when the pending
		// request's reply arrives. The flag is cleared in both onResponse and onErrorResponse.
		if (!isRequesting) {
			
			//判断是否有登录
			if(only_flow == 1 && BaseApplication.getInstance().getShopInfo(false) == null){
				toast(getString(R.string.login_please));
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshFinished();
				}
				// Returns without setting isRequesting, so a later tap can still start a load once
				// logged in.
				return;
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(pageIndex));
			map.put("limit", "5");
			map.put("only_flow", String.valueOf(only_flow));
			ApiClient.getWithQueryCallback(ApiEndpoint.SNS_POST_LIST.getUrl(), map,
					ApiEndpoint.SNS_POST_LIST.requestCode, this, getLoadingListener());
			isRequesting = true;
			requestedPage = pageIndex;
			requestedFlow = only_flow;
		}
	}

	@Override
	public void onResponse (String response, int requestCode) {

		if (ApiEndpoint.SNS_POST_LIST.requestCode == requestCode) {
			// A refresh or filter came while this page was loading: its rows are stale, ask for the new ones
			if (requestedPage != pageIndex || requestedFlow != only_flow) {
				isRequesting = false;
				requestPostList();
				return;
			}
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				// Page 1 means a fresh list after refresh or filter change, so old rows are
				// cleared before the new ones are appended.
				if (pageIndex == 1) {
					adapter.items.clear();
					adapter.notifyDataSetChanged();
				}

				JSONObject data = json.getJSONObject("data");
				JSONArray rows = data.getJSONArray("list");
				int size = rows.size();
				// An empty page leaves pageIndex unchanged, so the next load-more asks for the
				// same page again.
				if (size > 0) {
					pageIndex++;
					Map<String, String> obj = null;
					for (int i = 0; i < size; i++) {
						obj = (Map<String,String>) JSON.parse(rows.getString(i));
						adapter.items.add(obj);
					}

					adapter.notifyDataSetChanged();
				}
			} else {
				@SuppressWarnings("unused")
				String _message = json.getString("msg");
			}
			
			swipeRefreshFinished();
			isRequesting = false;
			
		} else if(ApiEndpoint.SNS_POSTS_OPERATION.requestCode == requestCode) {
		}
	}

	@Override
	public void onErrorResponse (VolleyError e, int requestCode) {
		// Also resets the flag so a later load can be sent.
		swipeRefreshFinished();
		
		isRequesting = false;
	}

	private void sortSlideIn() {
		
		// Animates the panel's top edge to y 0; it is made visible when the animation starts.
		ObjectAnimator anim = ObjectAnimator.ofFloat(layoutFilter, "y", 0);
		anim.setDuration(500);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				layoutFilter.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				isSortSlideIn = true;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		
		anim.start();
		
	}

	private void sortSlideOut() {
		// Moves the panel up by its own height so its bottom edge sits at y 0, just out of view.
		int height = layoutFilter.getHeight();
		if (height == 0) {
			height = AppEnvironment.dpToPx(context, 150);
		}
		
		ObjectAnimator anim = ObjectAnimator.ofFloat(layoutFilter, "y", -height);
		anim.setDuration(500);
		anim.start();
		
		isSortSlideIn = false;
	}
	
	
	final void stickTopSlideIn () {
		// Slides the button to the current y of the spaceHolder view, read at the moment of each
		// call.
		float newY = findViewById(R.id.spaceHolder).getY();
		ObjectAnimator.ofFloat(ivBackToTop, "y", newY).setDuration(500).start();
		ivBackToTop.setVisibility(View.VISIBLE);
	}
	
	final void stickTopSlideOut () {
		// Target y is the screen height (index 1 of the size array), which places the button below
		// the visible area.
		int[] screenSize = AppEnvironment.getScreenSize(context);
		ObjectAnimator anim = 
				ObjectAnimator.ofFloat(ivBackToTop, "y", screenSize[1]).setDuration(500);
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				ivBackToTop.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		anim.start();
		
	}

	private void swipeRefreshFinished() {
		// Also dismisses the progress dialog opened by onRefresh; it runs after every list reply
		// or error, refreshing or not.
		DialogUtils.dismissProgress();
		swipeRefreshLayout.setRefreshing(false);
		
	}

	protected void initSwipeRefreshLayoutConfig() {
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only resets the page; only_flow is kept, so a refresh reloads the current filter
				// from page 1.
				DialogUtils.showProgress(context, "正在刷新...");
				pageIndex = 1;
				requestPostList();
			}
		});

		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright);
		// The pull needs 200 pixels of travel before onRefresh fires.
		swipeRefreshLayout.setDistanceToTriggerSync(200);

	}
	
}
