/*
 * Builds a discovery screen from one banner request whose JSON data object feeds several sections:
 * a looping banner slider (key "1"), a horizontal topic list (key "4"), ad blocks with optional
 * item rows (key "2") and a group-buy grid ("together"). Each banner response then fires two more
 * requests, one for the search hint and one for a paged recommendation grid. All three responses
 * come back through onResponse and are told apart by request code. Taps on slides, topics, items
 * and "more" links all go through startActivityByType, which picks a screen from a type string.
 * Scroll position drives a fading header and a back-to-top button, and a QR scan result becomes a
 * jump, a web page or a copy prompt.
 */
package com.selberix.seller.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter;
import com.selberix.seller.adapter.ItemClickListener;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.activity.CommodityCategory2Activity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityListProxyActivity;
import com.selberix.seller.ui.activity.CommoditySearchActivity;
import com.selberix.seller.ui.activity.DiscoverTopicActivity;
import com.selberix.seller.ui.widget.BaseScrollView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Acts both as the slider's click listener and as the single callback for all three requests, so
 * onResponse and onErrorResponse must branch on the request code.
 */
public class DiscoverFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener, ResponseCallback {

    /**
     * Banner slider whose auto-scroll is started after slides are added and again in each
     * onResume, and stopped in onPause.
     */
    private InfiniteIndicatorLayout mDefaultIndicator;
    ImageView ivBackToTop;
    BaseScrollView scrollView;
    private View vHeaderBackgroundHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    FlexboxLayout flexbox;
    FlexboxLayout flexboxGroupBuyCommodities;
    FlexboxLayout flexboxCommodityRecommend;
    private RecycleViewTopicAdapter topicAdapter;
    /**
     * Set by pull-to-refresh and cleared by the banner response or by any error. While it is true,
     * the banner response leaves the slider untouched.
     */
    boolean isRefresh = false;
    private final int REQUEST_CODE_QRCODE = 1558;//二维码扫描请求码
    /**
     * Assigned in onFragmentInit. All three bind methods inflate item views with it, so none of
     * them may run before that.
     */
    LayoutInflater inflater;

    /**
     * Cached pixel widths in which 0 means not yet computed. The calc methods fill them once from
     * the screen width.
     */
    int tempCommoditiesCoverWidth;
    int tempCommoditiesCoverWidthOfStyleThree;
    /**
     * Shared layout params. One instance of each is handed to every cover image or cell of its
     * style, so changing that object's size changes every view holding it.
     */
    LinearLayout.LayoutParams tempCommoditiesCoverLayoutParams;
    RelativeLayout.LayoutParams tempCommoditiesCoverLayoutParamsOfStyleThree;
    FlexboxLayout.LayoutParams tempLayoutParamsWidthWithWeight;
    FlexboxLayout.LayoutParams tempLayoutParamsWidthWithWeightOfStyleThree;

    public DiscoverFragment() {
        super(R.layout.fragment_discover);
    }

    /**
     * 创建图片大小参数
     */
    private LinearLayout.LayoutParams createCommentPicsLayoutParams() {
        // Built on first use and then reused for every three-per-row cover. Width and height both
        // equal the cover width, so the image is square.
        if (null == tempCommoditiesCoverLayoutParams) {
            tempCommoditiesCoverLayoutParams = new LinearLayout.LayoutParams(
                    calcCommoditiesCoverWidth(),
                    calcCommoditiesCoverWidth());
        }
        return tempCommoditiesCoverLayoutParams;
    }
    private RelativeLayout.LayoutParams createCommentPicsLayoutParamsOfStyleThree() {
        // Same pattern for the two-per-row recommendation covers, which are square at half the
        // usable width.
        if (null == tempCommoditiesCoverLayoutParamsOfStyleThree) {
            tempCommoditiesCoverLayoutParamsOfStyleThree = new RelativeLayout.LayoutParams(
                    calcCommoditiesCoverWidthOfStyleThree(),
                    calcCommoditiesCoverWidthOfStyleThree());
        }
        return tempCommoditiesCoverLayoutParamsOfStyleThree;
    }

