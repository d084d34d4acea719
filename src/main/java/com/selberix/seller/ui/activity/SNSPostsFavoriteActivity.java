/*
 * Shows a paged grid of favorited posts loaded from the SNS_POSTS_FAVORITE_LIST endpoint, and
 * opens a post's detail screen when a cell is tapped. onCreate wires the pull-to-refresh grid and
 * its adapter, then requests the first page. Pulling down resets page to 1, and pulling up
 * requests whatever page is current. onResponse is where rows are added to the adapter's list and
 * page moves forward. The inner adapter reads the activity's screenSize to size each cover image.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNSPostsFavoriteActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, ResponseCallback {

    /**
     * Created in onCreate and used by both the click listener and onResponse, which adds every
     * loaded row to its list.
     */
    SNSPostsFavoriteListProxyAdapter adapter;
    private PullToRefreshGridView gridView;
    /**
     * 1-based number of the next page to request. Pull-down resets it to 1, and onResponse
     * advances it only after a page returns rows.
     */
    protected int page = 1;
    /**
     * Filled once in onCreate, before the adapter exists. getView uses its first element to size
     * cover images.
     */
    int[] screenSize;

    /**
     * Stops the pull-to-refresh spinner. It is called on both success and error of the list
     * request, so the spinner stops however the request ends.
     */
    private void listViewOnComplete() {
        if (gridView != null) {
            gridView.onRefreshComplete();
        }
    }

    /**
     * Sends the current page with a fixed size of 20. The result comes back through onResponse or
     * onErrorResponse, tagged with this endpoint's requestCode, which is how those callbacks
     * recognise it.
     */
    private void requestSNSPostsFavoriteList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("limit", "20");
        ApiClient.getWithQueryCallback(ApiEndpoint.SNS_POSTS_FAVORITE_LIST.getUrl(), params, ApiEndpoint.SNS_POSTS_FAVORITE_LIST.requestCode, this, getLoadingListener());

    }

    /**
     * The detail screen receives the post id under the "_postId" extra.
     */
    void forwardSNSPostsDetail(String postId) {
        Intent intent = new Intent(this.context, SNSPostsDetailActivity.class);
        intent.putExtra("_postId", postId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_posts_favorite);
        getHeaderView().addBackIcon()
                .setCenterText("我的收藏");

        screenSize = AppEnvironment.getScreenSize(this.context);
        gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes straight into the adapter's list, the same list that
                // getItem reads from.
                JSONObject jsonObject = adapter.getList().get(position);
                String postId = jsonObject.getString("id");
                forwardSNSPostsDetail(postId);
            }
        });
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(this);


        // The adapter must exist before the first request, because onResponse writes into its
        // list.
        gridView.setAdapter(adapter = new SNSPostsFavoriteListProxyAdapter(this, this));

        requestSNSPostsFavoriteList();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.SNS_POSTS_FAVORITE_LIST.requestCode == requestCode) {
            listViewOnComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Resetting page makes onResponse clear the old rows before adding the fresh first page.
        page = 1;
        requestSNSPostsFavoriteList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // page is not changed here, because it already points past the last page that returned
        // rows.
        requestSNSPostsFavoriteList();
    }

    @Override
    public void onResponse(String data, int requestCode) {
        if (ApiEndpoint.SNS_POSTS_FAVORITE_LIST.requestCode == requestCode) {
            listViewOnComplete();
            JSONObject response = JSON.parseObject(data);
            // An error value of 0 means success. Any other value shows the server's msg and leaves
            // both the list and page unchanged.
            if (response.getIntValue("error") == 0) {
                if (page == 1) {
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();
                }
                JSONObject jsonObject = response.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                int len = jsonArray.size();
                // An empty list on page 1 means there are no favorites at all, so the empty layout
                // is shown. On a later page it only means the end was reached.
                if (len == 0) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        adapter.getList().add(jsonArray.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                    // For example, page 1 returning 20 rows moves page to 2, so the next pull-up
                    // asks for page 2. An empty page leaves page unchanged.
                    page++;
                }
            } else {
                toast(response.getString("msg"));
            }
        }
    }

    /**
     * BaseAdapter over JSON rows that the activity fills directly through getList(). Each row is
     * read for title, nickname, likes, avatar and item_img.
     */
    class SNSPostsFavoriteListProxyAdapter extends BaseAdapter {

        private Activity context;
        private List<JSONObject> list = new ArrayList<JSONObject>();
        final SNSPostsFavoriteActivity activity;

        /**
         * The activity reference gives getView access to screenSize. The context is used for
         * inflation and dp conversion.
         */
        public SNSPostsFavoriteListProxyAdapter(SNSPostsFavoriteActivity activity, Activity context) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<JSONObject> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView is inflated. Recycled cells are rebound, and findCachedView
            // looks up their child views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_sns_posts_favorite_item, parent, false);
            }
            JSONObject item = getItem(position);
            TextView tvTitle = ViewUtils.findCachedView(convertView, R.id.tvTitle);
            ImageView ivPicCover = ViewUtils.findCachedView(convertView, R.id.ivPicCover);
            CircleImageView ivAvatar = ViewUtils.findCachedView(convertView, R.id.ivAvatar);
            TextView tvNickName = ViewUtils.findCachedView(convertView, R.id.tvNickName);
            TextView tvLike = ViewUtils.findCachedView(convertView, R.id.tvLike);

            tvTitle.setText(item.getString("title"));
            tvNickName.setText(item.getString("nickname"));
            tvLike.setText(item.getString("likes"));
            ImageLoaderConfig.getImageLoader().displayImage(item.getString("avatar"), ivAvatar);


            // Cover height is half of the screen width minus the margins
            ViewGroup.LayoutParams params = ivPicCover.getLayoutParams();
            int childMargin = AppEnvironment.dpToPx(this.context, 30);
            // For a 1080 px wide screen at 3x density, 30 dp is 90 px, so the cover is (1080 - 90)
            // / 2 = 495 px tall. Only the height is set here.
            params.height = (activity.screenSize[0] - childMargin) / 2;
            ImageLoaderConfig.getImageLoader().displayImage(item.getString("item_img"), ivPicCover);

            return convertView;
        }
    }
}
