/*
 * Builds and submits a social post made of a required title, a required square cover image, an
 * opening text, further text and picture items, tags and an optional location. Picked images go
 * through the base class's choose-and-crop flow and are uploaded by FileUploadTask. The result
 * comes back in onPostExecute, where the action code chosen at pick time decides whether the
 * server path becomes the cover or a new picture item in SNSPostDynamicItemAdapter. A GPS fix is
 * sent to a location-parsing endpoint, and the address it returns fills tvLocation. onPostClick
 * gathers everything into indexed form fields and posts it, and onResponse closes the screen on
 * success.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.IdLabel;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.FileUploadTask;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.UploadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class SNSPostActivity extends BaseChoosePicActivity implements
	ResponseCallback, UploadCallback {
    
    /**
     * Request code for SNSPostTagActivity; onActivityResult reads the chosen text from its "tag"
     * extra.
     */
    int REQUEST_CODE_TAG = 0x6B2;
    /**
     * Action codes passed to showMenuDialog; onPostExecute compares getAction() with them to send
     * an upload to the cover or to the item list.
     */
    private final int CHOOSE_PHOTO_ACTION_COVER = 0x6D1;
    private final int CHOOSE_PHOTO_ACTION_ITEM = 0x6D2;
    ScrollView scrollView;
    RelativeLayout layoutAddCover;
    FlowLayout flowLayout;
    ListView listView;
    EditText etContentText1;
    EditText etTitle;
    TextView tvLocation;
    RelativeLayout layoutLocation;
    /**
     * Latest non-null fix from onLocationResp; its coordinates are added to the post only when it
     * is set.
     */
    Location location;
    LocationListener locationListener;
    SNSPostDynamicItemAdapter adapter;
    
    /**
     * Server path of the uploaded cover, set only by a successful cover upload; onPostClick will
     * not post while it is empty.
     */
    String coverPicURL;
    
    private void initListener() {
	layoutAddCover.setOnClickListener(this);
	setOnClickListener(new int[] { R.id.tvAddText, R.id.tvAddPic,
		R.id.layoutPost });
    }
    
    /**
     * Adds the add-tag button while the layout is empty; later tags are also inserted at index 0,
     * which keeps this button as the last child, the one onPostClick skips.
     */
    private void initTag() {
	TextView view = (TextView) getLayoutInflater().inflate(
		R.layout.item_tag3, flowLayout, false);
	view.setText("+ 添加标签");
	view.setTextColor(getResources().getColor(R.color.c_layoutinput_text_color));
	view.setBackgroundResource(R.drawable.bg_radius_15_f8f8f8_shape);
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startActivityForResult(new Intent(context,
			SNSPostTagActivity.class), REQUEST_CODE_TAG);
	    }
	});
	flowLayout.addView(view, 0);
    }
    
    private void initView() {
	scrollView = findView(R.id.scrollView);
	layoutAddCover = findView(R.id.layoutAddCover);
	flowLayout = findView(R.id.flowLayout);
	listView = (ListView) findView(R.id.listView);
	etTitle = findView(R.id.etTitle);
	etContentText1 = findView(R.id.etContentText1);
	tvLocation = findView(R.id.tvLocation);
	layoutLocation = findView(R.id.layoutLocation);
	
	adapter = new SNSPostDynamicItemAdapter(this, context);
	listView.setAdapter(adapter);
	
	// Makes the cover area square: each side is the first screen value minus 10dp on both sides,
	// e.g. 1080 px with 10dp at 30 px gives 1020 px.
	int[] screenArr = AppEnvironment.getScreenSize(context);
	ViewGroup.LayoutParams lp = layoutAddCover.getLayoutParams();
	int padding = AppEnvironment.dpToPx(context, 10);
	lp.height = screenArr[0] - padding * 2;
	lp.width = screenArr[0] - padding * 2;
    }
    
    private void onAddCoverClick() {
	// The action code is kept for onPostExecute; both pickers pass identical crop parameters.
	showMenuDialog(CHOOSE_PHOTO_ACTION_COVER);
	setCropParams(1, 1, 1080, 1080);
    }
    
    private void onAddPicClick() {
	showMenuDialog(CHOOSE_PHOTO_ACTION_ITEM);
	setCropParams(1, 1, 1080, 1080);
    }
    
    private void onAddTextClick() {
	// Code 0 with a null label is an empty text item; the adapter's text watcher fills the label
	// as the user types.
	adapter.addItem(new IdLabel(0, null));
	// Posted so the scroll runs after the list has been resized and laid out, which lets it reach
	// the new item at the bottom.
	new Handler().post(new Runnable() {
	    @Override
	    public void run() {
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	    }
	});
	
    }
    
    private void onPostClick() {
	String title = etTitle.getText().toString();
	// The title is checked first, then the cover; each failure focuses or scrolls to the missing
	// field and posts nothing.
	if (StringUtils.isEmpty(title)) {
	    toast("请添加标题");
	    etTitle.requestFocus();
	} else if (StringUtils.isEmpty(coverPicURL)) {
	    toast("请添加封面");
	    scrollView.scrollTo(0, 0);
	} else {
	    Map<String, String> args = new HashMap<String, String>();
	    args.put("title", title);
	    args.put("item_img", coverPicURL);
	    // The address text is sent even when no lookup has filled it; the coordinates follow only
	    // when a fix exists.
	    args.put("address", tvLocation.getText().toString());
	    if (location != null) {
		args.put("address_lat", String.valueOf(location.getLatitude()));
		args.put("address_lng",
			String.valueOf(location.getLongitude()));
	    }
	    
	    // 添加心得
	    IdLabel idLabel = new IdLabel(0, etContentText1.getText()
		    .toString());
	    // The opening text from etContentText1 is put at index 0 for now, so it is checked and
	    // numbered like any other text item.
	    adapter.getList().add(0, idLabel);
	    
	    int size = adapter.getList().size();
	    for (int i = 0; i < size; i++) {
		IdLabel idLabel2 = (IdLabel) adapter.getList().get(i);
		if (idLabel2.code == 0) {
		    // An empty text item anywhere stops the post; removing index 0 first takes back the
		    // temporary opening-text item.
		    if (StringUtils.isEmpty(idLabel2.label)) {
			adapter.getList().remove(0);
			toast("请输入心得描述");
			return;
		    } else {
			// Field indices follow list positions: with the opening text "Nice" and one picture,
			// content[0] is text "Nice" and content[1] is pic with its server path.
			args.put("content[" + i + "][type]", "text");
			args.put("content[" + i + "][content]", idLabel2.label);
		    }
		} else if (idLabel2.code == 1) {
		    args.put("content[" + i + "][type]", "pic");
		    args.put("content[" + i + "][content]", idLabel2.label);
		}
	    }
	    // Drops the temporary opening-text item so the adapter again holds only the items the user
	    // added.
	    adapter.getList().remove(0);
	    
	    // Subtracts one for the add-tag button at the end; with two tags added the children are
	    // [tag2, tag1, button], so tags[0] and tags[1] are sent, newest first.
	    int count = flowLayout.getChildCount() - 1;
	    for (int i = 0; i < count; i++) {
		TextView view = (TextView) flowLayout.getChildAt(i);
		args.put("tags[" + i + "]", view.getText().toString());
	    }
	    
	    // The reply arrives in onResponse under SNS_POST.requestCode.
	    ApiClient.post(ApiEndpoint.SNS_POST.getUrl(), args,
		    ApiEndpoint.SNS_POST.requestCode, this);
	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == REQUEST_CODE_TAG) {
	    if (resultCode == RESULT_OK) {
		// Inserted at index 0 so the add-tag button stays last.
		TextView view = (TextView) getLayoutInflater().inflate(
			R.layout.item_tag3, flowLayout, false);
		view.setText(data.getStringExtra("tag"));
		flowLayout.addView(view, 0);
	    }
	}
    }
    
    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.layoutAddCover:
	    onAddCoverClick();
	    break;
	case R.id.tvAddText:
	    onAddTextClick();
	    break;
	case R.id.tvAddPic:
	    onAddPicClick();
	    break;
	case R.id.layoutPost:
	    onPostClick();
	    break;
	default:
	    break;
	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_sns_post);
	getHeaderView().addBackIcon().setCenterText(getString(R.string.post));
	
	initView();
	initListener();
	initTag();
	
	// Location work is posted to run after onCreate returns; the last known GPS fix is used at
	// once, then every update, with no minimum time or distance, calls onLocationResp and starts a
	// new address lookup.
	new Handler().post(new Runnable() {
	    @Override
	    public void run() {
		final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		onLocationResp(location);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
			locationListener = new LocationListener() {
			    @Override
			    public void onStatusChanged(String provider,
				    int status, Bundle extras) {
			    }
			    
			    @Override
			    public void onProviderEnabled(String provider) {
				// When GPS is switched on, the provider's cached fix is tried right away;
				// onLocationResp ignores null.
				onLocationResp(locationManager
					.getLastKnownLocation(provider));
			    }
			    
			    @Override
			    public void onProviderDisabled(String provider) {
			    }
			    
			    @Override
			    public void onLocationChanged(Location location) {
				onLocationResp(location);
			    }
			});
	    }
	});
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The GPS updates and their address lookups end with the screen.
	if (locationListener != null) {
	    ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}
    }
    
    @Override
    protected void onCropResultSuccess(Intent data) {
	Map<String, String> params = new HashMap<String, String>();
	params.put("path", "sns");
	params.put("crop", "");
	// The upload tag comes from the cropped file's hash code; the result returns to onPostExecute.
	params.put("tag", cropFile.hashCode() + "");

	new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(),
		params, this).execute(cropFile);
    }
    
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
	// Handles failures of both the post and the address lookup; only the progress dialog is
	// closed, and the screen stays as it was.
	DialogUtils.dismissProgress();
    }
    
    void onLocationResp(Location l) {
	// Null fixes are ignored, so location keeps its previous value.
	if (l != null) {
	    this.location = l;
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("address_lat", String.valueOf(l.getLatitude()));
	    params.put("address_lng", String.valueOf(l.getLongitude()));
	    // The reply is handled in onResponse under SNS_POST_LOCATION_PARSER.requestCode.
	    ApiClient
		    .post(ApiEndpoint.SNS_POST_LOCATION_PARSER.getUrl(),
			    params,
			    ApiEndpoint.SNS_POST_LOCATION_PARSER.requestCode,
			    this);
	    
	    new StringBuilder("#onLocationResp:").append(l.toString());
	}
    }
    
    @Override
    public void onPostExecute(String resp) {
	// The server path is stored for posting, while the cover preview shows the local cropped file.
	// 上传失败时resp为null
	if (resp == null) {
	    return;
	}
	JSONObject json = JSON.parseObject(resp);
	// An error of 0 means success; any other value shows the server's msg and changes nothing.
	if (json.getIntValue("error") == 0) {
	    if (getAction() == CHOOSE_PHOTO_ACTION_COVER) {
		coverPicURL = json.getString("file_path");
		
		ImageView ivCover = (ImageView) findView(R.id.ivCover);
		String url = Uri.fromFile(cropFile).toString();
		ImageLoaderConfig.getImageLoader().displayImage(url, ivCover);
	    } else if (getAction() == CHOOSE_PHOTO_ACTION_ITEM) {
		// Code 1 marks a picture item whose label is the server path, later sent as a pic content
		// field.
		adapter.addItem(new IdLabel(1, json
			.getString("file_path")));
		new Handler().post(new Runnable() {
		    @Override
		    public void run() {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		    }
		});
	    }
	} else {
	    toast(json.getString("msg"));
	}
    }
    
    @Override
    public void onResponse(String resp, int requestCode) {
	if (ApiEndpoint.SNS_POST.requestCode == requestCode) {
	    JSONObject json = JSON.parseObject(resp);
	    if (json.getIntValue("error") == 0) {
		toast(json.getString("msg"));
		// On success the screen closes after showing the server's message; on failure it stays
		// open for another try.
		finish();
	    } else {
		toast(json.getString("msg"));
	    }
	    DialogUtils.dismissProgress();
	} else if (ApiEndpoint.SNS_POST_LOCATION_PARSER.requestCode == requestCode) {
	    JSONObject json = JSON.parseObject(resp);
	    if (json.getIntValue("error") == 0) {
		final JSONObject jsonObject = json.getJSONObject("data");
		if (null != tvLocation) {
		    // Posted through the view so the text and visibility changes run on its UI thread; the
		    // address row shows only after a lookup succeeds.
		    tvLocation.post(new Runnable() {
			@Override
			public void run() {
			    tvLocation.setText(jsonObject
				    .getString("address_str"));
			    layoutLocation.setVisibility(View.VISIBLE);
			}
		    });
		}
	    } else {
		toast(json.getString("msg"));
	    }
	}
    }
}
