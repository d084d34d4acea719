/*
 * Shows one social post as a list. requestPostsDetail fetches the post by the _postId intent
 * extra. onResponse turns the reply into a header row, one row per content element and a footer
 * row, and the inner adapter inflates and binds each row. Clicks on the rows come back to onClick,
 * which opens the timeline, reply or report screens or sends like, favorite, follow and share
 * requests. Those responses also return through onResponse, keyed by request code, and update the
 * footer counters or the follow button in place by view id, while share results arrive as sticky
 * EventBus events while the activity is started.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.adapter.ContentTagAdapter;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交日记详情界面
 */
public class SNSPostsDetailActivity extends BaseFragmentActivity implements ResponseCallback {

    /**
     * The single list that holds every row of the post; its adapter is kept in the adapter field
     * so that responses can append rows to it.
     */
    ListView listView;
    SNSPostsDetailAdapter adapter;
    /**
     * Screen size from AppEnvironment; only index 0 is read, as the width used to size the cover
     * and picture rows.
     */
    int[] screenSize;
    /**
     * _postId comes from the launching intent and keys the detail, operation, reply and report
     * calls; authorUid is the post author's uid, filled in by the header binding and sent by the
     * follow request.
     */
    String _postId,authorUid;
    /**
     * Compared with the post's uid when the header binds to decide how the follow button looks; 0
     * means no shop info was found.
     */
    int loginUid;

    /**
     * Creates the adapter with this activity as both its owner and its click listener, so clicks
     * on rows reach onClick.
     */
    private void initView() {
        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(adapter = new SNSPostsDetailAdapter(this, this));
    }

    private void initListener() {
    }

    /**
     * Reached from the avatar or the nickname in the header row.
     */
    void forwardTimeLine() {
        Intent intent = new Intent(context, SNSTimeLineActivity.class);
        // authorUid is set only when the header row binds, so it is null until the detail response
        // has been shown.
        intent.putExtra("_uid", authorUid);
        context.startActivity(intent);
    }

    /**
     * Opens the reply screen for this post; the reply button, the reply list and the more-replies
     * link all lead here.
     */
    void forwardReply() {
        Intent intent = new Intent(context, SNSReplyActivity.class);
        intent.putExtra("_postId", _postId);
        context.startActivity(intent);
    }

