/*
 * Shows one commodity's detail to a seller and lets them list it, buy it, share it or preview it.
 * onCreate reads the itemId extra and starts the detail and cart-count requests. The detail
 * response lands in onResponse, which copies the JSON into the fragmentParams Bundle, builds a
 * two-page vertical pager from it and, when is_haitao is 1, fills the tax views. fragmentParams
 * stays null until the first successful detail response, and the buy, share and preview paths all
 * read it. Clicks arrive through onClick, EventBus messages through onEvent while the activity is
 * started, and the base info fragment opens the tax rule panel through onTaxRuleClick.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.dialog.CommodityDetailBuyDialog;
import com.selberix.seller.ui.dialog.CommodityDetailProxyedDialog;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.ui.fragment.CommodityDetailBaseInfoFragment;
import com.selberix.seller.ui.fragment.CommodityDetailMoreInfoFragment;
import com.selberix.seller.ui.widget.BadgeView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityDetailActivity extends BaseFragmentActivity implements ResponseCallback, CommodityDetailBaseInfoFragment.OnTaxRuleClickListener{
    /**
     * Set once in onCreate from the itemId extra, and sent as item_id in both the detail request
     * and the proxy request.
     */
    private String itemId;
    /**
     * Copied from is_uned in each detail response and 0 until then. While it is 0 or below, the
     * add-commodity tap sends the proxy request. Any non-zero value in a response switches the
     * screen to the listed layout.
     */
    private int is_uned;
    /**
     * False for the first load and true once the refresh icon has been used; onResponse copies it
     * into fragmentParams under isRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Never null after onCreate; it is written into fragmentParams when the buy dialog opens.
     */
    private String source;
	/**
	 * Arguments for both pager fragments and for the buy dialog. Each successful detail response
	 * replaces it, and it is null before the first one.
	 */
	Bundle fragmentParams;
    /**
     * 纵向viewpager
     */
    private VerticalViewPager verticalViewPager;

    /**
     * Fills the tax rule note and the tax amount from string fields of the detail response, and
     * each number string must parse as a double. The note rate is the tariff divided by 100, and
     * the tax is tariff times price divided by 1000000. For example, tariff 1190 gives a note rate
     * of 11.90, and with price 10000 the tax is 1190 × 10000 / 1000000 = 11.90.
     */
    private void calcTax(String itemPrice, String haitaoTariff, String haitaoAllowance) {
        String tax = PriceCalculator.formatTwoDecimals(PriceCalculator.divide(Double.parseDouble(haitaoTariff), 100.0, 2));
        String amount = PriceCalculator.formatFenToYuan(haitaoAllowance);
        TextView tvTaxRuleNote = (TextView) findView(R.id.tvTaxRuleNote);
        tvTaxRuleNote.setText(getString(R.string.commodity_tax_rule_format, tax, amount));

        double price = Double.parseDouble(itemPrice);
        double tariff = Double.parseDouble(haitaoTariff);
        tax = PriceCalculator.formatTwoDecimals(PriceCalculator.divide(PriceCalculator.multiply(tariff, price), 1000000.0, 2));
        TextView tvTax = (TextView) findView(R.id.tvTax);
        tvTax.setText(getString(R.string.currency_sign_format, tax));
    }

    /**
     * 显示已代理商品对话框
     */
    final void forwardCommodityProxyedDialog(String url) {
        // Called after a successful proxy request with un_item_url from its data, which reaches
        // the dialog as its url argument.
        CommodityDetailProxyedDialog dialog = new CommodityDetailProxyedDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    /**
     * Opens the preview in SimpleWebViewActivity and passes the url under both URL and url,
     * together with the item name and picture. It reads fragmentParams, so it is only valid after
     * a detail response has arrived; it is reached only through onEvent.
     */
    private void forwardPreview(String url) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_COMMODITY_PREVIEW);
        intent.putExtra("name", fragmentParams.getString("item_name"));
        intent.putExtra("url", url);
        intent.putExtra("thumbUrl", fragmentParams.getString("item_pic"));
        startActivity(intent);
    }

    /**
     * Shares the item name, the given url and the item picture through ShareDialog. Like
     * forwardPreview, it reads fragmentParams and is reached from onEvent.
     */
    private void forwardShare(String url) {
        ShareDialog dialog = new ShareDialog();
        dialog.shareCommodity(fragmentParams.getString("item_name"), url, fragmentParams.getString("item_pic"), null).setWxTransaction("YTIDOMMOC").show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * 初始化纵向viewpager适配器
     */
    private void initAdapter(Bundle arguments) {
        // A new adapter with new fragment instances is made on every successful detail response,
        // so a refresh replaces both pages. Page 0 is base info and page 1 is more info, and both
        // are built from the same arguments Bundle.
        CommodityDetailFragmentPagerAdapter adapter = new CommodityDetailFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(context, CommodityDetailBaseInfoFragment.class, arguments);
        adapter.addFragment(context, CommodityDetailMoreInfoFragment.class, arguments);
        verticalViewPager.setAdapter(adapter);
    }

    /**
     * 代理商品后，修改布局样式
     */
    final void onCommodityProxyed() {
        // Switches the add-commodity area to its listed state with a new icon, label and
        // background. It replaces the click listener set in onCreate, so later taps open
        // CommodityManageActivity instead of going through onClick's login check and proxy
        // request.
        View layoutAddCommodity = findView(R.id.layoutAddCommodity);
        TextView tvAddCommodityLabel = (TextView) findView(R.id.tvAddCommodityLabel);
        ImageView ivAddCommodityIcon = (ImageView) findView(R.id.ivAddCommodityIcon);

        Drawable addCommodityIcon = getResources().getDrawable(R.mipmap.ic_commodity_proxyed);
        ivAddCommodityIcon.setBackgroundDrawable(addCommodityIcon);
        tvAddCommodityLabel.setText("商品已上架");
        layoutAddCommodity.setBackgroundColor(getResources().getColor(R.color.c_8ec163_20));
        layoutAddCommodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommodityManageActivity.class);
            }
        });
    }

    /**
     * 代理商品
     */
    private void onLayoutAddCommodityClick() {
        // Only items not yet listed are sent, so when is_uned is above 0 the tap does nothing.
        // With error 0 the layout switches and the dialog opens with data.un_item_url; any other
        // error toasts the server msg.
        if (is_uned <= 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("item_id", itemId);
            params.put("from_topic_id", "0");
            String apiUrl = ApiEndpoint.Commodity_Post_Proxy.getUrl();
            ApiClient.post(apiUrl, params, ApiEndpoint.Commodity_Post_Proxy.requestCode, new DefaultResponseListener() {
                @Override
                public void onResponse(String response, int requestCode) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("error") == 0) {
                        toast("上架成功");
                        JSONObject data = jsonObject.getJSONObject("data");
                        onCommodityProxyed();
                        forwardCommodityProxyedDialog(data.getString("un_item_url"));
                    } else {
                        toast(jsonObject.getString("msg"));
                    }
                }
            });
        }
    }

    /**
     * 刷新控制
     */
    private void onRefresh() {
        // The progress dialog is dismissed either by onResponse for the detail code or by
        // onErrorResponse; the cart-count response does not dismiss it.
        DialogUtils.showProgress(context, "正在刷新...");
        requestDetail();
        requestShoppingCartCount();
        // Set after both requests are issued; later detail responses copy true into fragmentParams
        // for the fragments.
        isRefresh = true;
    }

    /**
     * 请求商品详情
     */
    private void requestDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        String apiUrl = ApiEndpoint.Commodity_Detail_Unproxy.getUrl();
        // The activity itself is the callback, so the result arrives in onResponse or
        // onErrorResponse and is matched by Commodity_Detail_Unproxy.requestCode.
        ApiClient.getWithQueryCallback(apiUrl, params, ApiEndpoint.Commodity_Detail_Unproxy.requestCode, this, getLoadingListener());
    }

    /**
     * 请求商品购物车数量
     */
    private void requestShoppingCartCount() {
        String apiUrl = ApiEndpoint.Commodity_ShoppingCart_Count.getUrl();
        // Sends no query params. With error 0, a count above 0 shows the badge with that number (a
        // count of 3 shows "3"), and 0 or below hides it. A non-zero error leaves the badge as it
        // was.
        ApiClient.getWithQuery(apiUrl, null, ApiEndpoint.Commodity_ShoppingCart_Count.requestCode, new DefaultResponseListener() {
            @Override
            public void onResponse(String response, int requestCode) {
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("error") == 0) {
                    int count = jsonObject.getJSONObject("data").getIntValue("count");
                    if (count > 0) {
                        BadgeView badgeView = (BadgeView) findView(R.id.bvHeaderRightIcon);
                        badgeView.setText(String.valueOf(count));
                        badgeView.show();
                    } else {
                        BadgeView badgeView = (BadgeView) findView(R.id.bvHeaderRightIcon);
                        badgeView.hide();
                    }
                }
            }
        });
    }

    private void toShoppingCart() {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        // The cart page URL carries the session token from BaseApplication as its usersession
        // query value.
        String url = ApiEndpoint.BASE_URL + "/wap/cart?usersession=" + BaseApplication.getInstance().getToken();
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, and the cases below cover the ids
        // registered in onCreate.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ivRuleNoteClose:
                // Hides the tax rule panel that onTaxRuleClick shows.
                findViewById(R.id.layoutTaxRule).setVisibility(View.GONE);
                break;
            case R.id.layoutAddCommodity:
                // When the session value is empty, only the login dialog is shown.
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                    return;
                }
                onLayoutAddCommodityClick();
                break;
            case R.id.layoutBuy:
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                    return;
                }
                // Nothing to buy until a detail response has built fragmentParams.
                if (fragmentParams == null) {
                    return;
                }
                // source and isBuy are written into fragmentParams, the same object that was
                // passed to initAdapter. They stay there until the next detail response replaces
                // the Bundle.
                CommodityDetailBuyDialog dialog = new CommodityDetailBuyDialog();
                fragmentParams.putString("source", source);
                fragmentParams.putBoolean("isBuy", true);
                dialog.setArguments(fragmentParams);
                dialog.show(getSupportFragmentManager(), CommodityDetailBuyDialog.class.getName());
                break;
            case R.id.ivHeaderLeft:
                finish();
                break;
            case R.id.ivRefresh:
                onRefresh();
                break;
            case R.id.ivHeaderRight:
                toShoppingCart();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);

        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
        setOnClickListener(new int[]{R.id.ivRuleNoteClose, R.id.layoutAddCommodity, R.id.layoutBuy, R.id.ivHeaderLeft, R.id.ivRefresh, R.id.ivHeaderRight});
        // Null if the extra is missing; it goes into the request params unchanged.
        itemId = getIntent().getStringExtra("itemId");
        // source is passed through nullToEmpty before it is stored. It is only used when the buy dialog
        // opens.
        source = StringUtils.nullToEmpty(getIntent().getStringExtra("source"));
        // Both requests start when the screen is created, and onRefresh repeats the same pair
        // later.
        requestDetail();
        requestShoppingCartCount();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Dismisses the progress dialog for any failed request, whatever code it carries.
        DialogUtils.dismissProgress();
    }

    /**
     * Code 18101 refreshes the cart badge. Code 13101 carries a view id in args[0], and for share and
     * preview a url String in args[1]. Other codes and ids are ignored.
     */
    public void onEvent(EventMessage messageEvent) {
        int requestCode = messageEvent.what;
        if (18101 == requestCode) {
            requestShoppingCartCount();
        } else if (13101 == requestCode) {
            // args[0] is unboxed from Integer, so a null or any other type there throws.
            int actionCode = (Integer) messageEvent.args[0];
            switch (actionCode) {
                case R.id.tvCommodityManagement:
                    startActivity(CommodityManageActivity.class);
                    break;
                case R.id.tvShare:
                    String url = (String) messageEvent.args[1];
                    forwardShare(url);
                    break;
                case R.id.tvPreview:
                    String url2 = (String) messageEvent.args[1];
                    forwardPreview(url2);
                    break;
            }
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only the detail request uses this callback, and responses with other codes are ignored.
        // The progress dialog is dismissed whether error is 0 or not.
        if (ApiEndpoint.Commodity_Detail_Unproxy.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                is_uned = data.getIntValue("is_uned");
                String itemName = data.getString("item_name");
                if (is_uned != 0) {//已上架
                    onCommodityProxyed();
                }

                // A new Bundle is made each time, so keys added for the buy dialog do not carry
                // into the next load. Besides the single fields, the whole data object is also
                // kept as a JSON string under json.
                fragmentParams = new Bundle();
                fragmentParams.putBoolean("isRefresh", isRefresh);
                fragmentParams.putString("itemId", itemId);
                fragmentParams.putString("json", data.toJSONString());
                fragmentParams.putString("item_name", itemName);
                fragmentParams.putString("item_price", data.getString("item_price"));
                fragmentParams.putString("item_price_fee", data.getString("item_price_fee"));
                fragmentParams.putString("item_num", data.getString("item_num"));
                fragmentParams.putString("un_count", data.getString("un_count"));
                fragmentParams.putInt("express_fee", data.getIntValue("express_fee"));
                fragmentParams.putString("item_pic", data.getString("item_pic"));
                fragmentParams.putInt("have_attr", data.getIntValue("have_attr"));
                fragmentParams.putInt("is_haitao", data.getIntValue("is_haitao"));
                fragmentParams.putString("haitao_bonded", data.getString("haitao_bonded"));
                fragmentParams.putString("haitao_tariff", data.getString("haitao_tariff"));
                fragmentParams.putString("haitao_allowance", data.getString("haitao_allowance"));
                fragmentParams.putInt("include_num", data.getIntValue("include_num"));
                fragmentParams.putString("item_place_full_ico", data.getString("item_place_full_ico"));
                fragmentParams.putInt("is_join_active", data.getIntValue("is_join_active"));
                fragmentParams.putString("item_price_reward", data.getString("item_price_reward"));
                fragmentParams.putInt("item_return_bean", data.getIntValue("item_return_bean"));
                fragmentParams.putInt("is_join_active", data.getIntValue("is_join_active"));
                fragmentParams.putInt("sold_count", data.getIntValue("sold_count"));
                fragmentParams.putInt("item_place_id", data.getIntValue("item_place_id"));
                fragmentParams.putInt("is_favourable", data.getIntValue("is_favourable"));
                fragmentParams.putString("favourable_start", data.getString("favourable_start"));
                fragmentParams.putString("favourable_end", data.getString("favourable_end"));
                fragmentParams.putString("old_price", data.getString("old_price"));
                fragmentParams.putInt("buy_min", data.getIntValue("buy_min"));
                fragmentParams.putInt("only_buy", data.getIntValue("only_buy"));
                // item_pics is copied into a String array, with each element cast to String.
                JSONArray picsArray = data.getJSONArray("item_pics");
                String[] picUrls = new String[picsArray.size()];
                for (int i = 0; i < picsArray.size(); i++) {
                    picUrls[i] = (String) picsArray.get(i);
                }
                fragmentParams.putStringArray("item_pics", picUrls);
                fragmentParams.putString("item_detail", data.getString("item_detail"));

                // business_company supplies the company name and phone for the fragments.
                JSONObject company = data.getJSONObject("business_company");
                fragmentParams.putString("company_name", company.getString("company_name"));
                fragmentParams.putString("company_tel", company.getString("company_tel"));

                // The pager is built only after every key is in place, because the fragments
                // receive this Bundle as their arguments.
                initAdapter(fragmentParams);

                // The tax views are filled only when is_haitao is exactly 1; any other value
                // leaves them untouched.
                if (fragmentParams.getInt("is_haitao") == 1) { //计算税费
                    calcTax(fragmentParams.getString("item_price"), fragmentParams.getString("haitao_tariff"), fragmentParams.getString("haitao_allowance"));
                }
            } else {
                toast(jsonObject.getString("msg"));
            }
            DialogUtils.dismissProgress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is registered only between onStart and onStop, so onEvent runs only in that
        // window. registerSticky also delivers the latest sticky event of a matching type straight
        // away.
        EventBus.getDefault().registerSticky(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTaxRuleClick() {
        // Called by the base info fragment. The panel is made visible and gets this activity as
        // its click listener, and ivRuleNoteClose hides it again.
        View layoutTaxRule = findViewById(R.id.layoutTaxRule);
        layoutTaxRule.setVisibility(View.VISIBLE);
        layoutTaxRule.setOnClickListener(this);
    }

    /**
     * Holds a fixed list of fragments created up front. getItem returns the stored instance for a
     * position instead of making a new one.
     */
    public class CommodityDetailFragmentPagerAdapter extends FragmentPagerAdapter {
        private List list = new ArrayList();

        public CommodityDetailFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Context context, Class clss, Bundle args) {
            // Fragment.instantiate builds the fragment by class name with args as its arguments,
            // and the order of addFragment calls sets the page order.
            list.add(Fragment.instantiate(context, clss.getName(), args));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) list.get(position);
        }
    }
}