    /**
     * 渐变
     */
    final void headerBackgroundGradient(int val) {
        // Only offsets up to 800 update the header. divide is asked for offset / 800 with scale 2,
        // so scrollY 400 asks for 0.5 and scrollY 0 for fully transparent. Above 800 the alpha
        // keeps whatever value was last set.
        if (val <= 800) {
            float v = (float) PriceCalculator.divide(val, 800.0, 2);
            vHeaderBackgroundHolder.setAlpha(v);
        }
    }

    /**
     * 页面事件监听器
     */
    private void initListener() {
        // Reads scrollView, ivBackToTop and vHeaderBackgroundHolder, so it must run after
        // initView. Each scroll callback starts a new slide animation and updates the header fade.
        scrollView.setOnScrollListener(new BaseScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // 100 is the offset threshold. Past it, the back-to-top button is pulled to the
                // spacer's position; at or below it, the button is sent off the bottom of the
                // screen.
                if (scrollY > 100) {
                    stickTopSlideIn();
                } else {
                    stickTopSlideOut();
                }
                headerBackgroundGradient(scrollY);
            }
        });
        ivBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.scrollTo(0, 0);
            }
        });
        // onClick handles only the recommend refresh button of these two. bindGroupBuy sets its
        // own listener directly on tvViewMoreGroupBuy once group-buy data arrives.
        setOnClickListener(R.id.tvCommodityRecommendRefresh,R.id.tvViewMoreGroupBuy);
    }

    /**
     * 初始化状态栏高度
     */
    private void initStatusBar() {
        // From KitKat on, the header background holder grows by the status bar height and a spacer
        // of exactly that height is shown, so the title row starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null == vHeaderBackgroundHolder) {
                vHeaderBackgroundHolder = findViewById(R.id.vHeaderBackgroundHolder);
            }
            int statusBarHeight = getStatusBarHeight();
            // The height is added to, not assigned, so this method must run once per view; a
            // second call would grow the header again.
            vHeaderBackgroundHolder.getLayoutParams().height += statusBarHeight;
            View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
            vStatusBarHolder.setVisibility(View.VISIBLE);
            vStatusBarHolder.getLayoutParams().height = statusBarHeight;
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The left and right title views act as the scan and category buttons and the center view
        // as the search box; their clicks are handled in onClick.
        setOnClickListener(R.id.centerView, R.id.leftView, R.id.rightView);
        ((TextView) findViewById(R.id.leftView)).setText(R.string.discover_scan);
        ((TextView) findViewById(R.id.rightView)).setText(R.string.discover_category);
        // the search hint keeps its dark text readable on the dark header colour
        findViewById(R.id.centerView).setBackgroundResource(R.drawable.bg_search_hint_shape);
        if (null == vHeaderBackgroundHolder) {
            vHeaderBackgroundHolder = findViewById(R.id.vHeaderBackgroundHolder);
        }
        mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
        ivBackToTop = (ImageView) findViewById(R.id.ivBackToTop);
        scrollView = (BaseScrollView) findViewById(R.id.scrollView);
        //专题
        RecyclerView recyclerViewTopic = (RecyclerView) findViewById(R.id.recyclerViewTopic);
        recyclerViewTopic.setHasFixedSize(true);
        // Horizontal topic strip, refilled from key "4" of each successful banner response.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTopic.setLayoutManager(linearLayoutManager);
        topicAdapter = new RecycleViewTopicAdapter(context);
        recyclerViewTopic.setAdapter(topicAdapter);
        topicAdapter.setOnRecycleViewItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // onBindViewHolder tags each item view with its DiscoverBanner under tag_first,
                // and the tag is read back here to choose the target screen.
                DiscoverBanner discoverBanner = (DiscoverBanner) view.getTag(R.id.tag_first);
                startActivityByType(discoverBanner.to_type, discoverBanner.to_value, discoverBanner.title);
            }
        });
        flexbox = (FlexboxLayout) findViewById(R.id.flexbox);
        flexboxGroupBuyCommodities = (FlexboxLayout) findViewById(R.id.flexboxGroupBuyCommodities);
        flexboxCommodityRecommend = (FlexboxLayout) findViewById(R.id.flexboxCommodityRecommend);
    }

    /**
     * 请求默认搜索词
     */
    private void requestDefaultSearchHint() {
        ApiClient.getWithQuery(ApiEndpoint.Discover_Search_Hint.getUrl(), null, ApiEndpoint.Discover_Search_Hint.requestCode, this);
    }

    /**
     * Page number for the recommendation grid, starting at 1. Only the refresh button increments
     * it, so pull-to-refresh re-requests whatever page is current.
     */
    int commodityRecommendPage = 1;

    private void requestCommodityRecommend() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(commodityRecommendPage));
        // Four items per page. bindCommodityRecommend replaces the whole grid with each page
        // instead of appending to it.
        map.put("limit", "4");
        ApiClient.getWithQuery(ApiEndpoint.Discover_COMMODITY_RECOMMEND.getUrl(), map, ApiEndpoint.Discover_COMMODITY_RECOMMEND.requestCode, this);
    }

    /**
     * 请求发现页数据
     */
    final void requestDiscoverData() {
        // The entry request of the screen, used both by onFragmentInit and by pull-to-refresh; its
        // response triggers the other two requests.
        ApiClient.getWithQueryCallback(ApiEndpoint.Discover_Banner.getUrl(), null, ApiEndpoint.Discover_Banner.requestCode, this, getLoadingListener());
    }

    /**
     * 回到顶部按钮滑入
     */
    final void stickTopSlideIn() {
        // The target y is the spacer view's current y, so the button lands wherever the layout
        // places that placeholder. It is made visible as the 500 ms animation starts.
        float y = findViewById(R.id.spaceHolder).getY();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBackToTop, "y", y).setDuration(500);
        objectAnimator.start();
        ivBackToTop.setVisibility(View.VISIBLE);
    }

    /**
     * 回到顶部按钮滑出屏幕
     */
    final void stickTopSlideOut() {
        // The target y is the screen height (second element of getScreenSize). That puts the
        // button's top edge at the bottom of the screen, so it slides out of view.
        int[] screenSize = AppEnvironment.getScreenSize(context);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBackToTop, "y", screenSize[1]).setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivBackToTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * 初始化下拉刷新配置
     */
    protected void initSwipeRefreshLayoutConfig() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull shows a progress dialog, re-requests the banner data and sets isRefresh so the
        // slider is kept. The response or an error later clears the spinner, the dialog and the
        // flag.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DialogUtils.showProgress(context, "正在刷新...");
                requestDiscoverData();
                isRefresh = true;
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);
        // The pull must travel 300 px before a refresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan started from leftView is handled here; on RESULT_OK the decoded text
        // arrives in the "data" extra.
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
            String dataString = data.getStringExtra("data");
            // Expected form is prefix#key:value. The '#' must sit at index 2 or later and the key
            // after it must be at least 2 characters long, otherwise the text goes to scanCopy.
            // Example: "ab#go_item:123" gives keyIndex 2, substring "go_item:123", ':' at 7, key
            // "go_item" and value "123", which opens the detail screen for item 123.
            int keyIndex = dataString.indexOf("#");
            if (keyIndex > 1) {
                int keyValueSymbol = dataString.substring(keyIndex + 1).indexOf(":");
                if (keyValueSymbol > 1) {
                    String substring = dataString.substring(keyIndex + 1);//#代表开始位
                    String key = substring.substring(0, keyValueSymbol);
                    String value = substring.substring(keyValueSymbol + 1);
                    if ("go_item".endsWith(key)) {
                        Intent intent = new Intent(context, CommodityDetail2Activity.class);
                        intent.putExtra("itemId", value);
                        startActivity(intent);
                    } else if ("go_college".endsWith(key)) {
                        Intent intent = new Intent(context, SimpleWebViewActivity.class);
                        // The value is appended to BASE_URL under /college/ and opened in the
                        // in-app web view.
                        intent.putExtra("URL", ApiEndpoint.BASE_URL + "/college/" + value);
                        startActivity(intent);
                    } else {
                        // Unrecognised keys fall back to the whole scanned text, not the parsed
                        // value.
                        scanCopy(dataString);
                    }
                } else {
                    scanCopy(dataString);
                }
            } else {
                scanCopy(dataString);
            }
        }
    }

    private void scanCopy(final String dataString) {
        // Text that StringUtils.isUrl accepts opens in the in-app web view. Anything else is shown
        // in a confirm dialog whose OK button copies it to the clipboard and confirms with a
        // toast.
        if (StringUtils.isUrl(dataString)) {
            Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
            intent.putExtra("URL", dataString);
            startActivity(intent);
        } else {
            DialogUtils.showConfirmDialog(context, dataString, null, "复制内容", false, new ConfirmDialogCallback() {
                @Override
                public void onOkClick() {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(dataString);
                    toast("复制成功");
                }

                @Override
                public void onCancelClick() {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.leftView:
                // The scanner is started for a result so its text comes back to onActivityResult
                // under REQUEST_CODE_QRCODE.
                Intent intent = new Intent(context, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QRCODE);
                break;
            case R.id.rightView:
                startActivity(CommodityCategory2Activity.class);
                break;
            case R.id.centerView:
                startActivity(CommoditySearchActivity.class);
                break;
            case R.id.tvCommodityRecommendRefresh:
                // The page is advanced before the request is sent. The progress dialog is closed
                // by the recommendation response or by onErrorResponse.
                commodityRecommendPage++;
                requestCommodityRecommend();
                DialogUtils.showProgress(context, "请稍候");
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        //处理失败的情况
        DialogUtils.dismissProgress();
        // Every failed request, whatever its code, closes the dialog, clears the refresh flag and
        // stops the spinner, so a failed refresh does not leave the indicator running.
        isRefresh = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onFragmentInit(Bundle arguments) {
        // Order matters: the inflater and views must exist before listeners are wired, the swipe
        // layout before any error can reach onErrorResponse, and all of them before the first
        // request.
        inflater = LayoutInflater.from(context);
        initStatusBar();
        initView();
        initListener();
        initSwipeRefreshLayoutConfig();
        requestDiscoverData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is paused and restarts in onResume.
        mDefaultIndicator.stopAutoScroll();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        //处理成功的结果
        if (ApiEndpoint.Discover_Banner.requestCode == requestCode) {
            // Both follow-up requests go out on every banner response, refreshes included, and
            // before its error code is checked.
            requestDefaultSearchHint();
            requestCommodityRecommend();
            JSONObject parseObject = JSON.parseObject(response);
            // An error of 0 means success. On any other value every section keeps its current
            // content.
            if (0 == parseObject.getIntValue("error")) {
                JSONObject data = parseObject.getJSONObject("data");
                // The slider is filled only on the first load. On a refresh no slides are added,
                // while the topics, group buy and ad blocks below are rebuilt.
                if (!isRefresh) {
                    List<DiscoverBanner> banners = JSON.parseArray(data.getString("1"), DiscoverBanner.class);
                    startCircleIndicator(banners);
                }
                List<DiscoverBanner> banners2 = JSON.parseArray(data.getString("4"), DiscoverBanner.class);
                // The topic list is emptied and refilled from key "4" on every successful banner
                // response.
                topicAdapter.getList().clear();
                topicAdapter.setList(banners2);
                topicAdapter.notifyDataSetChanged();
                //拼购商品
                bindGroupBuy(data);
                bindDataToFlexbox(data);
            } else {
                parseObject.getString("msg");
            }
            // Reached on success and on a non-zero error alike, so the spinner and dialog close in
            // both cases.
            DialogUtils.dismissProgress();
            isRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
        /*发现页搜索提示*/
        } else if (ApiEndpoint.Discover_Search_Hint.requestCode == requestCode) {
            JSONObject parseObject = JSON.parseObject(response);
            // On success the hint text replaces the center view's text; otherwise the center view
            // keeps what it had.
            if (0 == parseObject.getIntValue("error")) {
                JSONObject data = parseObject.getJSONObject("data");
                String text = data.getString("text");
                ((TextView) findViewById(R.id.centerView)).setText(text);
            }
        /*推荐商品*/
        } else if (ApiEndpoint.Discover_COMMODITY_RECOMMEND.requestCode == requestCode) {
            JSONObject parseObject = JSON.parseObject(response);
            if (0 == parseObject.getIntValue("error")) {
                JSONObject data = parseObject.getJSONObject("data");
                bindCommodityRecommend(data);
            } else {
                parseObject.getString("msg");
            }
            // Closes the dialog opened by the refresh button.
            DialogUtils.dismissProgress();
        }
    }

    void bindCommodityRecommend(final JSONObject data) {
        // The grid is emptied first, so each page replaces the last one, and an empty list leaves
        // the grid empty.
        flexboxCommodityRecommend.removeAllViews();
        final JSONArray array = data.getJSONArray("list");
        int size = array.size();
        for (int i = 0; i < size; i++) {
            RelativeLayout viewLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_discover_item_commodity_style_three, flexboxCommodityRecommend, false);
            // Every cell shares one params object sized to the two-per-row width, so the width
            // written on the next line lands in that shared object.
            setLayoutParamsWidthWithWeightOfStyleThree(viewLayout);
            viewLayout.getLayoutParams().width = calcCommoditiesCoverWidthOfStyleThree();
            final JSONObject jsonObject = array.getJSONObject(i);
            ImageView ivCommodityCoverPic = (ImageView) viewLayout.findViewById(R.id.ivCommodityCoverPic);
            TextView tvCommodityName = (TextView) viewLayout.findViewById(R.id.tvCommodityName);
            TextView tvCommodityNameSub = (TextView) viewLayout.findViewById(R.id.tvCommodityNameSub);
            TextView tvCommodityPrice = (TextView) viewLayout.findViewById(R.id.tvCommodityPrice);
            TextView tvCommodityPrice2 = (TextView) viewLayout.findViewById(R.id.tvCommodityPrice2);
            ImageView ivHaiTao = (ImageView) viewLayout.findViewById(R.id.ivHaiTao);
            ImageView ivPromotion = (ImageView) viewLayout.findViewById(R.id.ivPromotion);
            TextView tvInventoryStatus = (TextView) viewLayout.findViewById(R.id.tvInventoryStatus);

            ivCommodityCoverPic.setLayoutParams(createCommentPicsLayoutParamsOfStyleThree());
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCommodityCoverPic);

            //include_num 组合商品数量
            int includeNum= jsonObject.getIntValue("include_num");
            // A bundle of several pieces prefixes the name with the count and shows a per-piece
            // price from integer division of item_price. For example, item_price 2990 with
            // include_num 3 gives 996, dropping the remainder 2. An include_num of 0, 1 or absent
            // shows the plain name.
            if (includeNum >1) {
                tvCommodityName.setText(Html.fromHtml("<font color=\"#f24717\">" + includeNum + "件装 | </font>" + jsonObject.getString("item_name")));
                int price =jsonObject.getIntValue("item_price")/includeNum;
                tvCommodityPrice2.setText(context.getString(R.string.commodity_price_single_format, PriceCalculator.formatFenToYuan(String.valueOf(price))));
                tvCommodityPrice2.setVisibility(View.VISIBLE);
            } else {
                tvCommodityName.setText(jsonObject.getString("item_name"));
                tvCommodityPrice2.setVisibility(View.GONE);
            }

            tvCommodityNameSub.setText(jsonObject.getString("item_sub_name"));

            tvCommodityPrice.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("item_price"))));


            //海淘地址标志
            if (!StringUtils.isEmpty(jsonObject.getString("item_place_full_ico"))) {
                ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_place_full_ico"), ivHaiTao);
                ivHaiTao.setVisibility(View.VISIBLE);
            } else {
                ivHaiTao.setVisibility(View.GONE);
            }
            //参加活动
            if (1 == jsonObject.getIntValue("is_join_active")) {
                ivPromotion.setVisibility(View.VISIBLE);
            } else {
                ivPromotion.setVisibility(View.GONE);
            }
            // An item_num of 1 to 10 shows a low-stock label and 0 shows sold out; 0 is also what
            // getIntValue returns for a missing field. Above 10 or negative hides the label.
            int itemNum = jsonObject.getIntValue("item_num");
            if (itemNum > 0 && itemNum <= 10) {
                //库存不足,加透明度
                tvInventoryStatus.setText(context.getString(R.string.commodity_inventory_status_not_enough));
                tvInventoryStatus.setBackgroundColor(context.getResources().getColor(R.color.c_ff3b3b_60));
                tvInventoryStatus.setVisibility(View.VISIBLE);
            } else if (itemNum == 0) {
                //已售罄
                tvInventoryStatus.setText(context.getString(R.string.commodity_inventory_status_sold_out));
                tvInventoryStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent_60));
                tvInventoryStatus.setVisibility(View.VISIBLE);
            } else {
                tvInventoryStatus.setVisibility(View.GONE);
            }

            // Recommendation cells open the detail screen with the item_id field.
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityByType("item", jsonObject.getString("item_id"), jsonObject.getString("item_name"));
                }
            });
            flexboxCommodityRecommend.addView(viewLayout);
        }

    }

    void bindDataToFlexbox(JSONObject dataJson) {
        // The container is emptied first. Each object in key "2" becomes an ad block whose banner
        // jumps by that object's own to_type and to_value.
        flexbox.removeAllViews();
        JSONArray ads2 = dataJson.getJSONArray("2");
        int adSize = ads2.size();
        for (int i = 0; i < adSize; i++) {
            final JSONObject jsonObject = ads2.getJSONObject(i);
            LinearLayout viewLayout = (LinearLayout) inflater.inflate(R.layout.fragment_discover_recommend_item, flexbox, false);
            ImageView iv = (ImageView) viewLayout.findViewById(R.id.ivRecommendItemBanner);
            ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("pic"), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityByType(jsonObject.getString("to_type"), jsonObject.getString("to_value"), jsonObject.getString("title"));
                }
            });
            // Only when have_items is 1 are the block's items added, each as a three-per-row cell
            // with a price, a struck-through old price and a square cover.
            if (1 == jsonObject.getIntValue("have_items")) {
                JSONArray ads2Items = jsonObject.getJSONArray("items");
                int ads2ItemsSize = ads2Items.size();
                // Cells go into the block's second child view, which the cast requires to be a
                // FlexboxLayout.
                for (int k = 0; k < ads2ItemsSize; k++) {
                    //推荐商品样式一
                    LinearLayout viewItemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_discover_item_commodity_style_one, viewLayout, false);
                    // These cells share the three-per-row params object with the group-buy cells,
                    // so the width written next applies to all of them.
                    setLayoutParamsWidthWithWeight(viewItemLayout);
                    viewItemLayout.getLayoutParams().width = calcCommoditiesCoverWidth();
                    final JSONObject jsonObject1 = ads2Items.getJSONObject(k);
                    TextView tvCommodityName = (TextView) viewItemLayout.findViewById(R.id.tvCommodityName);
                    TextView tvCommodityPrice = (TextView) viewItemLayout.findViewById(R.id.tvCommodityPrice);
                    TextView tvCommodityPriceOriginal = (TextView) viewItemLayout.findViewById(R.id.tvCommodityPriceOriginal);
                    tvCommodityName.setText(jsonObject1.getString("item_name"));
                    tvCommodityPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject1.getString("item_price"))));
                    tvCommodityPriceOriginal.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject1.getString("old_price"))));
                    tvCommodityPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
                    ImageView ivCommodityCoverPic = (ImageView) viewItemLayout.findViewById(R.id.ivCommodityCoverPic);
                    ivCommodityCoverPic.setLayoutParams(createCommentPicsLayoutParams());
                    ImageLoaderConfig.getImageLoader().displayImage(jsonObject1.getString("item_pic"), ivCommodityCoverPic);
                    viewItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Items in ad blocks use the "id" field as the item id, unlike
                            // recommendations, which use item_id.
                            startActivityByType("item", jsonObject1.getString("id"), jsonObject1.getString("item_name"));
                        }
                    });
                    ((FlexboxLayout) viewLayout.getChildAt(1)).addView(viewItemLayout);
                }
            }
            flexbox.addView(viewLayout);
        }
    }

    /**
     * 绑定拼购商品
     */
    void bindGroupBuy(final JSONObject data) {
        flexboxGroupBuyCommodities.removeAllViews();
        final JSONObject together = data.getJSONObject("together");
        // A total of 0 hides the whole group-buy section. Otherwise every entry in list is shown
        // and the section is made visible.
        if (together.getIntValue("total") != 0) {
            JSONArray groupBuyArray = together.getJSONArray("list");
            int groupBuyArraySize = groupBuyArray.size();
            for (int i = 0; i < groupBuyArraySize; i++) {
                //拼购样式二
                LinearLayout viewItemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_discover_item_commodity_style_two, flexboxGroupBuyCommodities, false);
                // Cells take the shared three-per-row params, whose width is already the cover
                // width, so no width is set again here.
                setLayoutParamsWidthWithWeight(viewItemLayout);
                final JSONObject jsonObject = groupBuyArray.getJSONObject(i);
                TextView tvCommodityName = (TextView) viewItemLayout.findViewById(R.id.tvCommodityName);
                TextView tvCommodityPrice = (TextView) viewItemLayout.findViewById(R.id.tvCommodityPrice);
                TextView tvCommodityPriceOriginal = (TextView) viewItemLayout.findViewById(R.id.tvCommodityPriceOriginal);
                tvCommodityName.setText(jsonObject.getString("item_name"));
                tvCommodityPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("item_price"))));
                tvCommodityPriceOriginal.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(jsonObject.getString("old_price"))));
                tvCommodityPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
                ImageView ivCommodityCoverPic = (ImageView) viewItemLayout.findViewById(R.id.ivCommodityCoverPic);
                ivCommodityCoverPic.setLayoutParams(createCommentPicsLayoutParams());
                ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCommodityCoverPic);
                viewItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group-buy cells open their url in the web view rather than the detail
                        // screen.
                        startActivityByType("url", jsonObject.getString("url"), jsonObject.getString("item_name"));
                    }
                });
                flexboxGroupBuyCommodities.addView(viewItemLayout);
            }
            //加载拼购的查看更多
            View layoutGroupBuy = findViewById(R.id.layoutGroupBuy);
            // The "more" link is rebound on each response to the current together.url, with no
            // title.
            layoutGroupBuy.findViewById(R.id.tvViewMoreGroupBuy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityByType("url", together.getString("url"), null);
                }
            });
            layoutGroupBuy.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutGroupBuy).setVisibility(View.GONE);
        }
    }

    /**
     * 按类型跳转页面
     */
    final void startActivityByType(String to_type, String to_value, String title) {
        // Dispatches on the four DiscoverBanner type strings. An unknown or null type does
        // nothing, because equals is called on the constants. Topic and type screens also get the
        // title; item and url screens get only the value.
        if (DiscoverBanner.TYPE_TOPIC.equals(to_type)) {
            Intent intent = new Intent(context, DiscoverTopicActivity.class);
            intent.putExtra("topic_id", to_value);
            intent.putExtra("topic_title", title);
            startActivity(intent);
        } else if (DiscoverBanner.TYPE_ITEM.equals(to_type)) {
            Intent intent = new Intent(context, CommodityDetail2Activity.class);
            intent.putExtra("itemId", to_value);
            startActivity(intent);
        } else if (DiscoverBanner.TYPE_TYPE.equals(to_type)) {
            Intent intent = new Intent(context, CommodityListProxyActivity.class);
            intent.putExtra("id", to_value);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (DiscoverBanner.TYPE_URL.equals(to_type)) {
            Intent intent = new Intent(context, SimpleWebViewActivity.class);
            intent.putExtra("URL", to_value);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mDefaultIndicator.startAutoScroll();
    }

    private void startCircleIndicator(List<DiscoverBanner> banners) {
        // The index is 1-based and stored as text so onSliderClick can report which slide was
        // tapped. Each bundle carries everything needed to navigate, since a click hands back only
        // the slider.
        int index = 1;
        for (DiscoverBanner discoverBanner : banners) {
            DefaultSliderView sliderView = new DefaultSliderView(context);
            sliderView.image(discoverBanner.pic).
                    setOnSliderClickListener(this).
                    setImageLoader(ImageLoaderConfig.getImageLoader());
            //初始化bundle data
            sliderView.getBundle()
                    .putString("index", String.valueOf(index));
            sliderView.getBundle()
                    .putString("pic", discoverBanner.pic);
            sliderView.getBundle()
                    .putString("type", discoverBanner.to_type);
            sliderView.getBundle()
                    .putString("value", discoverBanner.to_value);
            sliderView.getBundle()
                    .putString("title", discoverBanner.title);
            // Slides are appended to the indicator; onResponse calls this method only on the first
            // load, not on refresh.
            mDefaultIndicator.addSlider(sliderView);
            index++;
        }
        mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mDefaultIndicator.startAutoScroll();
    }

    /**
     * 广告图点击事件
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Navigation happens first, and only then is a custom stats event named discovery_Row1
        // sent describing the slide.
        String type = slider.getBundle().getString("type");
        String value = slider.getBundle().getString("value");
        String title = slider.getBundle().getString("title");
        startActivityByType(type, value, title);

        //统计事件
        String index = slider.getBundle().getString("index");
        String pic = slider.getBundle().getString("pic");
        // Properties rejects null values, so a field the slide lacks is reported as empty.
        Properties properties = new Properties();
        // index needs no null guard, because startCircleIndicator sets it on every slide.
        properties.setProperty("index", index);
        properties.setProperty("pic", StringUtils.nullToEmpty(pic));
        properties.setProperty("title", StringUtils.nullToEmpty(title));
        properties.setProperty("to_type", StringUtils.nullToEmpty(type));
        properties.setProperty("to_value", StringUtils.nullToEmpty(value));
        StatService.trackCustomKVEvent(context, "discovery_Row1", properties);
    }

    /**
     * 计算商品图宽度
     */
    int calcCommoditiesCoverWidth() {
        // Three covers per row in the space left after 40 dp of side padding. For a 1080 px screen
        // where 40 dp is 120 px, divide is asked for (1080 − 120) / 3 = 320 with scale 0. The
        // result is computed once and cached.
        if (tempCommoditiesCoverWidth == 0) {
            int padding = AppEnvironment.dpToPx(context, 40);//左右padding
            int[] screenSize = AppEnvironment.getScreenSize(context);
            tempCommoditiesCoverWidth = (int) PriceCalculator.divide(screenSize[0] - padding, 3.0, 0);
        }
        return tempCommoditiesCoverWidth;
    }
    int calcCommoditiesCoverWidthOfStyleThree() {
        // Two covers per row after 30 dp of padding. At 1080 px, with 30 dp as 90 px, this asks
        // for (1080 − 90) / 2 = 495.
        if (tempCommoditiesCoverWidthOfStyleThree == 0) {
            int padding = AppEnvironment.dpToPx(context, 30);//左右padding
            int[] screenSize = AppEnvironment.getScreenSize(context);
            tempCommoditiesCoverWidthOfStyleThree = (int) PriceCalculator.divide(screenSize[0] - padding, 2.0, 0);
        }
        return tempCommoditiesCoverWidthOfStyleThree;
    }

    void setLayoutParamsWidthWithWeight(LinearLayout linearLayout) {
        // Created on first use and given to every three-per-row cell, so all those cells hold the
        // same params object.
        if (tempLayoutParamsWidthWithWeight == null) {
            tempLayoutParamsWidthWithWeight = new FlexboxLayout.LayoutParams(calcCommoditiesCoverWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        linearLayout.setLayoutParams(tempLayoutParamsWidthWithWeight);
    }
    void setLayoutParamsWidthWithWeightOfStyleThree(RelativeLayout relativeLayout) {
        // Same lazily shared params object, used by every two-per-row recommendation cell.
        if (tempLayoutParamsWidthWithWeightOfStyleThree == null) {
            tempLayoutParamsWidthWithWeightOfStyleThree = new FlexboxLayout.LayoutParams(calcCommoditiesCoverWidthOfStyleThree(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        relativeLayout.setLayoutParams(tempLayoutParamsWidthWithWeightOfStyleThree);
    }

    /**
     * 发现页Banner模型
     */
    public static class DiscoverBanner {
        /**
         * These are the to_type values that startActivityByType recognises. The public fields
         * below are filled by fastjson from JSON keys of the same names.
         */
        public static final String TYPE_TOPIC = "topic";
        public static final String TYPE_ITEM = "item";
        public static final String TYPE_TYPE = "type";
        public static final String TYPE_URL = "url";
        public String title;
        public String pic;
        public String to_type;
        public String to_value;
    }

    /**
     * 专辑列表RecyclerView适配器
     */
    static class RecycleViewTopicAdapter extends BaseListAdapter {
        public RecycleViewTopicAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds only this ViewHolder type.
            ViewHolder viewHolder = ((ViewHolder) holder);
            DiscoverBanner discoverBanner = (DiscoverBanner) list.get(position);
            ImageLoaderConfig.getImageLoader().displayImage(discoverBanner.pic, viewHolder.ivTopicItemBanner);
            // This tag is what the ItemClickListener set in initView reads to open the topic's
            // target.
            viewHolder.itemView.setTag(R.id.tag_first, discoverBanner);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_discover_topic_item, parent, false);
            // The adapter itself is registered as each item view's click listener.
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        /**
         * 专辑视图holder
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivTopicItemBanner;

            public ViewHolder(View itemView) {
                super(itemView);
                ivTopicItemBanner = (ImageView) itemView.findViewById(R.id.ivTopicItemBanner);
            }
        }
    }
}
