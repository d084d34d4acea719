/*
 * Binds each buyer comment JSON object to a recycled row that shows the commenter, the time, the
 * text, the like count and a row of picture thumbnails. The picture views are rebuilt on every
 * bind. They share one lazily computed LayoutParams sized so that four fit in a row. Each picture
 * stores its url as a tag, which a shared click listener opens in a photo dialog. Tapping the like
 * count posts a like for that comment when the user is logged in, and on success asks the owning
 * CommodityCommentListActivity to reload from page 1.
 */
package com.selberix.seller.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.ui.dialog.PhotoViewDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

class CommodityCommentListAdapter extends BaseListAdapter2 {
    /**
     * Ten dp in pixels, cached on first use; 0 means it has not been computed yet.
     */
    int dp2px_10;
    /**
     * The owning activity, kept so that a successful like can call its reloadCommentList.
     */
    CommodityCommentListActivity mActivity;
    public CommodityCommentListAdapter(CommodityCommentListActivity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Created on first use and then given to every picture view.
     */
    LayoutParams tempRepliesPicLayoutParams;
    // Four pictures per row, shared by all comment pictures
    private LayoutParams createCommentPicsLayoutParams() {
        if (tempRepliesPicLayoutParams == null) {
            int screenWidth = AppEnvironment.getScreenSize(context)[0];
            int margin = AppEnvironment.dpToPx(context, 20);
            int horizontalSpacing = AppEnvironment.dpToPx(context, 30);
            // If dpToPx turns 20 dp and 30 dp into 60 and 90 px on a 1080 px wide screen, each
            // picture is (1080 - 60 - 90) / 4 = 232 px square; integer division drops any
            // remainder.
            int picSize = (screenWidth - margin - horizontalSpacing) / 4;

            tempRepliesPicLayoutParams = new LayoutParams(picSize, picSize);
            // Only a right margin of 10 dp separates the pictures.
            tempRepliesPicLayoutParams.setMargins(0, 0, dp2px_10(), 0);
        }
        return tempRepliesPicLayoutParams;
    }
    private int dp2px_10() {
        if (dp2px_10 == 0) {
            dp2px_10 = AppEnvironment.dpToPx(context, 10);
        }
        return dp2px_10;
    }
    private ImageView createCommentPic(String url) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ScaleType.CENTER_CROP);
        iv.setLayoutParams(createCommentPicsLayoutParams());
        iv.setOnClickListener(onCommentPicsClickListener);
        // The shared click listener reads this url tag back to know which picture to open.
        iv.setTag(url);
        return iv;
    }
    OnClickListener onCommentPicsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCommentPicsClick(v.getTag().toString());
        }
    };
    final void onCommentPicsClick(String url) {
        // Casts the context to FragmentActivity to reach its fragment manager for the dialog.
        new PhotoViewDialog(context, url).show(((FragmentActivity) context)
                .getSupportFragmentManager(), getClass().getName());
    }
    @Override
    protected void getView(int position, View convertView) {
        final CircleImageView ivAvatar = (CircleImageView) ViewUtils.findCachedView(convertView, R.id.ivCommenterAvatar);
        final TextView tvCommenterNickName = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommenterNickName);
        final TextView tvCommentTime = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommentTime);
        final TextView tvCommentContent = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommentContent);
        TextView tvCommentLike = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommentLike);
        final LinearLayout layoutCommentPics = (LinearLayout) ViewUtils.findCachedView(convertView, R.id.layoutCommentPics);

        JSONObject item = (JSONObject) getItem(position);
        final String commentId = item.getString("id");
        tvCommenterNickName.setText(item.getString("nickname")); 
        tvCommentTime.setText(item.getString("pub_time")); 
        tvCommentContent.setText(item.getString("content")); 
        tvCommentLike.setText(item.getString("likes")); 
        // is_liked 1 selects the like view; any other value, including a missing key, clears it,
        // which also resets a recycled row.
        if(item.getIntValue("is_liked") == 1){
            tvCommentLike.setSelected(true);
        }else{
            tvCommentLike.setSelected(false);
        }
        ImageLoaderConfig.getImageLoader().displayImage(item.getString("avatar"), ivAvatar);

        // =========================== 评论图片 ===========================
        layoutCommentPics.removeAllViews();
        JSONArray pics = item.getJSONArray("pics");
        ImageView iv = null;
        String url;
        for (int j = 0; j < pics.size(); j++) {
            url = pics.getString(j);
            iv = createCommentPic(url);
            layoutCommentPics.addView(iv);
            ImageLoaderConfig.getImageLoader().displayImage(url, iv);
        }
        // =========================== 评论图片 ===========================
        tvCommentLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                } else {
                    Map<String, String> req = new HashMap<String, String>();
                    req.put("comment_id", commentId);
                    ApiClient.post(ApiEndpoint.Commodity_COMMENT_LIKE.getUrl(), req, ApiEndpoint.Commodity_COMMENT_LIKE.requestCode, new DefaultResponseListener(){
                        @Override
                        public void onResponse(String response, int requestCode) {
                            JSONObject res = JSON.parseObject(response);
                            int error = res.getIntValue("error");
                            if(error == 0){
                                // On success the whole list reloads from page 1 to show the new
                                // count; the server msg is toasted whether or not the like
                                // succeeded.
                                mActivity.reloadCommentList();
                            }
                            Toast.makeText(context, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void setLayoutResId() {
        // Row layout whose child ids getView looks up.
        layoutResId = R.layout.activity_commodity_comment_list_item;
    }
}