    /**
     * Opens the report screen for this post from the footer's report button.
     */
    private void forwardReport(){
        Intent intent = new Intent(context, SNSReportActivity.class);
        intent.putExtra("_postId", _postId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_posts_detail);
        getHeaderView().addBackIcon().setCenterText(getString(R.string.activity_diary_detail));
        // Read before any row binds, because the picture and header rows size themselves from this
        // value.
        screenSize = AppEnvironment.getScreenSize(context);
        initView();
        initListener();
        Intent intent = getIntent();
        // A missing extra leaves _postId null, and the requests in this class send it as bbs_id.
        _postId = intent.getStringExtra("_postId");
        // Without shop info loginUid stays 0, and the header then shows the follow button for every
        // post.
        ShopInfo shopInfo = BaseApplication.getInstance().getShopInfo(false);
        // loginUid is taken from the shop info's status field.
        if (shopInfo != null)
        loginUid = shopInfo.status;
        // The only detail request, so the list is filled once, when its response arrives.
        requestPostsDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration also delivers a share result that was posted while the activity was
        // stopped, for example while the share app was in front.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Handles share results: event 17003 carries a SendMessageToWX.Resp in args[0]. An errCode of
     * 0 means success, which shows a toast and reports the share to the server; otherwise the
     * error text is shown only when it is not empty.
     */
    public void onEvent(EventMessage event) {
        if (17003 == event.what) {
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) event.args[0];
            if(resp.errCode == 0) {
                toast(getString(R.string.share_result_succ));
                onShareSucc();
            }else if(!StringUtils.isEmpty(resp.errStr)){
                toast(resp.errStr);
            }
            // Removing the sticky event stops it from being handled again on the next onStart;
            // events with other codes are left alone.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events are handled only between onStart and
        // onStop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.SNS_POSTS_DETAIL.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // The header row and the footer row both wrap the whole data object, while each
                // content row wraps one element. For content [text, pic, text] the list gets five
                // rows: header, text, pic, text, footer.
                adapter.getList().add(new SNSPostDynamicItemWrapper(SNSPostDynamicItemWrapper.ITEM_TYPE_HEADER, dataObj));
                JSONArray internalDataArray = dataObj.getJSONArray("content");
                for (int i = 0, size = internalDataArray.size(); i < size; i++) {
                    JSONObject tmpDataObj = internalDataArray.getJSONObject(i);
                    int tmpItemType = SNSPostDynamicItemWrapper.ITEM_TYPE_TEXT;
                    // Any type other than "pic", including a missing one, is drawn as a text row.
                    if ("pic".equals(tmpDataObj.getString("type"))) {
                        tmpItemType = SNSPostDynamicItemWrapper.ITEM_TYPE_PIC;
                    }
                    adapter.getList().add(new SNSPostDynamicItemWrapper(tmpItemType, tmpDataObj));
                }
                adapter.getList().add(new SNSPostDynamicItemWrapper(SNSPostDynamicItemWrapper.ITEM_TYPE_FOOTER, dataObj));
                // Rows are appended to whatever the list already holds, and the notify call
                // redraws the list with them.
                adapter.notifyDataSetChanged();
            } else {
                toast(jsonObject.getString("msg"));
            }
        } else if (ApiEndpoint.SNS_POSTS_OPERATION.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // type says which counter the server changed (1 favorite, 2 like), and result is
                // added to the count shown; the share type 3 has no branch, so it updates nothing.
                int result = dataObj.getIntValue("result"),type=dataObj.getIntValue("type");
                TextView textView=null;
                if(type==1){
                    // The view is found by id in the activity's views, so it hits the footer row
                    // only while that row is laid out. With the text "12" and a result of 1, the
                    // label becomes "13" with the pressed icon; any other result is also added to
                    // the count but shows the plain icon.
                    textView = (TextView) findViewById(R.id.tvFavorite);
                    textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString())+result));
                    if(result==1)
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_favorite_pressed), null, null, null);
                    else
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_favorite), null, null, null);
                }else if(type==2){
                    textView = (TextView) findViewById(R.id.tvLike);
                    // Same arithmetic as the favorite branch, applied to the like counter and its
                    // icons.
                    textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString())+result));
                    if(result==1)
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
                    else
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_like), null, null, null);
                }
            } else {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } else if (ApiEndpoint.SNS_FOLLOW.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // A result of 1 means the author is now followed; any other value styles the
                // button as not followed.
                int result = dataObj.getIntValue("result");
                if(result==1){
                    setStatusFollowed();
                }else{
                    setStatusUnfollow();
                }
            } else {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

    }

    /**
     * Binds the rows built in onResponse. Each row type has its own layout and binding method, and
     * the bindings also pass author data and click handling back to the activity.
     */
    class SNSPostsDetailAdapter extends BaseAdapter {

        /**
         * The owning activity, cast from context, so every click set by the bindings goes to the
         * activity's onClick.
         */
        View.OnClickListener listener;
        Context context;
        /**
         * Raw list of SNSPostDynamicItemWrapper rows; getItem casts each entry back to that type.
         */
        List list = new ArrayList();
        LayoutInflater layoutInflater;
        final SNSPostsDetailActivity activity;

        public SNSPostsDetailAdapter(SNSPostsDetailActivity activity, Activity context) {
            this.activity = activity;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.listener = (View.OnClickListener) context;
        }

        public List getList() {
            return list;
        }

        public void setList(List list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public SNSPostDynamicItemWrapper getItem(int location) {
            return (SNSPostDynamicItemWrapper) list.get(location);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The four view types match the ITEM_TYPE constants 0 to 3, which getItemViewType
            // returns unchanged, so a new row type must extend both.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the layout that matches the row's type and passes it to the matching
            // binding method; a type outside 0 to 3 matches no branch.
            int itemType = getItemViewType(position);
            if (itemType == SNSPostDynamicItemWrapper.ITEM_TYPE_PIC) {
                convertView = layoutInflater.inflate(R.layout.activity_sns_posts_detail_pic, parent, false);
                onLayoutPic(position, convertView);
            } else
                if (itemType == SNSPostDynamicItemWrapper.ITEM_TYPE_TEXT) {
                    convertView = layoutInflater.inflate(R.layout.activity_sns_posts_detail_text, parent, false);
                    onLayoutText(position, convertView);
                } else if (itemType == SNSPostDynamicItemWrapper.ITEM_TYPE_HEADER) {
                    convertView = layoutInflater.inflate(R.layout.activity_sns_posts_detail_header, parent, false);
                    onLayoutHeader(position, convertView);
                } else if (itemType == SNSPostDynamicItemWrapper.ITEM_TYPE_FOOTER) {
                    convertView = layoutInflater.inflate(R.layout.activity_sns_posts_detail_footer, parent, false);
                    onLayoutFooter(position, convertView);
                }
            return convertView;
        }

        void onLayoutPic(int position, View convertView) {
            JSONObject jsonObject = getItem(position).data;
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The picture is a square as wide as the screen minus 10dp on each side; on a
            // 1080px-wide screen at 3x density that is 1080 - 2*30 = 1020px.
            int padding = AppEnvironment.dpToPx(context, 10);
            layoutParams.height = activity.screenSize[0] - padding * 2;
            layoutParams.width = activity.screenSize[0] - padding * 2;
            // For picture rows, the element's content field holds the image address.
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("content"), imageView);
        }

        void onLayoutText(int position, View convertView) {
            JSONObject jsonObject = getItem(position).data;
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(jsonObject.getString("content"));
        }

        /**
         * Fills in the author, cover, title and optional location, and stores the author's uid on
         * the activity for the timeline and follow actions.
         */
        void onLayoutHeader(int position, View convertView) {
            JSONObject jsonObject = getItem(position).data;
            Button btnFollow = (Button) convertView.findViewById(R.id.btnFollow);
            TextView tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            CircleImageView ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            ImageView ivPicCover = (ImageView) convertView.findViewById(R.id.ivPicCover);
            ViewGroup.LayoutParams layoutParams = ivPicCover.getLayoutParams();
            // The cover is a square exactly as wide as the screen.
            layoutParams.height = activity.screenSize[0];
            layoutParams.width = activity.screenSize[0];
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("avatar"), ivAvatar);
            tvNickName.setText(jsonObject.getString("nickname"));
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_img"), ivPicCover);
            tvTitle.setText(jsonObject.getString("title"));
            String address = jsonObject.getString("address");
            // The location view is made visible only when an address is present.
            if (!StringUtils.isEmpty(address)) {
                TextView tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                tvLocation.setText(address);
                tvLocation.setVisibility(View.VISIBLE);
            }
            tvNickName.setOnClickListener(listener);
            ivAvatar.setOnClickListener(listener);
            btnFollow.setOnClickListener(listener);
            // Set again each time the header row binds.
            activity.authorUid = jsonObject.getString("uid");
            int isFollow=jsonObject.getIntValue("is_flow");
            // On the user's own post the button keeps its layout state; with no loginUid, or is_flow
            // other than 1, the follow button is shown.
            if(activity.loginUid!=0&&activity.loginUid==jsonObject.getIntValue("uid")){
                // the user's own post: the follow button is left as it is
            }else if(activity.loginUid!=0&&isFollow==1){
                activity.setStatusFollowed(btnFollow);
            }else{
                activity.setStatusUnfollow(btnFollow);
            }
        }

        /**
         * Fills in the tags, the like and favorite counters with their pressed state, the share
         * button, the comment preview and the reply and report buttons.
         */
        void onLayoutFooter(int position, View convertView) {
            JSONObject jsonObject = getItem(position).data;
            JSONArray tagsArray = jsonObject.getJSONArray("tags");
            int tagsCnt = tagsArray.size();
            // The tag strip keeps its layout state unless the post has tags; if it has tags, they
            // go into a horizontal ContentTagAdapter.
            if (tagsCnt > 0) {
                RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.vContentTagList);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                ContentTagAdapter adapter = new ContentTagAdapter(context);
                recyclerView.setAdapter(adapter);
                for (int i = 0; i < tagsCnt; i++)
                    adapter.getList().add(tagsArray.getString(i));
                adapter.notifyDataSetChanged();
            }

            TextView likeView = (TextView) convertView.findViewById(R.id.tvLike);
            // Counts are shown as the raw strings from the data; onResponse later parses this text
            // as an int to update it.
            likeView.setText(jsonObject.getString("likes"));
            likeView.setOnClickListener(listener);

            if(jsonObject.getIntValue("is_like")==1){
                likeView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
            }else{
                likeView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_like), null, null, null);
            }

            TextView favoriteView = (TextView) convertView.findViewById(R.id.tvFavorite);
            favoriteView.setText(jsonObject.getString("fav"));
            favoriteView.setOnClickListener(listener);

            if(jsonObject.getIntValue("is_fav")==1){
                favoriteView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_favorite_pressed), null, null, null);
            }else{
                favoriteView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_favorite), null, null, null);
            }


            TextView shareView = (TextView) convertView.findViewById(R.id.tvShare);
            shareView.setOnClickListener(listener);
            // The whole post object is stored on the share view, and onShareClick reads title,
            // first_content, item_img and show_url back from this tag.
            shareView.setTag(jsonObject);

            int commentCnt = jsonObject.getIntValue("comments");
            // When the comment count is above 0, the label shows that count and the list shows one
            // formatted nickname and comment line per comments_list entry, joined by newlines;
            // with 0, the comment views keep their layout state.
            if (commentCnt > 0) {
                TextView replyLabel = (TextView) convertView.findViewById(R.id.tvReplyLabel);
                replyLabel.setText(context.getString(R.string.all_reply_format, commentCnt));
                replyLabel.setVisibility(View.VISIBLE);
                JSONArray replyArray = jsonObject.getJSONArray("comments_list");
                int replyCnt = replyArray.size();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < replyCnt; i++) {
                    JSONObject tmpJsonObject = replyArray.getJSONObject(i);
                    if (i != 0) stringBuffer.append("\n");
                    stringBuffer.append(context.getString(R.string.sns_reply_list_item_format, tmpJsonObject.getString("nickname"), tmpJsonObject.getString("comment")));
                }
                TextView replyListView = (TextView) convertView.findViewById(R.id.tvReplyList);
                TextView replyMoreView = (TextView) convertView.findViewById(R.id.tvReplyMore);
                replyListView.setText(stringBuffer.toString());
                replyListView.setVisibility(View.VISIBLE);
                replyMoreView.setVisibility(View.VISIBLE);
                replyListView.setOnClickListener(listener);
                replyMoreView.setOnClickListener(listener);
            }
            // Reply and report are wired on every footer, whether or not the post has comments.
            convertView.findViewById(R.id.tvReply).setOnClickListener(listener);
            convertView.findViewById(R.id.btnReport).setOnClickListener(listener);
        }

    }

    /**
     * bbs_id is the post id. The base activity's loading listener is passed with this GET, and the
     * answer reaches onResponse under the detail request code.
     */
    private void requestPostsDetail() {
        Map map = new HashMap();
        map.put("bbs_id", _postId);
        ApiClient.getWithQueryCallback(ApiEndpoint.SNS_POSTS_DETAIL.getUrl(), map, ApiEndpoint.SNS_POSTS_DETAIL.requestCode, this, getLoadingListener());
    }

    /**
     * Needs the footer row to be bound, since the post data is read from the share view's tag; the
     * dialog is shown through the fragment manager with this class name as its tag.
     */
    private void onShareClick(){
        TextView shareView = (TextView) findViewById(R.id.tvShare);
        JSONObject jsonObject = (JSONObject) shareView.getTag();
        ShareDialog dialog=new ShareDialog();
        dialog.shareSNSPosts(jsonObject.getString("title"),jsonObject.getString("first_content"),jsonObject.getString("item_img"),jsonObject.getString("show_url"))
                .setWxTransaction("STSOPSNS")
                .show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Reports a completed share as operation type 3 on this post.
     */
    private void onShareSucc(){
        Map map = new HashMap();
        map.put("bbs_id", _postId);
        map.put("type", "3");
        ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), map, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, this);
    }

    /**
     * Like (type 2) and favorite (type 1) send the same operation request; the server's answer
     * says which counter to change and by how much.
     */
    private void onLikeClick(){
        Map map = new HashMap();
        map.put("bbs_id", _postId);
        map.put("type", "2");
        ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), map, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, this);
    }

    private void onFavoriteClick(){
        Map map = new HashMap();
        map.put("bbs_id", _postId);
        map.put("type", "1");
        ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), map, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, this);
    }

    private void setStatusFollowed(){
        Button rightBtn = (Button) findViewById(R.id.btnFollow);
        setStatusFollowed(rightBtn);
    }

    /**
     * Followed look: a gray border with the unfollow text; the private overload finds the button
     * by id in the activity.
     */
    final void setStatusFollowed(Button rightBtn){
        rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border_gray_shape));
        rightBtn.setText(getString(R.string.sns_user_unfollow_btn));
        rightBtn.setTextColor(getResources().getColor(R.color.c_layoutinput_text_color));
        rightBtn.setVisibility(View.VISIBLE);
    }

    private void setStatusUnfollow(){
        Button rightBtn = (Button) findViewById(R.id.btnFollow);
        setStatusUnfollow(rightBtn);
    }

    /**
     * Not-followed look: an orange background with the follow text; both looks make the button
     * visible.
     */
    final void setStatusUnfollow(Button rightBtn){
        rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radius_orange_shape));
        rightBtn.setText(getString(R.string.sns_user_follow_btn));
        rightBtn.setTextColor(getResources().getColor(R.color.white));
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the author's uid set by the header binding; the response changes the button through
     * setStatusFollowed or setStatusUnfollow.
     */
    private void onFollowClick(){
        Map map = new HashMap();
        map.put("uid", authorUid);
        ApiClient.post(ApiEndpoint.SNS_FOLLOW.getUrl(), map, ApiEndpoint.SNS_FOLLOW.requestCode, this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; ids not listed below are left to it.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivAvatar:
            case R.id.tvNickName:
                forwardTimeLine();
                break;
            case R.id.btnReport:
                forwardReport();
                break;
            case R.id.btnFollow:
                onFollowClick();
                break;
            case R.id.tvLike:
                onLikeClick();
                break;
            case R.id.tvFavorite:
                onFavoriteClick();
                break;
            case R.id.tvShare:
                onShareClick();
                break;
            case R.id.tvReply:
            case R.id.tvReplyList:
            case R.id.tvReplyMore:
                forwardReply();
                break;
        }
    }
}
