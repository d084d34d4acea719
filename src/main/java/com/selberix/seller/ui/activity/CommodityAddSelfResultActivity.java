/*
 * Shows the result screen after a seller adds their own commodity, with preview, add-again and
 * share actions. Only an item_id extra is passed in, not the commodity details. The first preview
 * or share click therefore fetches the details from the self commodity detail endpoint and records
 * which action is waiting. onResponse fills the commodity field, and dispatchResponse then resumes
 * that action, so later clicks use the stored commodity without another request. Sharing goes
 * through a ShareHelper whose content is built once and reused, and the id of the clicked view
 * chooses the channel.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.ShareContent;
import com.selberix.seller.util.ShareHelper;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.HashMap;
import java.util.Map;

public class CommodityAddSelfResultActivity extends BaseFragmentActivity implements ResponseCallback{
    /**
     * Null until the detail request succeeds; preview and share check it to decide whether they
     * must fetch first.
     */
    Commodity commodity;
    /**
     * The action to resume once the commodity arrives; each click that needs a fetch overwrites
     * it, so only the latest one runs.
     */
    private int action;
    int action_preview = 1;
    int action_share = 2;
    /**
     * Id of the share view last clicked; share() reads it to pick the channel, which may happen
     * only after the detail response.
     */
    private int viewId;
    private ShareHelper shareUtil;
    IWeiboShareAPI mWeiboShareAPI;
    // Continues the action that was waiting for the commodity details
    private void dispatchResponse(){
        if(action == action_preview){
            onPreviewClick();
        }else if(action == action_share){
            share();
        }
    }
    /**
     * Opens the add screen again and finishes this one, so back navigation does not return to this
     * result.
     */
    private void onAddAgainClick(){
        startActivity(CommodityAddSelfActivity.class);
        finish();
    }
    private void onPreviewClick(){
        if(commodity == null){
            action = action_preview;
            requestCommodityDetail();
        }else{
            Intent intent = new Intent(context, SimpleWebViewActivity.class);
            intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_COMMODITY_PREVIEW);
            // The same commodity url goes under both the URL and url keys, alongside name and
            // thumbUrl.
            intent.putExtra("URL", commodity.url);
            intent.putExtra("name", commodity.name);
            intent.putExtra("url", commodity.url);
            intent.putExtra("thumbUrl", commodity.picUrl);
            startActivity(intent);
        }

    }
    private void requestCommodityDetail(){
        Map<String, String> params = new HashMap<>();
        // item_id comes from the intent that started this activity; the response comes back to
        // onResponse and is matched by requestCode.
        params.put("item_id", getIntent().getStringExtra("item_id"));
        ApiClient.getWithQuery(ApiEndpoint.Commodity_Detail_Self.getUrl(), params, ApiEndpoint.Commodity_Detail_Self.requestCode, this);
    }
    private void setShareContent() {
        if (commodity == null) {
            action = action_share;
            requestCommodityDetail();
        } else {
            ShareContent content = new ShareContent();
            // The description is the share text resource formatted with the logo from the shop
            // info.
            content.description = BaseApplication
                    .getInstance()
                    .getString(
                            R.string.share_text_commodity,
                            BaseApplication.getInstance().getShopInfo(false).logo);
            content.title = commodity.name;
            content.url = commodity.url;
            content.imageUrl = commodity.picUrl;
            content.thumbnail = null;
            shareUtil.content = content;
            shareUtil.transactionId = "YTIDOMMOC";
            // Content is set now, so this call to share() goes straight to the channel switch
            // instead of coming back here.
            share();
        }
    }
    private void share() {
        // On the first share the chain is share, setShareContent, the detail request, onResponse,
        // dispatchResponse, share, setShareContent and then share, which finally sends; once
        // content is set, later clicks skip to the switch.
        if (shareUtil.content == null) {
            setShareContent();
        } else {
            switch (viewId) {
                case R.id.tvShareToWechat:
                    shareUtil.shareWeChatSession();
                    break;
                case R.id.tvShareToWechatMoment:
                    shareUtil.shareWeChatTimeline();
                    break;
                case R.id.tvShareToSinaWeiBo:
                    shareUtil.shareToWeibo(mWeiboShareAPI);
                    break;
                case R.id.tvShareToQQ:
                    shareUtil.shareToQq();
                    break;
                case R.id.tvShareToCopyLink:
                    shareUtil.copyLink();
                    break;
                case R.id.tvShareToOther:
                    shareUtil.shareSystem();
                    break;

                default:
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnPreview:
                onPreviewClick();
                break;
            case R.id.btnAddAgain:
                onAddAgainClick();
                break;
            // Every id other than preview and add-again is treated as a share channel; ids outside
            // the six share views reach share()'s default branch and send nothing.
            default: {
                viewId = v.getId();
                share();
                break;
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_add_self_result);
        getHeaderView().setCenterText(R.string.activity_add_self_result).addBackIcon();
        setOnClickListener(new int[] { R.id.btnAddAgain, R.id.btnPreview });
        setOnClickListener(new int[] { R.id.tvShareToWechat,
                R.id.tvShareToWechatMoment, R.id.tvShareToSinaWeiBo,
                R.id.tvShareToQQ, R.id.tvShareToCopyLink,
                R.id.tvShareToOther, });
        // The share helper and the Weibo API are created here, before any click can reach share().
        shareUtil = new ShareHelper(this);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only the detail response is handled; with error 0 the commodity is built from item_name,
        // item_pic and un_item_url, otherwise the server msg is shown and the pending action is
        // not run.
        if(ApiEndpoint.Commodity_Detail_Self.requestCode == requestCode){
            JSONObject res = JSON.parseObject(response);
            int error = res.getIntValue("error");
            if(error == 0){
                JSONObject data = res.getJSONObject("data");
                commodity = new Commodity();
                commodity.name = data.getString("item_name");
                commodity.picUrl = data.getString("item_pic");
                commodity.url = data.getString("un_item_url");
                dispatchResponse();
            }else{
                toast(res.getString("msg"));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
    }
}
