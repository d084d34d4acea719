/*
 * Shows the replies to one post, chosen by the "_postId" intent extra, in a paged pull-to-refresh
 * list, and lets the user send a reply from a text box. Two requests share onResponse and
 * onErrorResponse and are told apart by request code: SNS_Reply_LIST loads a page of replies and
 * SNS_Reply_LIST_POST_REPLY submits one. A successful submission reloads the list from page 1,
 * clears the input and hides the keyboard. A progress dialog stays up from the moment of
 * submission until either callback dismisses it. Tapping a reply puts an @mention of its author
 * into the input.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SNSReplyActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {

    SNSReplyAdapter adapter;
    EditText etPostContent;
    PullToRefreshListView listView;
    /**
     * 1-based number of the next reply page to request. reloadReplyList resets it, and onResponse
     * advances it only when a page returns rows.
     */
    protected int page = 1;


    /**
     * Registers btnPost through the base class, and onClick then dispatches that id to
     * onPostClick.
     */
    private void initListener() {
        setOnClickListener(R.id.btnPost);
    }
    private void initView() {
        etPostContent = (EditText) findView(R.id.etPostContent);

        listView = (PullToRefreshListView) super.findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // The adapter must exist before requestReplyList runs in onCreate, because onResponse
        // writes into its list.
        listView.setAdapter(adapter = new SNSReplyAdapter(this, this.context));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the row through the parent's adapter keeps position and item aligned,
                // even if the list wraps the adapter with header rows.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                String nickName = jsonObject.getString("nickname");
                StringBuilder sb = new StringBuilder();
                sb.append("@").append(nickName).append(" ");
                // setText replaces anything already typed. For example, tapping a reply by
                // nickname abc leaves "@abc " with a trailing space ready for the message.
                etPostContent.setText(sb.toString());
            }
        });
    }

    private void listViewOnComplete() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void onPostClick() {
        Map<String, String> params = new HashMap<String, String>();
        // The text is sent exactly as typed, and comment_id is "0" on every submission from this
        // screen.
        params.put("bbs_id", getIntent().getStringExtra("_postId"));
        params.put("comment", etPostContent.getText().toString());
        params.put("comment_id", "0");
        ApiClient.post(ApiEndpoint.SNS_Reply_LIST_POST_REPLY.getUrl(), params, ApiEndpoint.SNS_Reply_LIST_POST_REPLY.requestCode, this);
        // The dialog is dismissed in both branches of the submission's onResponse and in
        // onErrorResponse.
        DialogUtils.showProgress(this.context, "请稍候");

    }

    private void requestReplyList() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same post id as the submission, so a reload after posting fetches the same
        // thread.
        params.put("bbs_id", getIntent().getStringExtra("_postId"));
        params.put("page", page + "");
        params.put("limit", "20");
        ApiClient.post(ApiEndpoint.SNS_Reply_LIST.getUrl(), params, ApiEndpoint.SNS_Reply_LIST.requestCode, this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnPost:
                onPostClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_reply);
        getHeaderView()
                .setCenterText(R.string.activity_sns_reply)
                .addBackIcon();

        initView();
        initListener();

        requestReplyList();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A list error only stops the refresh spinner. A submission error only dismisses the
        // dialog, so the typed text stays in the box.
        if (ApiEndpoint.SNS_Reply_LIST.requestCode == requestCode) {
            listViewOnComplete();
        } else if (ApiEndpoint.SNS_Reply_LIST_POST_REPLY.requestCode == requestCode) {
            DialogUtils.dismissProgress();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Goes through reloadReplyList, so page resets to 1 and the response replaces the rows
        // instead of appending.
        reloadReplyList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestReplyList();
    }

    @Override
    public void onResponse(String data, int requestCode) {
        if (ApiEndpoint.SNS_Reply_LIST.requestCode == requestCode) {
            listViewOnComplete();
            JSONObject response = JSON.parseObject(data);
            // An error value other than 0 only shows the server's msg, leaving the list and page
            // unchanged.
            if (response.getIntValue("error") == 0) {

                if (page == 1) {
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
                    // For example, page 2 with rows moves page to 3, which the next pull-up will
                    // request.
                    page++;
                    for (int i = 0; i < len; i++) {
                        adapter.getList().add(jsonArray.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                toast(response.getString("msg"));
            }
        } else if (ApiEndpoint.SNS_Reply_LIST_POST_REPLY.requestCode == requestCode) {
            JSONObject response = JSON.parseObject(data);
            if (response.getIntValue("error") == 0) {
                toast(response.getString("msg"));
                // Reloading from page 1 replaces the rows already shown with a fresh first page.
                reloadReplyList();
                View noDataView = findViewById(R.id.layoutNoData);
                // If the thread was empty before this reply, the no-data layout is showing and the
                // list is hidden. They are swapped back so the reloaded rows become visible.
                if (noDataView.getVisibility() == View.VISIBLE) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                etPostContent.getText().clear();
                hideSoftInput();
            } else {
                toast(response.getString("msg"));
            }
            // Dismissed on both success and server-side failure of the submission.
            DialogUtils.dismissProgress();
        }
    }

    /**
     * Shared by pull-down and by a successful submission.
     */
    void reloadReplyList() {
        page = 1;
        requestReplyList();
    }

    /**
     * Binds each reply row's avatar, nickname, add_time and comment fields, using the layout that
     * setLayoutResId chooses.
     */
    class SNSReplyAdapter extends BaseListAdapter2 {

        final SNSReplyActivity activity;

        public SNSReplyAdapter(SNSReplyActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected void getView(int position, View view) {
            CircleImageView ivAvatar = ViewUtils.findCachedView(view, R.id.ivAvatar);
            TextView tvNickName = ViewUtils.findCachedView(view, R.id.tvNickName);
            TextView tvTime = ViewUtils.findCachedView(view, R.id.tvTime);
            TextView tvContent = ViewUtils.findCachedView(view, R.id.tvContent);

            JSONObject item = (JSONObject) getItem(position);
            tvNickName.setText(item.getString("nickname"));
            tvTime.setText(item.getString("add_time"));
            tvContent.setText(item.getString("comment"));
            ImageLoaderConfig.getImageLoader().displayImage(item.getString("avatar"), ivAvatar);
        }

        @Override
        protected void setLayoutResId() {
            layoutResId = R.layout.activity_sns_reply_item;
        }
    }
}
