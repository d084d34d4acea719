/*
 * Fills each follow-list row from a member JSONObject: the nickname, a count line built from
 * "flow" and "fans", the avatar, and a follow-status button whose look is set through the owning
 * SNSFollowingActivity. The avatar, nickname and status views carry the member's uid as their tag
 * and share the activity as click listener, which tells them apart by view id.
 */
package com.selberix.seller.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.util.ImageLoaderConfig;

import de.hdodenhof.circleimageview.CircleImageView;

class SNSFollowersListAdapter extends BaseListAdapter2 {
	SNSFollowingActivity owner;
	SNSFollowingActivity activity;
	public SNSFollowersListAdapter(SNSFollowingActivity owner, SNSFollowingActivity activity) {
		super(activity);
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	protected void setLayoutResId() {
		layoutResId = R.layout.activity_sns_following_item;
	}

	@Override
	protected void getView(int position, View convertView) {
		CircleImageView ivAvatar = ViewUtils.findCachedView(convertView, R.id.ivAvatar);
		TextView tvNickName = ViewUtils.findCachedView(convertView, R.id.tvNickName);
		TextView tvFollowerCount = ViewUtils.findCachedView(convertView, R.id.tvFollowerCount);
		TextView tvFollowStatus = ViewUtils.findCachedView(convertView, R.id.tvFollowStatus);
		
		JSONObject member = (JSONObject) getItem(position);
		
		tvNickName.setText(member.getString("nickname"));
		tvFollowerCount.setText(context.getString(
				R.string.sns_following_followers_format, 
				member.getIntValue("flow"),
				member.getIntValue("fans")));
		ImageLoaderConfig.getImageLoader().displayImage(
				member.getString("avatar"),
				ivAvatar);
		
		// In the following list every row shows as followed; in the followers list, is_flow equal
		// to 1 shows followed and any other value shows unfollowed.
		if(!owner.isFollowersOption) {
			owner.setStatusFollowed(tvFollowStatus);
		} else {
			if(member.getIntValue("is_flow") == 1) {
				owner.setStatusFollowed(tvFollowStatus);
			} else {
				owner.setStatusUnfollow(tvFollowStatus);
			}
		}
		
		// Tags and listeners are set again on every bind because row views are reused for other
		// positions.
		String _uid = member.getString("uid");
		tvFollowStatus.setOnClickListener(activity);
		tvFollowStatus.setTag(_uid);
		ivAvatar.setOnClickListener(activity);
		ivAvatar.setTag(_uid);
		tvNickName.setOnClickListener(activity);
		tvNickName.setTag(_uid);
	}
}
