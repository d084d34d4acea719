/*
 * Shows one row per message category loaded from the server, and tapping a row opens that
 * category's message list. onCreate wires the list to its adapter and then requests the
 * categories. onResponse builds UserMessageType objects from the JSON by hand, adding a nested
 * UserMessageTypeLast only when the server flags a latest message, and replaces the adapter's list
 * with them. Callbacks are matched by the endpoint's request code because this activity is the
 * ResponseCallback for its request.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户消息列表
 * 
 */
public class UserMessageActivity extends BaseFragmentActivity implements
		ResponseCallback {

	private ListView listView;
	private UserMessageAdapter adapter;

	/**
	 * Latest message of a category. onResponse fills only msg, send_time and status, and the
	 * adapter compares status with STATUS_UNREAD to pick the text colour.
	 */
	public static class UserMessageTypeLast {
		public static final int STATUS_READED = 1;
		public static final int STATUS_UNREAD = 2;

		public String tuid;
		public String type;
		public String id;
		public int status;
		public int action;
		public String msg;
		public String send_time;
	}

	/**
	 * One category row; last stays null unless the server reports have_last as 1.
	 */
	public static class UserMessageType {

		public UserMessageTypeLast last;

		public String type_id;
		public String type_name;
	}

	/**
	 * Row adapter that keeps the activity so it can read colours from its resources.
	 */
	class UserMessageAdapter extends BaseListAdapter2 {

		final UserMessageActivity activity;

		public UserMessageAdapter(UserMessageActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_user_message_item;
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView titleTextView = findView(convertView, R.id.tvTitle);
			final UserMessageType item = (UserMessageType) getItem(position);

			titleTextView.setText(item.type_name);

			ImageView ivMessageIcon = findView(convertView, R.id.ivMessageIcon);
			// Chooses the icon by type_id; any other id sets no icon in this call.
			if ("1".equals(item.type_id)) {// 1-系统
				ivMessageIcon
						.setBackgroundResource(R.mipmap.ic_message_system);
			} else if ("2".equals(item.type_id)) {// 2-订单
				ivMessageIcon.setBackgroundResource(R.mipmap.ic_message_order);
			} else if ("3".equals(item.type_id)) {// 3-商品
				ivMessageIcon
						.setBackgroundResource(R.mipmap.ic_message_commodity);
			}

			// Content and date are filled and made visible only for categories that have a latest
			// message.
			if (item.last != null) {

				TextView tvContent = findView(convertView, R.id.tvContent);
				TextView tvDate = findView(convertView, R.id.tvDate);

				tvContent.setText(item.last.msg);
				tvDate.setText(DateUtils.normalizeDate(item.last.send_time));

				// An unread latest message (status 2) is shown in orange. Any other status uses
				// the normal text colour, including 1 or a missing status, which getIntValue reads
				// as 0.
				if (item.last.status == UserMessageTypeLast.STATUS_UNREAD) {
					tvContent.setTextColor(activity.getResources().getColor(
							R.color.c_text_color_orange));
				} else {
					tvContent.setTextColor(activity.getResources().getColor(
							R.color.c_layoutinput_text_color));
				}
				tvContent.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.VISIBLE);

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_message);

		getHeaderView().setCenterText(getString(R.string.activity_user_message))
				.addBackIcon();

		listView = findView(R.id.listView);
		adapter = new UserMessageAdapter(this, context);
		listView.setAdapter(adapter);

		// The row's type_id travels as the "type_id" extra, which UserMessageDetailActivity sends
		// as its "type" query parameter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				UserMessageType userMessage = (UserMessageType) parent
						.getAdapter().getItem(position);

				Intent intent = new Intent(context,
						UserMessageDetailActivity.class);
				intent.putExtra("type_id", userMessage.type_id);
				startActivity(intent);

			}
		});

		requestMessageList();

	}

	private void requestMessageList() {

		// No query parameters are sent; the endpoint's requestCode lets onResponse recognise the
		// reply.
		ApiClient.getWithQuery(ApiEndpoint.User_Message_Type_List.getUrl(), null,
				ApiEndpoint.User_Message_Type_List.requestCode, this);
	}

	/**
	 * Failures are ignored, so the list keeps whatever it showed before.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestIdentifier) {

	}

	@Override
	public void onResponse(String response, int requestIdentifier) {

		if (ApiEndpoint.User_Message_Type_List.requestCode == requestIdentifier) {
			JSONObject json = JSONObject.parseObject(response);
			// An "error" of 0 means success; any other value shows the server's "msg" as a toast.
			if (json.getIntValue("error") == 0) {
				List<UserMessageType> list = new ArrayList<UserMessageType>();
				JSONArray groups = json.getJSONArray("data");
				for (int i = 0; i < groups.size(); i++) {
					JSONObject group = groups.getJSONObject(i);
					String type_id = group.getString("type_id");
					String type_name = group.getString("type_name");
					int have_last = group.getIntValue("have_last");
					UserMessageTypeLast last = null;
					// The "last" object is read only when have_last is 1; for 0 or a missing field
					// the row is shown without content or date.
					if (have_last == 1) {
						JSONObject lastObject = group.getJSONObject("last");
						last = new UserMessageTypeLast();
						last.msg = lastObject.getString("msg");
						last.send_time = lastObject.getString("send_time");
						last.status = lastObject.getIntValue("status");
					}
					UserMessageType messageType = new UserMessageType();
					messageType.last = last;
					messageType.type_id = type_id;
					messageType.type_name = type_name;
					list.add(messageType);
				}

				// The adapter's data is replaced by the full category list on each successful
				// response, then the view is refreshed.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else {
				toast(json.getString("msg"));
			}
		}
	}
}
