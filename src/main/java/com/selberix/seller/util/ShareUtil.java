/*
 * Sends one ShareContent to WeChat chat, WeChat Moments, Sina Weibo, QQ, the clipboard or the
 * system share sheet. A caller fills ShareContent with its chained setters, passes it to
 * setShareContent (plus setWxTransaction for WeChat), then calls one share method. Every share
 * method reads shareContent, so it must be set first. The WeChat and Weibo paths take the
 * thumbnail from shareContent.thumb or, failing that, from the image loader's disk cache entry for
 * urlThumb. The stored activity supplies the context for starting screens, toasts and SDK calls.
 */
package com.selberix.seller.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.Config;
import com.selberix.seller.R;
import com.selberix.seller.weibo.AccessTokenKeeper;
import com.selberix.seller.weibo.FuckingSinaWeiBoRespActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * 分享工具
 */
public class ShareUtil {
    /**
     * Copied into the request transaction by both WeChat methods; Weibo builds its own from the
     * clock.
     */
    public String wxTransaction;
    public ShareContent shareContent;
    /**
     * Replaceable through setActivity, so the same instance can follow a new screen.
     */
    Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void shareToWeChat() {
        // The shared link travels as the WeChat webpage object, and title and content become the
        // card text.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.title;
        msg.description = shareContent.content;


        Bitmap thumb = shareContent.thumb;
        // Falls back to the cached file for urlThumb. If none is cached or decoding yields
        // nothing, the message goes out without thumbData.
        if (thumb == null) {
            File file = ImageLoader.getInstance().getDiskCache().get(shareContent.urlThumb);
            if (file != null)
                thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (thumb != null) {
            msg.thumbData = BitmapUtils.toByteArray(thumb);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = wxTransaction;
        req.message = msg;
        // WXSceneSession sends to a chat, unlike the Moments variant below.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    public void shareToWeChatMoment() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Moments shows the title followed by the content in quotes, so title New shop and content
        // Open today give New shop"Open today".
        msg.title = shareContent.title + "\"" + shareContent.content + "\"";
        msg.description = shareContent.content;


        Bitmap thumb = shareContent.thumb;
        if (thumb == null) {
            File file = ImageLoader.getInstance().getDiskCache().get(shareContent.urlThumb);
            if (file != null)
                thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (thumb != null) {
            msg.thumbData = BitmapUtils.toByteArray(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = wxTransaction;
        req.message = msg;
        // WXSceneTimeline posts to Moments rather than a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    public void shareToSinaWeiBo(IWeiboShareAPI mWeiboShareAPI) {

        // 1. 初始化微博的分享消息
        Bitmap thumb = shareContent.thumb;
        if (thumb == null) {
            File file = ImageLoader.getInstance().getDiskCache().get(shareContent.urlThumb);
            if (file != null)
                thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        //压缩缩略图
        if (thumb != null) {
            // The round trip through BitmapUtils.toByteArray and back gives the image object the
            // re-decoded bitmap instead of the original.
            byte[] bThumb = BitmapUtils.toByteArray(thumb);
            thumb = BitmapFactory.decodeByteArray(bThumb, 0, bThumb.length);
        }

        TextObject textObject = new TextObject();
        // Weibo gets no separate link object, so the URL is appended to the text after a space.
        textObject.text = shareContent.content + " " + shareContent.url;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;

        if (thumb != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(thumb);
            weiboMessage.imageObject = imageObject;
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", Config.WEIBO_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken accessToken = AccessTokenKeeper
                .readAccessToken(activity);
        // Without a saved token, the request goes out with an empty string.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
                Ln.i("微博分享 #onWeiboException WeiboException:" + arg0.getMessage());
            }

            @Override
            public void onComplete(Bundle bundle) {
                // A successful authorisation during sharing replaces the stored token used by
                // later shares.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(BaseApplication.getInstance(), newToken);
                Ln.i("微博分享 #onComplete bundle:" + bundle);
            }


            @Override
            public void onCancel() {
                Ln.i("微博分享 onCancel");
            }

        });

        // Started right after sendRequest returns, without waiting for any listener callback.
        Intent intent = new Intent(activity, FuckingSinaWeiBoRespActivity.class);
        activity.startActivity(intent);
    }

    public void shareToQQ() {
        // A fresh Tencent instance is created on every QQ share.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);

        Bundle params = new Bundle();
        // QQ receives the thumbnail as its URL rather than a bitmap, so neither thumb nor the disk
        // cache is used here.
        params.putInt("req_type", 1);
        params.putString("title", shareContent.title);
        params.putString("summary", shareContent.content);
        params.putString("targetUrl", shareContent.url);
        params.putString("imageUrl", shareContent.urlThumb);
        params.putString("appName", activity.getString(R.string.app_name));

        mTencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Ln.i("#shareToQQ onComplete " + o);
            }

            @Override
            public void onError(UiError uiError) {
                // Errors show the SDK message as a short toast, while cancel does nothing.
                Toast.makeText(activity, uiError.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only the URL is copied, under the label "label", and a toast confirms it.
     */
    public void shareToCopyLink() {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", shareContent.url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(BaseApplication.getInstance(), activity.getString(R.string.copyed), Toast.LENGTH_SHORT).show();
    }

    public void shareToOther() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // Content and URL are joined by one space, the same text Weibo gets.
        String message = shareContent.content + " " + shareContent.url;
        intent.putExtra(Intent.EXTRA_TEXT, message);

        intent.setType("text/plain");
        // The chooser is titled with the app name.
        activity.startActivity(Intent.createChooser(intent, BaseApplication.getInstance().getString(R.string.app_name)));
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    /**
     * Returns this so calls chain, for example new
     * ShareUtil(a).setShareContent(c).setWxTransaction(t).shareToWeChat().
     */
    public ShareUtil setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareUtil setWxTransaction(String wxTransaction) {
        this.wxTransaction = wxTransaction;
        return this;
    }


    /**
     * Holder filled through chained setters. Title, content and url feed the targets that use text
     * and links. urlThumb feeds QQ and the cache fallback, and thumb takes priority for WeChat and
     * Weibo.
     */
    public static class ShareContent {
        public String title;
        public String content;
        public String url;
        public String urlThumb;
        //thumb不一定要
        public Bitmap thumb;

        public ShareContent setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareContent setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareContent setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareContent setUrlThumb(String urlThumb) {
            this.urlThumb = urlThumb;
            return this;
        }

        public ShareContent setThumb(Bitmap thumb) {
            this.thumb = thumb;
            return this;
        }
    }


}
