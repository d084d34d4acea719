/*
 * Lets the user pick tags from a server-supplied list shown as a random sample in a FlowLayout,
 * then posts the chosen tag ids. requestUserTag fetches up to 200 tags, and onResponse stores them
 * and calls bindTag. bindTag picks random row and column counts that fit the layoutTag area,
 * inflates that many tag views and fills them from distinct random tag indexes. Tapping a tag
 * toggles it in selectedTagList, and the next-list button clears views and selections before
 * binding again. btnNext posts the ids and on success opens CommodityTagActivity, while the
 * header's right view goes to TabHostActivity.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 用户标签
 * 
 */
public class UserTagActivity extends BaseFragmentActivity implements
		ResponseCallback {

	private FlowLayout flowLayout;
	private LinearLayout layoutTag;

	// 标签的默认高度，单位dp
	private int tagItemHeight = 39;

	// 标签的默认宽度，单位dp
	private int tagItemWidth = 105;

	// 标签的默认高度，单位px
	private int tagItemHeightPx;;

	// 标签的默认宽度，单位px
	private int tagItemWidthPx;

	public static class UserTag {

		public String id;
		public String tag_name;
	}

	/**
	 * Insertion-ordered, so ids are posted in the order they were chosen, and an id can only be
	 * stored once.
	 */
	LinkedHashSet<String> selectedTagList = new LinkedHashSet<String>();

	private List<UserTag> userTagList;
	/**
	 * Every inflated tag view in creation order; bindTag pairs view i with the i-th random tag
	 * index.
	 */
	private List<View> listTagView = new ArrayList<View>();

	/**
	 * 绑定标签
	 */
	private void bindTag() {

		List<UserTag> userTagList = this.userTagList;

		// Uses the measured pixel size of layoutTag, which is why the dp tag sizes are converted
		// to pixels just below.
		int height = layoutTag.getHeight();
		int width = layoutTag.getWidth();

		// 将dp换算成px
		tagItemHeightPx = AppEnvironment.dpToPx(context, tagItemHeight);
		tagItemWidthPx = AppEnvironment.dpToPx(context, tagItemWidth);

		// For example, a 390 px high area with 39 dp tags at density 2 (78 px) gives rowMax 5, and
		// 1080 px width over 105 dp (210 px) gives columnMax 5.
		int rowMax = height / tagItemHeightPx;
		int columnMax = width / tagItemWidthPx;

		// 随机占用的行数
		Random random = new Random();
		// Picks a row count from 1 to rowMax.
		int row = random.nextInt(rowMax) + 1;

		int totleTagNum = 0;
		// 最多占用的显示个数
		for (int r = 0; r < row; r++) {

			// Each row takes 1 to columnMax tags. A row that would need more tags than exist is
			// dropped and ends the loop, so totleTagNum always equals the number of views
			// inflated. With 7 tags and rows of 3, 3 and 4, the totals are 3 and 6, then 10
			// exceeds 7, so the total drops back to 6 and binding stops.
			int column = random.nextInt(columnMax) + 1;
			totleTagNum += column;

			if (totleTagNum > userTagList.size()) {
				totleTagNum -= column;
				break;
			}

			for (int c = 0; c < column; c++) {

				View tagView = inflateTagView(c);
				flowLayout.addView(tagView);
			}
		}

		// Draws totleTagNum distinct indexes in 0..size-1, one per inflated view, so no tag
		// appears twice.
		int[] nums = randomArray(0, userTagList.size() - 1, totleTagNum);
		for (int i = 0; i < listTagView.size(); i++) {
			TextView tv_tag = (TextView) listTagView.get(i).findViewById(
					R.id.tag);
			if (i <= nums.length && userTagList.size() >= nums[i]) {
				final UserTag tag = userTagList.get(nums[i]);
				tv_tag.setText(tag.tag_name);
				tv_tag.setTag(tag.id);
				tv_tag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggles the view's selected state and mirrors the new state into
						// selectedTagList.
						boolean isSelected = v.isSelected();
						v.setSelected(!isSelected);
						recordTag((TextView) v, !isSelected);
					}
				});
			}
		}

	}

	/**
	 * Must run before bindTag so old views and ids selected on the previous sample are not carried
	 * over.
	 */
	private void clearDataBeforeBindTag() {

		flowLayout.removeAllViews();
		listTagView.clear();
		selectedTagList.clear();
	}

	/**
	 * index is the view's column in its row. Only the first view of a row gets fixed-size params
	 * with setNewLine(true), which forces the FlowLayout to start a new line there.
	 */
	private View inflateTagView(int index) {
		View tagView = getLayoutInflater().inflate(R.layout.item_tag, null);
		if (index == 0) {
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(tagItemWidthPx,
					tagItemHeightPx);
			params.setNewLine(true);
			tagView.setLayoutParams(params);
		}

		listTagView.add(tagView);

		return tagView;
	}

	private void initView() {
		flowLayout = (FlowLayout) findView(R.id.flowLayout);
		layoutTag = (LinearLayout) findView(R.id.layoutTag);
	}

	private void onTagNextClick() {
		clearDataBeforeBindTag();
		bindTag();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnNext:

			requestSetUserTag();
			break;
		case R.id.tvNextList:
			onTagNextClick();
			break;
		case R.id.rightView:

			Intent intent = new Intent(context, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_tag);

		getHeaderView().setCenterText(R.string.activity_user_tag).addBackIcon()
				.setText(HeaderView.VIEW_RIGHT, getString(R.string.skip));

		initView();

		setOnClickListener(new int[] { R.id.btnNext, R.id.tvNextList });

		requestUserTag();
	}

	/**
	 * The tag id was stored on the TextView with setTag in bindTag.
	 */
	final void recordTag(TextView tv, boolean isSelected) {
		String tagId = (String) tv.getTag();
		if (isSelected) {
			selectedTagList.add(tagId);
		} else {
			selectedTagList.remove(tagId);
		}
	}

	/**
	 * 设置用户标签
	 */
	private void requestSetUserTag() {

		Map<String, String> requestParams = new HashMap<String, String>();
		// Produces indexed keys in selection order; for example ids "5" then "9" become
		// tag_ids[0]=5 and tag_ids[1]=9.
		Object[] tags = selectedTagList.toArray();
		for (int i = 0; i < tags.length; i++) {
			requestParams.put("tag_ids[" + i + "]", String.valueOf(tags[i]));
		}

		ApiClient.post(ApiEndpoint.User_Tag_Post.getUrl(), requestParams,
				ApiEndpoint.User_Tag_Post.requestCode, this);
	}

	/**
	 * 获取用户标签
	 */
	private void requestUserTag() {

		Map<String, String> requestParams = new HashMap<String, String>();
		// A single page of up to 200 tags is the pool that bindTag samples from.
		requestParams.put("page", "1");
		requestParams.put("limit", "200");

		ApiClient.getWithQuery(ApiEndpoint.User_Tag.getUrl(), requestParams,
				ApiEndpoint.User_Tag.requestCode, this);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestIdentifier) {

	}

	@Override
	public void onResponse(String response, int requestIdentifier) {

		// One callback serves both requests, so the request code selects the branch.
		if (ApiEndpoint.User_Tag.requestCode == requestIdentifier) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				json = json.getJSONObject("data");
				this.userTagList = JSON.parseArray(json.getString("list"),
						UserTag.class);
				bindTag();

			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.User_Tag_Post.requestCode == requestIdentifier) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				// A successful save moves on to CommodityTagActivity.
				startActivity(CommodityTagActivity.class);
			} else {
				toast(json.getString("msg"));
			}
		}

	}

	/**
	 * Returns n distinct values from min..max by a partial shuffle, or null when the range is
	 * empty or n is larger than it.
	 */
	public int[] randomArray(int min, int max, int n) {
		int len = max - min + 1;

		if (max < min || n > len) {
			return null;
		}

		// 初始化给定范围的待选数组
		int[] source = new int[len];
		for (int i = min; i < min + len; i++) {
			source[i - min] = i;
		}

		int[] result = new int[n];
		Random rd = new Random();
		int index = 0;
		for (int i = 0; i < result.length; i++) {
			// 待选列表中随机取一个
			index = Math.abs(rd.nextInt() % len--);
			result[i] = source[index];
			// 将已取内容替换为待选列表中的最后一个内容，下次随机时将len-1以控制随机范围，这样就不会重复了
			source[index] = source[len];
		}
		return result;
	}
}
