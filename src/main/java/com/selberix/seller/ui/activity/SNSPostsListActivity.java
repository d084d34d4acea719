/*
 * Lists one user's posts, chosen by the "_uid" intent extra, as a paged pull-to-refresh list
 * loaded from SNS_USER_POSTS, and opens the post detail screen on a tap. onCreate computes the
 * picture size first, then builds the list and adapter in initView, then requests page 1.
 * Pull-down resets page to 1, and pull-up requests the current page. onResponse fills the
 * adapter's list and advances page. The inner adapter reads the activity's imgWidth to make each
 * picture square.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.widget.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class SNSPostsListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {

    SNSPostsListAdapter adapter;
    PullToRefreshListView listView;
    /**
     * 1-based number of the next page to request. It is advanced in onResponse only when a page
     * returns rows.
     */
    protected int page = 1;
    /**
     * Side length in pixels of each post picture. It is computed in onCreate before initView
     * creates the adapter that reads it.
     */
    int imgWidth;

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // The adapter must be in place before requestPostsList runs, because onResponse adds rows
        // to its list.
        listView.setAdapter(adapter = new SNSPostsListAdapter(this, this.context));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the row through the parent's adapter keeps the tapped position and its
                // item aligned, even if the list wraps the adapter with header rows.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, SNSPostsDetailActivity.class);
                intent.putExtra("_postId", jsonObject.getString("id"));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Called on both success and error of the posts request, so the refresh spinner always stops.
     */
    private void listViewOnComplete() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    /**
     * page is read here but changed only by pull-down and onResponse, so a pull-up asks for the
     * page after the last one that returned rows.
     */
    private void requestPostsList() {
        Map<String, String> params = new HashMap<String, String>();
        // The uid comes from the "_uid" extra the starting screen sends.
        params.put("uid", getIntent().getStringExtra("_uid"));
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        // The reply arrives on onResponse or onErrorResponse, tagged with
        // SNS_USER_POSTS.requestCode.
        ApiClient.post(ApiEndpoint.SNS_USER_POSTS.getUrl(), params, ApiEndpoint.SNS_USER_POSTS.requestCode, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_posts_list);
        getHeaderView()
                .setCenterText(R.string.activity_sns_posts_list)
                .addBackIcon();

        // First element of the screen size minus 45 dp. For example, 1080 px at 3x density gives
        // 1080 - 135 = 945 px.
        imgWidth = (AppEnvironment.getScreenSize(this.context))[0] - AppEnvironment.dpToPx(this.context, 45);
        initView();

        requestPostsList();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.SNS_USER_POSTS.requestCode == requestCode) {
            listViewOnComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        requestPostsList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestPostsList();
    }

    @Override
    public void onResponse(String data, int requestCode) {
        if (ApiEndpoint.SNS_USER_POSTS.requestCode == requestCode) {
            listViewOnComplete();
            JSONObject response = JSON.parseObject(data);

            // An error value other than 0 only shows the server's msg. The list and page stay as
            // they were.
            if (response.getIntValue("error") == 0) {

                if (page == 1) {
                    // A first-page response replaces the old rows instead of appending. Here the
                    // adapter is notified only after new rows are added.
                    adapter.getList().clear();
                }
                JSONObject jsonObject = response.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                int len = jsonArray.size();

                // An empty first page hides the list and shows the no-data layout. An empty later
                // page only shows the no-more-data toast.
                if (len == 0) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    // Incrementing before the loop works the same as after it. For example, page 3
                    // with rows sets page to 4 for the next pull-up.
                    page++;
                    for (int i = 0; i < len; i++) {
                        adapter.getList().add(jsonArray.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                toast(response.getString("msg"));
            }
        }
    }

    /**
     * Binds each timeline row. setLayoutResId chooses the row layout, and this getView(position,
     * view) override fills an already created row view.
     */
    class SNSPostsListAdapter extends BaseListAdapter2 {

        final SNSPostsListActivity activity;

        public SNSPostsListAdapter(SNSPostsListActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected void getView(int position, View view) {
            JSONObject item = (JSONObject) getItem(position);
            item.getString("ivPic");
            final RoundedImageView ivPic = ViewUtils.findCachedView(view, R.id.ivPic);
            TextView tvTime = ViewUtils.findCachedView(view, R.id.tvTime);
            TextView tvContent = ViewUtils.findCachedView(view, R.id.tvContent);
            // Width and height both take imgWidth, so the picture is square. The params object is
            // edited in place on the recycled view.
            ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
            layoutParams.height = activity.imgWidth;
            layoutParams.width = activity.imgWidth;

            tvTime.setText(item.getString("add_time"));
            tvContent.setText(item.getString("title"));

            // ivPic is final so this listener can reach it. When the image finishes loading, the
            // bitmap is passed to setImage together with 15 dp converted to pixels and the value
            // 3.
            ImageLoaderConfig.getImageLoader().displayImage(item.getString("item_img"), ivPic, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ivPic.setImage(loadedImage, AppEnvironment.dpToPx(context, 15), 3);
                }
            });
        }

        @Override
        protected void setLayoutResId() {
            layoutResId = R.layout.activity_sns_timeline_item;
        }
    }
}
