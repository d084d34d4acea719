/*
 * Shows one commodity's header (name, subtitle, picture), a paged pull-to-refresh list of buyers
 * who liked it, and a like toggle for the current user. onCreate reads the commodity JSON and the
 * starting like state from the intent, builds the views, then sends the first list request. Both
 * the list and the like requests return through onResponse, which tells them apart by request
 * code. The page field is shared: pull-down resets it to 1, a non-empty list reply advances it,
 * and an accepted like resets it and reloads. The adapter's rows are cleared only when a page-1
 * reply arrives, so old rows stay visible until then.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class CommodityLikedListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {
    String itemId;
    CommodityLikedListAdapter adapter;
    PullToRefreshListView listView;
    /**
     * Next page to request, starting at 1. It moves forward only after a reply with at least one
     * row, so an empty or failed page is asked for again on the next pull-up.
     */
    protected int page = 1;
    /**
     * Commodity passed in through the "json" extra; its "id" becomes itemId, and its name,
     * subtitle and picture fill the header.
     */
    JSONObject jsonObject;
    TextView tvCommodityName;
    TextView tvCommodityNameSub;
    ImageView ivCommodityPic;
    TextView tvLike;
    /**
     * Current user's like state, seeded from the "isLiked" extra and flipped locally only after
     * the server accepts a toggle.
     */
    boolean isLiked = false;

    private void bindCommodityInfo(){
        // getIntValue yields 0 when the key is absent, so a missing count falls into the
        // plain-name branch.
        int includeNum = jsonObject.getIntValue("include_num");
        if(includeNum > 1){
            // A multi-pack gets its count as a grey prefix, e.g. include_num 3 renders as "3件装 | "
            // followed by the item name.
            Spanned text = Html.fromHtml("<font color=\"#333333\">"+includeNum+"件装 | </font>"+jsonObject.getString("item_name"));
            tvCommodityName.setText(text);
        }else{
            tvCommodityName.setText(jsonObject.getString("item_name"));
        }

        tvCommodityNameSub.setText(jsonObject.getString("item_sub_name"));
        ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCommodityPic);
    }

    private void initListener(){
        tvLike.setOnClickListener(this);
    }

    private void initView() {
        listView = (PullToRefreshListView) findView(R.id.listView);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page), and each is routed
        // to the OnRefreshListener2 callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The adapter must exist before requestLikedList runs, because the reply writes straight
        // into adapter.getList().
        listView.setAdapter(adapter = new CommodityLikedListAdapter(this, this));
        tvCommodityName = (TextView) findView(R.id.tvCommodityName);
        tvCommodityNameSub = (TextView) findView(R.id.tvCommodityNameSub);
        ivCommodityPic = (ImageView) findView(R.id.ivCommodityPic);
        tvLike = (TextView) findView(R.id.tvLike);
    }

    /**
     * Ends the pull-to-refresh animation; called for both successful and failed list replies.
     */
    private void listViewOnComplete() {
        if (listView != null)
            listView.onRefreshComplete();
    }

    private void onLikeClick(){
        requestLike();
    }

    private void requestLike(){
        Map<String, String> params = new HashMap<String, String>();
        // Only the commodity id is sent, with no like direction; the local state is flipped only
        // from the reply handled in onResponse.
        params.put("item_id", itemId);

        ApiClient.post(ApiEndpoint.Commodity_LIKE.getUrl(), params, ApiEndpoint.Commodity_LIKE.requestCode, this);
    }

    private void requestLikedList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Page size is fixed at 20 rows per request.
        params.put("limit", "20");
        params.put("item_id", itemId);

        // getLoadingListener is passed only for list requests; the like request goes through post
        // without it.
        ApiClient
                .postWithCallback(ApiEndpoint.Commodity_LIKED_LIST.getUrl(), params, ApiEndpoint.Commodity_LIKED_LIST.requestCode, this, getLoadingListener());
    }

    private void setLikeText(boolean isLiked){
        if(isLiked) {
            tvLike.setText(getString(R.string.activity_commodity_liked_status_liked));
            tvLike.setBackgroundColor(getResources().getColor(R.color.c_layoutinput_text_color));
        }else{
            tvLike.setText(getString(R.string.activity_commodity_liked_status_dislike));
            tvLike.setBackgroundColor(getResources().getColor(R.color.c_ff3b3b));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only tvLike is handled here; other ids reach only the base class's onClick.
        switch (v.getId()) {
            case R.id.tvLike:
                onLikeClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_liked_list);
        getHeaderView().addBackIcon();
        getHeaderView().setCenterText("觉得商品很赞的买家");

        // The "json" extra must carry a commodity object with an "id", since itemId is taken from
        // it before any request is built.
        jsonObject = JSON.parseObject(getIntent().getStringExtra("json"));
        itemId = jsonObject.getString("id");
        isLiked =  getIntent().getBooleanExtra("isLiked", false);

        // initView must run first, because the listener, the list request and bindCommodityInfo
        // all use the views and adapter it creates.
        initView();
        initListener();
        requestLikedList();
        bindCommodityInfo();
        setLikeText(isLiked);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only list failures are handled; a failed like request changes nothing on screen.
        if (ApiEndpoint.Commodity_LIKED_LIST.requestCode == requestCode) {
            listViewOnComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The reset makes the reply clear the adapter before adding rows, giving a fresh first
        // page.
        page = 1;
        requestLikedList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the current page, which the last non-empty reply already advanced; e.g. after two
        // non-empty pages, page is 3.
        requestLikedList();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Commodity_LIKED_LIST.requestCode == requestCode) {
            listViewOnComplete();
            // This local shadows the commodity field, which stays untouched here.
            JSONObject jsonObject = JSON.parseObject(response);
            int error = jsonObject.getIntValue("error");
            if (error == 0) {
                // Clearing waits for the page-1 reply, so the list does not go blank while the
                // request is in flight.
                if (page == 1) {
                    adapter.getList().clear();
                }
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("list");
                int size = jsonArray.size();
                // An empty first page swaps the list for the no-data layout. An empty later page
                // only reports that there is no more data and leaves page unchanged.
                if (size == 0) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    // A non-empty first page restores the list if an earlier empty reply had
                    // hidden it.
                    if (page == 1) {
                        View layoutNodata = findViewById(R.id.layoutNoData);
                        if (layoutNodata.getVisibility() == View.VISIBLE) {
                            layoutNodata.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Advances for the next pull-up, e.g. a first page of 20 rows moves page from
                    // 1 to 2.
                    page++;
                    for (int i = 0; i < size; i++) {
                        adapter.getList().add(jsonArray.getJSONObject(i));
                    }

                    adapter.notifyDataSetChanged();
                }
            }else{
                // On a non-zero error the server's msg is shown, and neither the list nor page
                // changes.
                toast(jsonObject.getString("msg"));
            }
        }else if (ApiEndpoint.Commodity_LIKE.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            // The server message is shown whether or not the toggle was accepted.
            toast(jsonObject.getString("msg"));
            // The like state flips on each accepted toggle, and the list reloads from page 1 to
            // show the new set of buyers. A refused toggle leaves both as they were.
            if (jsonObject.getIntValue("error") == 0) {
                isLiked = !isLiked;
                setLikeText(isLiked);
                page=1;
                requestLikedList();
            }
        }
    }
}
