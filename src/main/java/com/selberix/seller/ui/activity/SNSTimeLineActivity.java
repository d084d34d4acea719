/*
 * Shows one user's posts as a paged pull-to-refresh list, 20 posts per page. The page field holds
 * the next page to fetch. Pulling down resets it to 1, and pulling up fetches it as it stands.
 * onResponse clears the list for page 1, appends each non-empty page and only then moves page
 * forward. Tapping a row opens SNSPostsDetailActivity with that post's id.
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
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户的日记列表(时间线)，uid由"_uid"传入
 */
public class SNSTimeLineActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {

    SNSTimeLineAdapter adapter;
    PullToRefreshListView listView;
    String _uid;
    /**
     * The next page to request; for example, after pages 1 and 2 have loaded it holds 3.
     */
    protected int page = 1;

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH turns on pull-down refresh and pull-up load-more together.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        listView.setAdapter(adapter = new SNSTimeLineAdapter(this.context));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from parent.getAdapter(), the adapter the clicked position
                // refers to, rather than from the adapter field directly.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, SNSPostsDetailActivity.class);
                intent.putExtra("_postId", jsonObject.getString("id"));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends the current page without changing it; onResponse moves page forward only once a page
     * has actually returned posts.
     */
    private void requestTimeLine() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", _uid);
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        ApiClient.post(ApiEndpoint.SNS_TIMELINE.getUrl(), params, ApiEndpoint.SNS_TIMELINE.requestCode, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_timeline);
        getHeaderView()
                .setCenterText("TA的日记")
                .addBackIcon();

        _uid = getIntent().getStringExtra("_uid");
        initView();

        requestTimeLine();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Back to page 1, so the reply replaces the whole list instead of adding to it.
        page = 1;
        requestTimeLine();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // If the last page came back empty, page was not incremented, so this asks for the same
        // page again and shows "no more data" again.
        requestTimeLine();
    }

    @Override
    public void onResponse(String data, int requestCode) {
        if (ApiEndpoint.SNS_TIMELINE.requestCode == requestCode) {
            // The refresh indicator stops first, whether the server reports success or an error.
            listView.onRefreshComplete();
            JSONObject response = JSON.parseObject(data);

            if (response.getIntValue("error") == 0) {
                if (page == 1) {
                    // The list is cleared only on a successful page-1 reply; a server error keeps
                    // the old rows.
                    adapter.getList().clear();
                }
                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
                int len = jsonArray.size();
                // An empty first page shows the no-data layout over the now empty list; an empty
                // later page only shows a toast and keeps the rows.
                if (len == 0) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    // For example, page 1 returns 20 posts, so page becomes 2; if page 2 then
                    // returns none, page stays 2.
                    page++;
                    findViewById(R.id.layoutNoData).setVisibility(View.GONE);
                    for (int i = 0; i < len; i++) {
                        adapter.getList().add(jsonArray.getJSONObject(i));
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                toast(response.getString("msg"));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.SNS_TIMELINE.requestCode == requestCode) {
            // A network failure only stops the indicator; page and the list are unchanged.
            listView.onRefreshComplete();
        }
    }

    /**
     * Each row is a JSONObject from the reply's list; add_time, title and item_img fill the row
     * layout named in setLayoutResId.
     */
    class SNSTimeLineAdapter extends BaseListAdapter2 {

        public SNSTimeLineAdapter(Context context) {
            super(context);
        }

        @Override
        protected void getView(int position, View view) {
            JSONObject item = (JSONObject) getItem(position);
            ImageView ivPic = findView(view, R.id.ivPic);
            TextView tvTime = findView(view, R.id.tvTime);
            TextView tvContent = findView(view, R.id.tvContent);

            tvTime.setText(item.getString("add_time"));
            tvContent.setText(item.getString("title"));
            ImageLoaderConfig.getImageLoader().displayImage(item.getString("item_img"), ivPic);
        }

        @Override
        protected void setLayoutResId() {
            layoutResId = R.layout.activity_sns_timeline_item;
        }
    }
}
