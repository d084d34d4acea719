/*
 * Bottom share sheet that sends one piece of content to the target the user taps, records a stat
 * event for that target, then closes. Callers first choose the content with one of the share*
 * builders, which create the ShareHelper on first use and set its content and isStoreShare. They
 * can then chain setWxTransaction before showing the dialog. When the fragment is re-created,
 * onCreateDialog rebuilds that content from saved state, then sets the layout through the
 * overridable setContentView, wires the click listeners and registers the Weibo API. Each click
 * points the helper at the currently attached activity before sharing.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.util.ShareContent;
import com.selberix.seller.util.ShareHelper;
import com.selberix.seller.stat.StatEventHelper;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享
 *
 */

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Chooses the stat event name. It is true only after shareStore and false after any other
     * builder.
     */
    private boolean isStoreShare = false;
    /**
     * Created lazily by the share* builders, and again from the saved state when the dialog is
     * made anew. setWxTransaction and every share click need one of those to have run first.
     */
    private ShareHelper shareUtil;

    /**
     * Created and registered anew by initFields each time the dialog is built. Only the Weibo
     * branch of share uses it.
     */
    IWeiboShareAPI mWeiboShareAPI;


    /**
     * Reads title and url from the current content. For example, after shareStore a Weibo tap logs
     * storeShare with the store name, the Weibo label and the store link.
     */
    private void onShareStat(String target) {
        ShareContent content = shareUtil.content;
        if (isStoreShare) {
            StatEventHelper.trackEvent(getContext(), "storeShare", content.title, target, content.url);
        } else {
            StatEventHelper.trackEvent(getContext(), "goodsShare", content.title, target, content.url);
        }
    }


    /**
     * The result of findViewById is used directly, so every id passed here must exist in the
     * layout that setContentView installed.
     */
    private void setOnClickListener(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(this);
        }
    }

    private void share(int viewId) {
        // The helper may have been built with an activity from an earlier attach, or before
        // attach, so it is repointed on every click.
        shareUtil.activity = getActivity();
        switch (viewId) {
            case R.id.tvShareToWechat:
                shareUtil.shareWeChatSession();
                // The stat is logged after the share call returns. An id not matched by any case
                // shares nothing and logs nothing.
                onShareStat(getString(R.string.wechat_label));
                break;
            case R.id.tvShareToWechatMoment:
                shareUtil.shareWeChatTimeline();
                onShareStat(getString(R.string.wechat_moment));
                break;
            case R.id.tvShareToSinaWeiBo:
                shareUtil.shareToWeibo(mWeiboShareAPI);
                onShareStat(getString(R.string.sina_weibo));
                break;
            case R.id.tvShareToQQ:
                shareUtil.shareToQq();
                onShareStat(getString(R.string.qq));
                break;
            case R.id.tvShareToCopyLink:
                shareUtil.copyLink();
                onShareStat(getString(R.string.copy_link));
                break;
            case R.id.tvShareToOther:
                shareUtil.shareSystem();
                onShareStat(getString(R.string.other));
                break;
        }
    }

    /**
     * A subclass that swaps the layout must keep all seven ids, including btnCancel.
     */
    protected void initClickListener(Dialog dialog) {
        setOnClickListener(dialog,
                R.id.tvShareToWechat,
                R.id.tvShareToWechatMoment,
                R.id.tvShareToSinaWeiBo,
                R.id.tvShareToQQ,
                R.id.tvShareToCopyLink,
                R.id.tvShareToOther,
                R.id.btnCancel
        );
    }

    protected void initFields() {
        // Runs after the layout and listeners are set, so each new dialog gets its own registered
        // Weibo API instance.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getContext(), "WEIBO_APP_KEY_PLACEHOLDER");
        mWeiboShareAPI.registerApp();
    }

    @Override
    public void onClick(View v) {

        // Cancel only dismisses. Every other wired id shares first and then dismisses, whether or
        // not the share succeeded.
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                share(v.getId());

                dismiss();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A dialog made anew, e.g. when the screen turns, gets back what its share builder gave it
        if (shareUtil != null) {
            ShareContent content = shareUtil.content;
            // The array order is title, description, imageUrl, url, transactionId, and
            // onCreateDialog reads it back by those indexes. The thumbnail is not saved, so
            // restored content has none.
            outState.putStringArray("share", new String[]{content.title, content.description, content.imageUrl, content.url, shareUtil.transactionId});
            outState.putBoolean("isStoreShare", isStoreShare);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] saved = savedInstanceState == null ? null : savedInstanceState.getStringArray("share");
        // Restores only when no builder has run on this instance, as after re-creation.
        // shareWebPage resets isStoreShare to false, so the saved flag must be read after that
        // call.
        if (shareUtil == null && saved != null) {
            shareWebPage(saved[0], saved[1], saved[2], saved[3]).setWxTransaction(saved[4]);
            isStoreShare = savedInstanceState.getBoolean("isStoreShare");
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
        // This call goes through the overridable method, so a subclass layout is in place before
        // initClickListener looks up ids.
        setContentView(dialog);

        initClickListener(dialog);
        initFields();

        return dialog;
    }


    /**
     * Subclasses override this to swap the layout while keeping the bottom gravity.
     */
    protected void setContentView(Dialog dialog) {

        dialog.setContentView(R.layout.dialog_share);
        // 设置显示的位置
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Precondition: a share* builder must have run first, otherwise shareUtil is still null.
     */
    public ShareDialog setWxTransaction(String transactionId) {
        shareUtil.transactionId = transactionId;
        return this;
    }

    public ShareDialog shareCommodity(String title, String url, String imageUrl, Bitmap thumbnail) {
        if (this.shareUtil == null) {
            // The activity given here is replaced in share before each use.
            this.shareUtil = new ShareHelper(getActivity());
        }

        ShopInfo shopInfo = BaseApplication.getInstance().getShopInfo(false);
        // The description comes from a string resource that takes shopInfo.logo as its format
        // argument.
        String description = BaseApplication.getInstance().getString(R.string.share_text_commodity, shopInfo.logo);
        ShareContent content = new ShareContent();
        content.description = description;
        content.title = title;
        content.url = url;
        content.imageUrl = imageUrl;
        // shareCommodity is the only builder that takes a thumbnail.
        content.thumbnail = thumbnail;
        shareUtil.content = content;
        isStoreShare = false;
        return this;
    }

    public ShareDialog shareStore() {
        if (this.shareUtil == null) {
            this.shareUtil = new ShareHelper(getActivity());
        }

        ShopInfo shopInfo = BaseApplication.getInstance().getShopInfo(false);
        StoreInfo storeInfo = BaseApplication.getInstance().getStoreInfo(false);
        String description = BaseApplication.getInstance().getString(R.string.share_text_store, shopInfo.logo);
        // Title, link and image all come from StoreInfo; only the description uses ShopInfo.
        String storeLink = storeInfo.storeUrl;
        ShareContent content = new ShareContent();
        content.description = description;
        content.title = storeInfo.name;
        content.url = storeLink;
        content.imageUrl = storeInfo.avatarUrl;
        shareUtil.content = content;
        isStoreShare = true;
        return this;
    }

    /**
     * Sets the same fields as shareWebPage and clears any thumbnail left by an earlier builder.
     */
    public ShareDialog shareSNSPosts(String title, String description, String icon, String url) {
        if (this.shareUtil == null) {
            this.shareUtil = new ShareHelper(getActivity());
        }

        ShareContent content = new ShareContent();
        content.description = description;
        content.title = title;
        content.url = url;
        content.imageUrl = icon;
        content.thumbnail = null;
        shareUtil.content = content;
        isStoreShare = false;
        return this;
    }

    /**
     * onCreateDialog also calls this to restore saved content after re-creation.
     */
    public ShareDialog shareWebPage(String title, String description, String icon, String url) {
        if (this.shareUtil == null) {
            this.shareUtil = new ShareHelper(getActivity());
        }

        ShareContent content = new ShareContent();
        content.description = description;
        content.title = title;
        content.url = url;
        content.imageUrl = icon;
        content.thumbnail = null;
        shareUtil.content = content;
        isStoreShare = false;
        return this;
    }
}
