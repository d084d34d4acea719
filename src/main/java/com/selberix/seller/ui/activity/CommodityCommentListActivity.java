/*
 * Shows the buyer comments for one commodity in a pull-to-refresh list, with a commodity header
 * and a buy button. The commodity arrives as a JSON string extra, and its id keys the paged
 * comment requests. Requesting and binding share the page field: a request sends the current page,
 * and a non-empty response appends its rows and advances page. Pulling up therefore fetches the
 * next page, while pulling down resets page to 1 so the next bind clears the list. The adapter
 * calls reloadCommentList after a like so that the counts refresh from the first page.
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
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.CommodityDetailBuyDialog;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommodityCommentListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,ResponseCallback{
    /**
     * Commodity JSON parsed from the intent; onCreate reads the id from it and bindCommodityInfo
     * reads the header fields.
     */
    JSONObject jsonObject;
    /**
     * Next page to request, starting at 1; only bindCommentInfo advances it, and only when a page
     * returns rows.
     */
    protected int page = 1;
    PullToRefreshListView listView;
    TextView tvCommodityName;
    TextView tvCommodityNameSub;
    ImageView ivCommodityPic;
    CommodityCommentListAdapter adapter;
    String itemId;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvBuy:
                onBuyClick();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_comment_list);
        getHeaderView().addBackIcon();
        getHeaderView().setCenterText("买家评论");
        initView();
        initListener();
        // initView must find the views before bindCommodityInfo writes to them, and itemId must be
        // set before requestCommentList puts it in the params.
        jsonObject = JSON.parseObject(getIntent().getStringExtra("json"));
        itemId = jsonObject.getString("id");
        requestCommentList();
        bindCommodityInfo();
    }
    private void forwardBuyDialog(){
        // Buying needs a login token; without one, the login prompt is shown instead of the
        // dialog.
        if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
            NotLoginDialog.show(context);
        } else {
            CommodityDetailBuyDialog dialog = new CommodityDetailBuyDialog();
            Bundle bundle = new Bundle();
            bundle.putString("source", getIntent().getStringExtra("source"));
            bundle.putString("json", getIntent().getStringExtra("json"));
            // The dialog receives the same source and json extras this activity got, with isBuy
            // set to true.
            bundle.putBoolean("isBuy", true);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(),
                    CommodityDetailBuyDialog.class.getName());
        }
    }
    private void initListener(){
        setOnClickListener(new int[]{R.id.tvBuy});
    }
    private void initView(){
        listView = (PullToRefreshListView) findView(R.id.listView);
        // BOTH lets the list be pulled down to reload and pulled up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new CommodityCommentListAdapter(this);
        listView.setAdapter(adapter);

        tvCommodityName = (TextView) findView(R.id.tvCommodityName);
        tvCommodityNameSub = (TextView) findView(R.id.tvCommodityNameSub);
        ivCommodityPic = (ImageView) findView(R.id.ivCommodityPic);
    }
    private void onBuyClick() {
        forwardBuyDialog();
    }
    private void bindCommentInfo(JSONObject data) {
        // Page 1 means a fresh load or a reload, so the earlier rows are dropped before the new
        // ones are added.
        if (page == 1) adapter.getList().clear();
        JSONObject result = data.getJSONObject("data");
        JSONArray comments = result.getJSONArray("list");
        int count = comments.size();
        if (count > 0) {
            // Example: page 1 returns 10 comments and page becomes 2, so the next pull-up asks for
            // page 2; if that returns none, page stays 2 and a no-more-data toast is shown.
            page++;
            for (int i = 0; i < count; i++) {
                adapter.getList().add(comments.getJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page replaces the list with the no-data layout.
            if (page == 1) {
                findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                toast(getString(R.string.no_more_data));
            }
        }
    }
    private void bindCommodityInfo(){
        int includeNum = jsonObject.getIntValue("include_num");
        // A pack of more than one unit puts the count in #333333 before the name, so include_num 3
        // gives 3件装 | followed by the name; getIntValue yields 0 for a missing key, so such items
        // show the plain name.
        if(includeNum > 1) {
            Spanned name = Html.fromHtml("<font color=\"#333333\">" + includeNum + "件装 | </font>" + jsonObject.getString("item_name"));
            tvCommodityName.setText(name);
        }else{
            tvCommodityName.setText(jsonObject.getString("item_name"));
        }
        tvCommodityNameSub.setText(jsonObject.getString("item_sub_name"));
        ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCommodityPic);
    }
    private void listViewOnComplete() {
        // Ends the pull-to-refresh indicator; it is called on both success and network error so
        // the indicator does not keep spinning.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }
    private void requestCommentList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Ten comments per page.
        params.put("limit", "10");
        params.put("item_id", itemId);
        ApiClient.postWithCallback(ApiEndpoint.Commodity_COMMENT_LIST.getUrl(), params, ApiEndpoint.Commodity_COMMENT_LIST.requestCode,
                this, getLoadingListener());
    }
    @Override
    public void onResponse(String response, int requestCode) {
        if(ApiEndpoint.Commodity_COMMENT_LIST.requestCode == requestCode){
            listViewOnComplete();
            JSONObject res = JSON.parseObject(response);
            int error = res.getIntValue("error");
            if(error == 0){
                bindCommentInfo(res);
            }else{
                toast(res.getString("msg"));
            }
        }
    }
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if(ApiEndpoint.Commodity_COMMENT_LIST.requestCode == requestCode){
            listViewOnComplete();
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reloadCommentList();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestCommentList();
    }
    /**
     * Public so the adapter can refresh the list after a like; resetting page makes the next bind
     * clear the old rows.
     */
    public void reloadCommentList() {
        page = 1;
        requestCommentList();
    }
}
