/*
 * Shows one commodity's details. onCreate reads the item id from the intent, finds the views,
 * wires up the clicks and requests the detail, and every network reply comes back through
 * onResponse, which branches on the request code. A successful detail reply is stored both as a
 * JSONObject and as a JSON string, then passed to bindCommodityInfo. That method fills the header,
 * prices, banner, HTML detail, tags, special-sale countdown and recommendations, and sends
 * follow-up requests for the liked-user avatars and the first comment. The countdown runs through
 * CountDownHandler, which holds the activity weakly and calls calcLeftTime once a second; each
 * tick schedules the next until removeHandler clears it. The buy, cart, share, more-comment and
 * liked-list actions reuse the stored detail data, so they depend on a detail reply having arrived
 * first.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout.IndicatorPosition;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.CommodityDetailBuyDialog;
import com.selberix.seller.ui.dialog.CommoditySaleServiceDialog;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.ui.dialog.PhotoViewDialog;
import com.selberix.seller.ui.dialog.ShareDialogForCommodityDetail;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CommodityDetail2Activity extends BaseFragmentActivity implements ResponseCallback {

    /**
     * Drives the special-sale countdown. It is null until countDownStep creates it, and
     * removeHandler sets it back to null, so a new chain always starts with a fresh handler.
     */
    CountDownHandler handler;

    InfiniteIndicatorLayout mDefaultIndicator;
    WebView webView;
    TextView tvCommodityNameSub;
    TextView tvCommodityName;
    TextView tvCommodityDescribe;
    ImageView ivHaiTao;
    TextView tvCommodityPrice;
    TextView tvCommodityPriceOriginal;
    TextView tvCommodityProxyCount;
    View layoutSpecial;
    LinearLayout layoutLikedUserAvatar;
    LinearLayout layoutLikedUserHeader;
    LinearLayout layoutTag;
    LinearLayout layoutComment;
    ImageView ivAfterSaleServicePic;
    TextView tvLikedUserHeader;
    TextView tvLike;
    TextView tvSaleStatusLabel;
    TextView tvSaleStatusValue;
    FlexboxLayout fbRecommendList;
    TextView tvHeaderCenter;
    ImageView ivPromotion;
    ImageView ivCommenterAvatar;
    TextView tvCommenterNickName;

    TextView tvCommentTime;
    TextView tvCommentContent;
    LinearLayout layoutCommentPics;
    TextView tvCommentHeader;
    TextView tvCommentLike;

    LayoutInflater inflater;

    /**
     * Serialized form of the last successful detail "data". It is handed as the "json" extra or
     * argument to the buy dialog, the liked-users screen and the comment list, and stays null
     * until the first detail reply.
     */
    String tempJsonData;
    /**
     * Parsed detail "data" from the last successful reply. forwardShare reads the price fields,
     * name and picture from it, and bindCommodityInfo receives the same object.
     */
    JSONObject tempJSONObjectData;
    private String itemId;
    /**
     * True when the buy dialog is opened from the buy button and false when it is opened from
     * add-to-cart. onBuyClick and onAddToShoppingCartClick set it just before forwardBuyDialog
     * reads it.
     */
    boolean isBuy = false;
    /**
     * Set once bindCommodityInfo has bound the banner and never cleared, so later detail replies
     * skip the banner.
     */
    private boolean isRefresh = false;
    /**
     * Current sale phase, compared with the three SALE_STATUS_* codes below. Before any
     * special-sale data is bound it holds the int default 0, which is the same value as
     * SALE_STATUS_START_LEFT, so the buy and cart buttons stay enabled.
     */
    int tempSpecialSaleStatus;
    /**
     * Seconds left in the current phase. calcLeftTime lowers it by one on each tick.
     */
    int tempSpecialSaleLeftTime;
    /**
     * Length of the selling phase in seconds. leftTimeStatusCheck copies it into
     * tempSpecialSaleLeftTime when the countdown to the start reaches zero.
     */
    int tempSpecialSaleLeftTimeStart2End;
    /**
     * Phase codes matched against the server's "favourable_status": 0 counts down to the start, 1
     * counts down to the end, and 2 means finished.
     */
    int SALE_STATUS_START_LEFT = 0;
    int SALE_STATUS_END_LEFT = 1;
    int SALE_STATUS_FINISHED = 2;
    /**
     * Layout params built lazily and shared by every view of one kind. Each create method builds
     * its instance once and then returns the same object, so each size is computed once per
     * activity.
     */
    LinearLayout.LayoutParams tempTagViewLayoutParams;
    LinearLayout.LayoutParams tempLikedUserAvatarLayoutParams;
    LinearLayout.LayoutParams tempRepliesPicLayoutParams;
    LinearLayout.LayoutParams tempCommoditiesCoverLayoutParams;
    FlexboxLayout.LayoutParams tempLayoutParamsWidthWithWeight;
    /**
     * Cached width of a recommend tile in px, where 0 means not yet computed by
     * calcRecommendCommoditiesCoverWidth.
     */
    int tempCommoditiesCoverWidth;

    /**
     * Whether the current user likes this commodity. It is set from the detail "is_liked" field
     * and from the like-toggle reply, and passed on to the liked-users screen.
     */
    boolean isLiked;

    /**
     * Cached 10dp in px. Read it through dp2px_10(), which fills it on first use, because the
     * field itself stays 0 until then.
     */
    int dp2px_10;

    int dp2px_5;

    /**
     * The "source" intent extra, turned into an empty string when absent. It is forwarded to the
     * buy dialog and to the comment list.
     */
    private String source;

    /**
     * Adds one banner page per URL. It is called only on the first successful bind, so a refresh
     * does not add the same pages a second time.
     */
    private void bindBannerPic(String... picUrls) {
        for (String s : picUrls) {
            DefaultSliderView banner = new DefaultSliderView(context);
            banner.image(s).setImageLoader(ImageLoaderConfig.getImageLoader());
            mDefaultIndicator.addSlider(banner);
        }
        // Position and auto-scroll are set after all sliders have been added. onPause stops the
        // scrolling and onResume starts it again.
        mDefaultIndicator.setIndicatorPosition(IndicatorPosition.Center_Bottom);
        mDefaultIndicator.startAutoScroll();
    }

    /**
     * Shows only the first entry of the comment list, which is requested with limit 1, and puts
     * the server's "total" in the header. An empty "list" hides both the comment block and its
     * divider.
     */
    private void bindCommentInfo(JSONObject object) {
        JSONArray jsonArray = object.getJSONArray("list");
        layoutComment = findView(R.id.layoutComment);
        if (jsonArray.size() > 0) {
            tvCommentHeader.setText(getString(R.string.all_reply_format, object.getIntValue("total")));
            // Removes earlier thumbnails, so binding again replaces the pictures instead of adding
            // to them.
            layoutCommentPics.removeAllViews();
            JSONObject jsonComment = jsonArray.getJSONObject(0);
            tvCommenterNickName.setText(jsonComment.getString("nickname"));
            tvCommentTime.setText(jsonComment.getString("pub_time"));
            tvCommentContent.setText(jsonComment.getString("content"));
            tvCommentLike.setText(jsonComment.getString("likes"));
            // The server sends 1 for a comment this user has liked; the selected state draws the
            // liked look.
            if (jsonComment.getIntValue("is_liked") == 1) {
                tvCommentLike.setSelected(true);
            } else {
                tvCommentLike.setSelected(false);
            }
            // Stores the comment id under tag_first so that requestCommentLike can send it when
            // the like view is tapped.
            tvCommentLike.setTag(R.id.tag_first, jsonComment.getString("id"));
            ImageLoaderConfig.getImageLoader().displayImage(jsonComment.getString("avatar"), ivCommenterAvatar);
            JSONArray pics = jsonComment.getJSONArray("pics");
            for (int i = 0; i < pics.size(); i++) {
                String url = pics.getString(i);
                // Each thumbnail carries its own URL as its plain tag, and
                // onCommentPicsClickListener reads that tag to open the full-size viewer.
                ImageView img = createCommentPic(url);
                layoutCommentPics.addView(img);
                ImageLoaderConfig.getImageLoader().displayImage(url, img);
            }
            layoutComment.setVisibility(View.VISIBLE);
            findViewById(R.id.vDividerComment).setVisibility(View.VISIBLE);
        } else {
            layoutComment.setVisibility(View.GONE);
            findViewById(R.id.vDividerComment).setVisibility(View.GONE);
        }
    }

    /**
     * Binds one detail "data" object and starts the dependent requests. It runs on every
     * successful detail reply, including refreshes, so each section either replaces its children
     * or switches its visibility; only the banner is guarded against running twice.
     */
    private void bindCommodityInfo(JSONObject object) {
        // 组图
        JSONArray picsArray = object.getJSONArray("item_pics");
        // Copies the picture URLs into an array for the varargs banner binder, casting each
        // element to String.
        String[] picUrls = new String[picsArray.size()];
        for (int i = 0; i < picsArray.size(); i++) {
            picUrls[i] = (String) picsArray.get(i);
        }

        // 名称
        // 商品名称（1件装 | 名称）
        String subName = object.getString("item_sub_name");
        tvHeaderCenter.setText(subName);
        int include_num = object.getIntValue("include_num");
        // When include_num is above 1, for example 3, the name gets a grey pack-count prefix built
        // as HTML and rendered through Html.fromHtml. A value of 0 or 1 shows only the plain item
        // name.
        if (include_num > 1) {
            Spanned spanName = Html.fromHtml("<font color=\"#333333\">" + include_num + "件装 | </font>" + object.getString("item_name"));
            tvCommodityName.setText(spanName);
        } else {
            tvCommodityName.setText(object.getString("item_name"));
        }
        tvCommodityNameSub.setText(subName);

        // 描述
        tvCommodityDescribe.setText(object.getString("item_desc"));

        // 价格处理
        tvCommodityPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(object.getString("item_price"))));

        // The current and original prices both go through PriceCalculator.formatFenToYuan before
        // being put into the currency-sign format string.
        tvCommodityPriceOriginal.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(object.getString("old_price"))));
        // 加删除线
        tvCommodityPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // 销量处理
        int soldCount = object.getIntValue("sold_count");
        // A sold count of 0 or less hides the sales label instead of showing a zero.
        if (soldCount > 0) {
            tvCommodityProxyCount.setVisibility(View.VISIBLE);
            tvCommodityProxyCount.setText(getString(R.string.commodity_sales_count_format, soldCount));
        } else {
            tvCommodityProxyCount.setVisibility(View.GONE);
        }

        // 售后处理
        ImageLoaderConfig.getImageLoader().displayImage(object.getString("item_aftermarket_pic"), ivAfterSaleServicePic);

        // isRefresh becomes true once the banner is bound and never resets, so the banner is bound
        // only once per activity.
        if (!isRefresh) {
            // banner图
            bindBannerPic(picUrls);
            isRefresh = true;
        }

        // 详情处理
        webView.loadDataWithBaseURL(null, object.getString("item_detail"), "text/html", "utf-8", null);

        // 海淘图标
        if (!StringUtils.isEmpty(object.getString("item_place_full_ico"))) {
            // The origin icon is shown only when the server sends a non-empty URL; otherwise the
            // icon view is hidden.
            ImageLoaderConfig.getImageLoader().displayImage(object.getString("item_place_full_ico"), ivHaiTao);
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }

        // 是否显示推广标签
        if (object.getIntValue("is_join_active") == 1) {
            ivPromotion.setVisibility(View.VISIBLE);
        } else {
            ivPromotion.setVisibility(View.GONE);
        }

        // 特卖
        bindSpecialSale(object);
        // 标签
        bindTags(object.getJSONArray("item_keys"));
        // 点赞
        if (object.getIntValue("like_count") > 0) {
            // Avatars are requested only when like_count is above 0. Otherwise a row still visible
            // from an earlier bind is hidden, so stale avatars do not remain after a refresh.
            requestLikedList();
        } else if (layoutLikedUserAvatar.getVisibility() == View.VISIBLE) {
            layoutLikedUserAvatar.setVisibility(View.GONE);
            layoutLikedUserHeader.setVisibility(View.GONE);
        }
        // 评论
        requestCommentList(object.getIntValue("comment_count"));
        isLiked = object.getIntValue("is_liked") == 1;
        tvLike.setSelected(isLiked);
        // 相似推荐
        bindRecommendList(object);
    }

    /**
     * Fills the avatar row from the reply, then adds a trailing "more" circle that opens the
     * liked-users screen. The header count is the number of entries in this reply, not a total
     * field from the server. An empty list hides both the row and its header.
     */
    private void bindLikedList(JSONObject data) {
        JSONArray array = data.getJSONArray("list");
        int size = array.size();
        if (size > 0) {
            // Clears the earlier avatars, because this runs again after every like toggle through
            // requestLikedList.
            layoutLikedUserAvatar.removeAllViews();
            for (int i = 0; i < size; i++) {
                CircleImageView cImg = createLikedUserAvatar();
                layoutLikedUserAvatar.addView(cImg);
                ImageLoaderConfig.getImageLoader().displayImage(array.getJSONObject(i).getString("avatar"), cImg);
            }
            CircleImageView cImg = createLikedUserAvatar();
            cImg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_commodity_detail_more_circle));
            cImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forwardLikedUsersList();
                }
            });
            layoutLikedUserAvatar.addView(cImg);
            layoutLikedUserAvatar.setVisibility(View.VISIBLE);
            layoutLikedUserHeader.setVisibility(View.VISIBLE);
            tvLikedUserHeader.setText(getString(R.string.ic_commodity_liked_count_format, size));
        } else {
            layoutLikedUserAvatar.setVisibility(View.GONE);
            layoutLikedUserHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tile per recommended item into the flexbox, after removing the old tiles so a
     * refresh replaces them. Tapping a tile opens another instance of this activity for that
     * item's id.
     */
    private void bindRecommendList(JSONObject object) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        fbRecommendList.removeAllViews();
        JSONArray recommendItem = object.getJSONObject("recommend_item").getJSONArray("list");
        int size = recommendItem.size();
        LinearLayout layout;
        for (int i = 0; i < size; i++) {
            // Inflating with the parent but without attaching (false) gives parent-aware
            // inflation; the tile is added explicitly at the end of the loop.
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_discover_item_commodity_style_one, fbRecommendList, false);
            // Every tile receives the same FlexboxLayout.LayoutParams instance, so the width
            // written on the next line always goes onto that shared object and is the same each
            // time.
            setLayoutParamsWidthWithWeight(layout);
            layout.getLayoutParams().width = calcRecommendCommoditiesCoverWidth();
            final JSONObject jsonObject = recommendItem.getJSONObject(i);
            TextView tvName = (TextView) layout.findViewById(R.id.tvCommodityName);
            TextView tvPrice = (TextView) layout.findViewById(R.id.tvCommodityPrice);
            TextView tvPriceOriginal = (TextView) layout.findViewById(R.id.tvCommodityPriceOriginal);

            tvName.setText(jsonObject.getString("item_name"));
            tvPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("item_price"))));
            tvPriceOriginal.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("old_price"))));
            // 加删除线
            tvPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            ImageView ivCover = (ImageView) layout.findViewById(R.id.ivCommodityCoverPic);
            // The cover uses shared square params whose side equals the tile width.
            ivCover.setLayoutParams(createRecommendCoverLayoutParams());
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCover);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetail2Activity.class);
                    // The item id is read from the captured jsonObject when the tile is tapped,
                    // and each tile captures its own entry.
                    intent.putExtra("itemId", jsonObject.getString("id"));
                    startActivity(intent);
                }
            });
            fbRecommendList.addView(layout);
        }
        // The section is made visible only when there are items; with none it keeps whatever
        // visibility it already had.
        if (size > 0) {
            findView(R.id.layoutRecommendList).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when "is_favourable" is 1; otherwise the countdown and the special-sale layout are
     * left as they were. It reads the phase, the seconds left and the selling-phase length, sets
     * the label, then restarts the tick chain.
     */
    private void bindSpecialSale(JSONObject object) {
        if (object.getIntValue("is_favourable") == 1) {
            // 显示特卖剩余时间
            tempSpecialSaleStatus = object.getIntValue("favourable_status");
            tempSpecialSaleLeftTime = object.getIntValue("favourable_lasttimes");
            tempSpecialSaleLeftTimeStart2End = object.getIntValue("favourable_start2end");
            findViewById(R.id.layoutSpecial).setVisibility(View.VISIBLE);

            if (SALE_STATUS_START_LEFT == tempSpecialSaleStatus) {
                tvSaleStatusLabel.setText(getString(R.string.sale_status_start_left_label));
                tvSaleStatusValue.setText(getString(R.string.sale_status_start_left_time_format, formatSecondsToHours()));
                tvSaleStatusValue.setVisibility(View.VISIBLE);
            } else if (SALE_STATUS_END_LEFT == tempSpecialSaleStatus) {
                tvSaleStatusLabel.setText(getString(R.string.sale_status_end_left_label));
                tvSaleStatusValue.setText(getString(R.string.sale_status_end_left_time_format, formatSecondsToHours()));
                tvSaleStatusValue.setVisibility(View.VISIBLE);
            } else if (SALE_STATUS_FINISHED == tempSpecialSaleStatus) {
                tvSaleStatusLabel.setText(getString(R.string.sale_status_finished_label));
                tvSaleStatusValue.setVisibility(View.GONE);
                // For a finished sale this greys the special-sale layout and both purchase buttons
                // with one color. onBuyClick and onAddToShoppingCartClick refuse purchase in this
                // phase on their own.
                findViewById(R.id.layoutSpecial).setBackgroundColor(getResources().getColor(R.color.c_layoutinput_text_color));
                findViewById(R.id.tvAddToShoppingCart).setBackgroundColor(getResources().getColor(R.color.c_layoutinput_text_color));
                findViewById(R.id.tvBuy).setBackgroundColor(getResources().getColor(R.color.c_layoutinput_text_color));
                // 两按钮置灰
            }
            // Cancels any pending tick before a new chain starts. Without it, each refresh would
            // add another chain, and the countdown would fall by more than one second per second.
            removeHandler();
            countDownStep();
        }
    }

    private void bindTags(JSONArray tagsJSONArray) {
        int size = tagsJSONArray.size();
        if (size > 0) {
            layoutTag.setVisibility(View.VISIBLE);
            layoutTag.removeAllViews();
            for (int i = 0; i < size; i++) {
                TextView tv = createTagView();
                tv.setText(tagsJSONArray.getString(i));
                layoutTag.addView(tv);
            }
        } else {
            layoutTag.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a single tick one second ahead. Each tick schedules the next, so the chain runs until
     * removeHandler.
     */
    private void countDownStep() {
        if (handler == null) {
            handler = new CountDownHandler(this);
        }
        handler.sendEmptyMessageDelayed(CountDownHandler.MSG_WHAT_COUNT_DOWN, 1000);
    }

    /**
     * Builds one comment thumbnail. The URL tag is what the shared click listener passes on to
     * PhotoViewDialog.
     */
    private ImageView createCommentPic(String url) {
        ImageView img = new ImageView(context);
        img.setScaleType(ScaleType.CENTER_CROP);
        img.setLayoutParams(createCommentPicsLayoutParams());
        img.setOnClickListener(onCommentPicsClickListener);
        img.setTag(url);
        return img;
    }

    /**
     * Fits four square thumbnails in a row: the screen width minus 20dp and 30dp, divided by 4,
     * with a 10dp right margin on each. On a 1080px screen at density 3 this is (1080 − 60 − 90) /
     * 4 = 232px.
     */
    private LinearLayout.LayoutParams createCommentPicsLayoutParams() {
        if (tempRepliesPicLayoutParams == null) {
            int screenWidth = AppEnvironment.getScreenSize(context)[0];

            int rowWidth = screenWidth - AppEnvironment.dpToPx(context, 20) - AppEnvironment.dpToPx(context, 30);
            int width = rowWidth / 4;
            tempRepliesPicLayoutParams = new LinearLayout.LayoutParams(width, width);
            tempRepliesPicLayoutParams.setMargins(0, 0, dp2px_10(), 0);
        }
        return tempRepliesPicLayoutParams;
    }

    /**
     * Description:创建点赞头像
     */
    private CircleImageView createLikedUserAvatar() {
        CircleImageView cImg = new CircleImageView(context);
        cImg.setScaleType(ScaleType.CENTER_CROP);
        cImg.setLayoutParams(createLikedUserAvatarLayoutParams());
        return cImg;
    }

    /**
     * A 30dp square with a 10dp right margin, built once and shared by all avatars including the
     * "more" circle.
     */
    private LinearLayout.LayoutParams createLikedUserAvatarLayoutParams() {
        if (tempLikedUserAvatarLayoutParams == null) {
            int px = AppEnvironment.dpToPx(context, 30);
            tempLikedUserAvatarLayoutParams = new LinearLayout.LayoutParams(px, px);
            tempLikedUserAvatarLayoutParams.setMargins(0, 0, dp2px_10(), 0);
        }
        return tempLikedUserAvatarLayoutParams;
    }

    /**
     * A square whose side is the recommend tile width, so the cover fills its tile horizontally.
     */
    private LinearLayout.LayoutParams createRecommendCoverLayoutParams() {
        if (tempCommoditiesCoverLayoutParams == null) {
            tempCommoditiesCoverLayoutParams = new LinearLayout.LayoutParams(calcRecommendCommoditiesCoverWidth(), calcRecommendCommoditiesCoverWidth());
        }
        return tempCommoditiesCoverLayoutParams;
    }

    /**
     * Builds a new tag view for each call, with red bordered styling, 10dp by 5dp padding and 10sp
     * text, using the shared wrap-content params.
     */
    private TextView createTagView() {
        TextView tv = new TextView(context);
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border_ff3b3b_shape));
        tv.setLayoutParams(createTagViewLayoutParams());
        tv.setPadding(dp2px_10(), dp2px_5(), dp2px_10(), dp2px_5());
        tv.setTextSize(10);
        tv.setTextColor(getResources().getColor(R.color.c_ff3b3b));
        return tv;
    }

    private LinearLayout.LayoutParams createTagViewLayoutParams() {
        // Wrap-content in both directions with a 10dp gap to the right, built once for all tags.
        if (tempTagViewLayoutParams == null) {
            tempTagViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempTagViewLayoutParams.setMargins(0, 0, dp2px_10(), 0);
        }
        return tempTagViewLayoutParams;
    }

    private int dp2px_10() {
        // A cached value of 0 counts as "not yet computed", so a conversion that yields 0 is
        // simply redone on the next call.
        if (dp2px_10 == 0) {
            dp2px_10 = AppEnvironment.dpToPx(context, 10);
        }
        return dp2px_10;
    }

    private int dp2px_5() {
        if (dp2px_5 == 0) {
            dp2px_5 = AppEnvironment.dpToPx(context, 5);
        }
        return dp2px_5;
    }

    private String formatSecondsToHours() {
        // Formats the seconds left through DateUtils.formatDuration for both the start and end
        // countdown strings.
        return DateUtils.formatDuration(tempSpecialSaleLeftTime);
    }

    /**
     * A login token is required, and nothing opens before a detail response has filled
     * tempJsonData. isBuy tells the dialog whether it was opened from "buy" or "add to cart", so
     * callers must set it before calling.
     */
    private void forwardBuyDialog() {
        if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
            NotLoginDialog.show(context);
        } else if (tempJsonData != null) {
            CommodityDetailBuyDialog dialog = new CommodityDetailBuyDialog();
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putString("json", tempJsonData);
            bundle.putBoolean("isBuy", isBuy);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), CommodityDetailBuyDialog.class.getName());
        }
    }

    /**
     * Opens the liked-users screen with the stored detail JSON and the current like state. The
     * trailing "more" avatar is what calls it.
     */
    final void forwardLikedUsersList() {
        Intent intent = new Intent(context, CommodityLikedListActivity.class);
        intent.putExtra("json", tempJsonData);
        intent.putExtra("isLiked", isLiked);
        startActivity(intent);
    }

    /**
     * The profit passed to the share dialog is item_price_fee + item_price_reward summed as ints,
     * so 150 and 50 give "200". This is reached only from a successful share-link reply, whose
     * "un_item_url" arrives here as url.
     */
    private void forwardShare(String url) {
        // 分享佣金计算
        int item_price_fee = tempJSONObjectData.getIntValue("item_price_fee");
        int item_price_reward = tempJSONObjectData.getIntValue("item_price_reward");
        Bundle bundle = new Bundle();
        bundle.putString("profit", String.valueOf(item_price_fee + item_price_reward));
        ShareDialogForCommodityDetail shareDialog = new ShareDialogForCommodityDetail();
        shareDialog.setArguments(bundle);
        shareDialog.shareCommodity(tempJSONObjectData.getString("item_name"), url, tempJSONObjectData.getString("item_pic"), null).setWxTransaction("YTIDOMMOC")
                .show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Every listed id and both like views send their clicks to this activity's onClick, which
     * branches on the view id.
     */
    private void initListener() {
        setOnClickListener(new int[] { R.id.tvBuy, R.id.ivHeaderLeft, R.id.ivRefresh, R.id.ivHeaderRight });

        setOnClickListener(new int[] { R.id.tvMoreComment, R.id.tvAddToShoppingCart, R.id.tvSaleService });
        tvLike.setOnClickListener(this);
        tvCommentLike.setOnClickListener(this);
    }

    private void initView() {
        mDefaultIndicator = findView(R.id.indicator_default_circle);
        webView = findView(R.id.webView);
        initWebViewSetting(webView);
        tvCommodityNameSub = findView(R.id.tvCommodityNameSub);
        tvCommodityName = findView(R.id.tvCommodityName);
        tvCommodityDescribe = findView(R.id.tvCommodityDescribe);
        tvCommodityPrice = findView(R.id.tvCommodityPrice);
        tvCommodityPriceOriginal = findView(R.id.tvCommodityPriceOriginal);
        ivHaiTao = findView(R.id.ivHaiTao);
        tvCommodityProxyCount = findView(R.id.tvCommodityProxyCount);
        layoutSpecial = findView(R.id.layoutSpecial);
        layoutLikedUserAvatar = findView(R.id.layoutLikedUserAvatar);
        layoutLikedUserHeader = findView(R.id.layoutLikedUserHeader);
        layoutTag = findView(R.id.layoutTag);
        ivAfterSaleServicePic = findView(R.id.ivAfterSaleServicePic);
        tvLikedUserHeader = findView(R.id.tvLikedUserHeader);
        tvLike = findView(R.id.tvLike);
        tvSaleStatusLabel = findView(R.id.tvSaleStatusLabel);
        tvSaleStatusValue = findView(R.id.tvSaleStatusValue);
        fbRecommendList = findView(R.id.fbRecommendList);
        tvHeaderCenter = findView(R.id.tvHeaderCenter);
        ivPromotion = findView(R.id.ivPromotion);

        // 评论信息
        ivCommenterAvatar = findView(R.id.ivCommenterAvatar);
        tvCommenterNickName = findView(R.id.tvCommenterNickName);
        tvCommentTime = findView(R.id.tvCommentTime);
        tvCommentContent = findView(R.id.tvCommentContent);
        layoutCommentPics = findView(R.id.layoutCommentPics);
        tvCommentHeader = findView(R.id.tvCommentHeader);
        tvCommentHeader = findView(R.id.tvCommentHeader);
        tvCommentLike = findView(R.id.tvCommentLike);
    }

    /**
     * Sets up the WebView for the detail HTML with JavaScript, DOM storage, database,
     * multiple-window support and the default cache mode.
     */
    private void initWebViewSetting(WebView webView) {
        // Config the settings
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);
        webView.requestFocus();
        // Link taps are taken over: the URL loads in this same WebView with a Referer header set
        // to the page's original URL, and returning true marks the navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", view.getOriginalUrl());
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void onAddToShoppingCartClick() {
        // Refuses once the sale phase is finished. In every other phase, including pages with no
        // special sale where the status is still 0, it opens the dialog in cart mode.
        if (SALE_STATUS_FINISHED == tempSpecialSaleStatus) {
            toast("活动已结束");
        } else {
            isBuy = false;
            forwardBuyDialog();
        }
    }

    private void onBuyClick() {
        // Same phase check as add-to-cart, but it opens the dialog in buy mode.
        if (SALE_STATUS_FINISHED == tempSpecialSaleStatus) {
            toast("活动已结束");
        } else {
            isBuy = true;
            forwardBuyDialog();
        }
    }

    /**
     * Receives the image URL taken from the tapped thumbnail's tag and shows it in
     * PhotoViewDialog.
     */
    final void onCommentPicsClick(String tag) {
        PhotoViewDialog photoView = new PhotoViewDialog(context, tag);
        photoView.show(getSupportFragmentManager(), getClass().getName());
    }

    private void onMoreCommentClick() {
        Intent intent = new Intent(context, CommodityCommentListActivity.class);
        intent.putExtra("json", tempJsonData);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    private void onRefresh() {
        // The progress dialog is dismissed in onResponse for the detail reply, or in
        // onErrorResponse if the request fails.
        DialogUtils.showProgress(context, "正在刷新...");
        requestData();
    }

    /** 转发赚佣 */
    private void onRightClick() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("item_id", itemId);
        param.put("from_topic_id", "0");
        ApiClient.post(ApiEndpoint.Commodity_Post_Proxy.getUrl(), param, ApiEndpoint.Commodity_Post_Proxy.requestCode, this);
        DialogUtils.showProgress(context, "请稍候");
    }

    private void onSaleServiceClick() {
        new CommoditySaleServiceDialog().show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Drops any pending tick and the handler itself, so the next countDownStep builds a new one.
     * It does nothing harmful when no handler exists.
     */
    private void removeHandler() {
        if (handler != null) {
            handler.removeMessages(CountDownHandler.MSG_WHAT_COUNT_DOWN);
        }
        handler = null;
    }

    /**
     * Requires a login token. It sends the comment id that bindCommentInfo stored under tag_first,
     * and the reply adjusts the displayed like count.
     */
    private void requestCommentLike(View v) {
        if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
            NotLoginDialog.show(context);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("comment_id", (String) v.getTag(R.id.tag_first));
            ApiClient.post(ApiEndpoint.Commodity_COMMENT_LIKE.getUrl(), param, ApiEndpoint.Commodity_COMMENT_LIKE.requestCode, this);
        }
    }

    private void requestCommentList(int comment_count) {
        // 有可展示的评论才拉取
        if (comment_count > 0) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("page", "1");
            // limit 1 matches bindCommentInfo, which shows only the first comment.
            param.put("limit", "1");
            param.put("item_id", itemId);
            ApiClient.post(ApiEndpoint.Commodity_COMMENT_LIST.getUrl(), param, ApiEndpoint.Commodity_COMMENT_LIST.requestCode, this);
        }
    }

    private void requestData() {
        requestDetail();
    }

    /**
     * A GET with item_id as the query. Its reply arrives in onResponse under the
     * Commodity_Detail_Unproxy request code.
     */
    private void requestDetail() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("item_id", itemId);
        ApiClient.getWithQueryCallback(ApiEndpoint.Commodity_Detail_Unproxy.getUrl(), param, ApiEndpoint.Commodity_Detail_Unproxy.requestCode, this, getLoadingListener());
    }

    /** 点赞喜欢 */
    private void requestLike() {
        if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
            NotLoginDialog.show(context);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("item_id", itemId);
            ApiClient.post(ApiEndpoint.Commodity_LIKE.getUrl(), param, ApiEndpoint.Commodity_LIKE.requestCode, this);
        }
    }

    private void requestLikedList() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", "1");
        // Requests the first page of at most 6 likers; bindLikedList shows the avatars that come
        // back.
        param.put("limit", "6");
        param.put("item_id", itemId);
        ApiClient.post(ApiEndpoint.Commodity_LIKED_LIST.getUrl(), param, ApiEndpoint.Commodity_LIKED_LIST.requestCode, this);
    }

    /**
     * Tile width is (screen width − 40dp) / 3, rounded by divide to 0 decimals. On a 1080px
     * screen at density 3 that is (1080 − 120) / 3 = 320px. It is cached after the first call.
     */
    int calcRecommendCommoditiesCoverWidth() {
        if (tempCommoditiesCoverWidth == 0) {
            int screenWidth = AppEnvironment.getScreenSize(context)[0];
            int rowWidth = screenWidth - AppEnvironment.dpToPx(context, 40);
            tempCommoditiesCoverWidth = (int) PriceCalculator.divide(rowWidth, 3.0, 0);
        }
        return tempCommoditiesCoverWidth;
    }

    /**
     * One countdown tick: it first switches phase if the time reached zero, then decrements the
     * time, updates the text and schedules the next tick. With status 0 and 1 second left, the
     * first tick shows 0; the next tick moves to status 1, loads the selling-phase length (for
     * example 3600) and shows 3599 with the end label.
     */
    public void calcLeftTime() {
        leftTimeStatusCheck();
        tempSpecialSaleLeftTime--;
        if (SALE_STATUS_START_LEFT == tempSpecialSaleStatus) {
            tvSaleStatusValue.setText(getString(R.string.sale_status_start_left_time_format, formatSecondsToHours()));
            tvSaleStatusValue.setVisibility(View.VISIBLE);
        } else if (SALE_STATUS_END_LEFT == tempSpecialSaleStatus) {
            tvSaleStatusLabel.setText(getString(R.string.sale_status_end_left_label));
            tvSaleStatusValue.setText(getString(R.string.sale_status_end_left_time_format, formatSecondsToHours()));
            tvSaleStatusValue.setVisibility(View.VISIBLE);
        } else if (SALE_STATUS_FINISHED == tempSpecialSaleStatus) {
            tvSaleStatusLabel.setText(getString(R.string.sale_status_finished_label));
            tvSaleStatusValue.setVisibility(View.GONE);
        }
        countDownStep();
    }

    @Override
    public void finish() {
        super.finish();
        removeHandler();
    }

    /**
     * Phases change only when the time is exactly zero. Start becomes end and reloads the
     * selling-phase length; end becomes finished with 0 seconds left; finished never changes.
     */
    void leftTimeStatusCheck() {
        if (tempSpecialSaleLeftTime == 0) {
            if (SALE_STATUS_START_LEFT == tempSpecialSaleStatus) {
                tempSpecialSaleStatus = SALE_STATUS_END_LEFT;
                tempSpecialSaleLeftTime = tempSpecialSaleLeftTimeStart2End;
            } else if (SALE_STATUS_END_LEFT == tempSpecialSaleStatus) {
                tempSpecialSaleStatus = SALE_STATUS_FINISHED;
                tempSpecialSaleLeftTime = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch then handles the ids registered
        // in initListener.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tvAddToShoppingCart:
            onAddToShoppingCartClick();
            break;
        case R.id.tvBuy:
            onBuyClick();
            break;
        case R.id.ivRefresh:
            onRefresh();
            break;
        case R.id.ivHeaderLeft:
            finish();
            break;
        case R.id.ivHeaderRight:
            onRightClick();
            break;

        case R.id.tvMoreComment:
            onMoreCommentClick();
            break;
        case R.id.tvSaleService:
            onSaleServiceClick();
            break;
        case R.id.tvLike:
            requestLike();
            break;

        case R.id.tvCommentLike:
            // 评论点赞
            requestCommentLike(v);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail2);

        // The extras are read before initView and requestData, because the detail request needs
        // itemId.
        itemId = getIntent().getStringExtra("itemId");
        source = StringUtils.nullToEmpty(getIntent().getStringExtra("source"));
        initView();
        initListener();

        requestData();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        DialogUtils.dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDefaultIndicator.stopAutoScroll();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Every branch parses a JSON envelope in which "error" 0 means success and "msg" holds the
        // message to show. Only the detail and share-link branches dismiss the progress dialog.
        if (ApiEndpoint.Commodity_Detail_Unproxy.requestCode == requestCode) {

            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                tempJSONObjectData = jsonObject.getJSONObject("data");
                tempJsonData = tempJSONObjectData.toJSONString();
                bindCommodityInfo(tempJSONObjectData);
            } else {
                toast(jsonObject.getString("msg"));
            }
            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.Commodity_LIKED_LIST.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                bindLikedList(jsonObject.getJSONObject("data"));
            }
        } else if (ApiEndpoint.Commodity_LIKE.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                // A result of 1 means the item is now liked. The avatar list is then requested
                // again so the row reflects the change.
                isLiked = jsonObject.getJSONObject("data").getIntValue("result") == 1 ? true : false;
                tvLike.setSelected(isLiked);
                toast(jsonObject.getString("msg"));
                requestLikedList();
            } else {
                toast(jsonObject.getString("msg"));
            }
        } else if (ApiEndpoint.Commodity_COMMENT_LIKE.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                // This local variable shadows the field and refers only to the comment's like
                // state.
                boolean isLiked = jsonObject.getJSONObject("data").getIntValue("result") == 1 ? true : false;
                // The shown count is parsed back from the TextView and moved by one, so "5"
                // becomes "6" on like or "4" on unlike; the server's count is not read again.
                int num = Integer.parseInt(tvCommentLike.getText().toString());
                if (isLiked) {
                    tvCommentLike.setText(String.valueOf(++num));
                } else {
                    tvCommentLike.setText(String.valueOf(--num));
                }
                tvCommentLike.setSelected(isLiked);
            }
            // The message is shown after both success and failure.
            toast(jsonObject.getString("msg"));
        } else if (ApiEndpoint.Commodity_COMMENT_LIST.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                bindCommentInfo(jsonObject.getJSONObject("data"));
            }
        } else if (ApiEndpoint.Commodity_Post_Proxy.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                String url = jsonObject.getJSONObject("data").getString("un_item_url");
                forwardShare(url);
            } else {
                toast(jsonObject.getString("msg"));
            }
            DialogUtils.dismissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner scrolling that onPause stopped.
        mDefaultIndicator.startAutoScroll();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One listener shared by all comment thumbnails, which passes the tapped view's URL tag to
     * onCommentPicsClick.
     */
    OnClickListener onCommentPicsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onCommentPicsClick(v.getTag().toString());
        }
    };

    /**
     * Static, so it holds no implicit reference to the activity. The activity is reached only
     * through a WeakReference, and a tick that arrives after the activity has been collected is
     * dropped.
     */
    private static class CountDownHandler extends Handler {

        /**
         * The message code used both to post ticks and to remove them in removeHandler.
         */
        public static final int MSG_WHAT_COUNT_DOWN = 1615;
        private final WeakReference wActivity;

        public CountDownHandler(CommodityDetail2Activity activity) {
            wActivity = new WeakReference(activity);
        }

        private void onHandleCountDown() {
            final CommodityDetail2Activity activity = (CommodityDetail2Activity) wActivity.get();
            if (activity == null) {
                return;
            }
            activity.calcLeftTime();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WHAT_COUNT_DOWN:
                onHandleCountDown();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Builds one FlexboxLayout.LayoutParams with the tile width and wrap-content height, and sets
     * that same instance on every recommend tile.
     */
    void setLayoutParamsWidthWithWeight(LinearLayout layout) {
        if (tempLayoutParamsWidthWithWeight == null) {
            tempLayoutParamsWidthWithWeight = new FlexboxLayout.LayoutParams(calcRecommendCommoditiesCoverWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layout.setLayoutParams(tempLayoutParamsWidthWithWeight);
    }

}
