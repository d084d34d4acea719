/*
 * Sends the page described by content to a WeChat chat, the WeChat timeline, Weibo, QQ, the
 * clipboard or the system share sheet, using activity as the context. content must be set before
 * any share call, and transactionId before the WeChat ones. WeChat and Weibo need a thumbnail,
 * found in this order: a bitmap in content, then the disk-cached file for imageUrl. Failing both,
 * the image is downloaded into a throwaway ImageView and a callback class finishes the send later,
 * reading this object's fields at that moment.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.Config;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.weibo.AccessTokenKeeper;
import com.selberix.seller.weibo.FuckingSinaWeiBoRespActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;

public final class ShareHelper {
    
    public ShareHelper(Activity activity) {
        
        super();
        
        this.activity = activity;
    }
    
    /**
     * Every share method reads this, and so does WeiboImageCallback when its download finishes.
     */
    public ShareContent content;
    
    public final void shareWeChatSession() {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = content.url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = content.title;
        message.description = content.description;
        Bitmap thumbnail = content.thumbnail;
        
        if (thumbnail == null) {
            // Looks up the disk cache file saved for imageUrl. This calls
            // ImageLoader.getInstance() directly, so the loader must already be initialized, as
            // ImageLoaderConfig.getImageLoader does.
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(content.imageUrl);
            if (cacheFile != null) {
                // If the file cannot be decoded, the result is null and the download branch below
                // runs.
                thumbnail = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        
        if (thumbnail != null) {
            
            message.thumbData = BitmapUtils.toByteArray(thumbnail);
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Uses whatever transactionId the caller stored. WeChat echoes this value back in its
            // response.
            req.transaction = transactionId;
            req.message = message;
            // The session scene targets a chat. shareWeChatTimeline differs only in using the
            // timeline scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            BaseApplication.getInstance().getWxApi().sendReq(req);
            
        }
        else {
            
            // The ImageView is only a load target and is never shown. WeChatSessionCallback sends
            // the message once the image arrives. It handles only completion, so a failed download
            // sends nothing.
            ImageLoader.getInstance().displayImage(content.imageUrl, new ImageView(activity),
                    new WeChatSessionCallback(this, message));
        }
        
    }
    
    /**
     * Copied into each WeChat request, including requests sent later by the download callbacks.
     */
    public String transactionId;
    
    public final void shareToWeibo(IWeiboShareAPI weiboShareAPI) {
        
        // Looks for a thumbnail in the same order as the WeChat methods.
        Bitmap thumbnail = content.thumbnail;
        
        if (thumbnail == null) {
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(content.imageUrl);
            if (cacheFile != null) {
                thumbnail = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        
        if (thumbnail != null) {
            
            byte[] thumbData = BitmapUtils.toByteArray(thumbnail);
            // The bitmap is turned into bytes by BitmapUtils and decoded again, so the attached
            // image is a new Bitmap built from those bytes.
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
            
            TextObject textObject = new TextObject();
            // Example: description "Sale" and url "u1" give "Sale u1". A null description becomes
            // the text "null".
            textObject.text = content.description + " " + content.url;
            
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
            
            sendWeiboMessage(weiboShareAPI, weiboMessage);
            
        }
        else {
            
            // WeiboImageCallback builds the same message from the downloaded image and then calls
            // sendWeiboMessage.
            ImageLoader.getInstance().displayImage(content.imageUrl, new ImageView(activity),
                    new WeiboImageCallback(this, weiboShareAPI));
        }
    }
    
    /**
     * Last step shared by both Weibo paths: wraps the message in a request, adds the app
     * credentials and any saved token, sends it, then opens the response activity.
     */
    final void sendWeiboMessage(IWeiboShareAPI weiboShareAPI, WeiboMultiMessage weiboMessage) {
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // A millisecond timestamp serves as the transaction id, so two sends in the same
        // millisecond would share one.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // The third argument is the comma-separated permission scope, requested together with the
        // redirect URL from Config.
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", Config.WEIBO_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
        // With no saved token, an empty string is passed. WeiboAuthCallback saves a token when
        // authorization completes, so later shares can reuse it.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        
        weiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthCallback(this));
        // The response activity class from the weibo package is started as soon as sendRequest
        // returns, without waiting for the share result.
        activity.startActivity(new Intent(activity, FuckingSinaWeiBoRespActivity.class));
    }
    
    /**
     * Same steps as shareWeChatSession. Only the scene and the callback class differ.
     */
    public final void shareWeChatTimeline() {
    	
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = content.url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = content.title;
        message.description = content.description;
        Bitmap thumbnail = content.thumbnail;
        
        if (thumbnail == null) {
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(content.imageUrl);
            if (cacheFile != null) {
                thumbnail = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        
        if (thumbnail != null) {
            
            message.thumbData = BitmapUtils.toByteArray(thumbnail);
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transactionId;
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            BaseApplication.getInstance().getWxApi().sendReq(req);
            
        }
        else {
            
            ImageLoader.getInstance().displayImage(content.imageUrl, new ImageView(activity),
                    new WeChatTimelineCallback(this, message));
        }
        
    }
    
    public final void shareToQq() {
        
        String appId = "YOUR_QQ_APP_ID";
        // A new Tencent instance is created on every call.
        Tencent tencent = Tencent.createInstance(appId, activity);
        
        Bundle params = new Bundle();
        int shareType = 1;
        params.putInt("req_type", shareType);// 分享的类型
        params.putString("title", content.title);// 标题
        params.putString("summary", content.description);// 详细介绍
        params.putString("targetUrl", content.url);// 点击后跳转的URL
        // QQ receives the image address itself, so no thumbnail lookup or download is needed here.
        params.putString("imageUrl", content.imageUrl);// 图片链接
        params.putString("appName", activity.getString(R.string.app_name));
        
        // Errors come back to QqShareCallback, which shows them as a toast.
        tencent.shareToQQ(activity, params, new QqShareCallback(this));
    }
    
    /**
     * 复制链接
     */
    public final void copyLink() {
        
        // Only content.url is copied, as plain text.
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个新的文本clip对象
        ClipData clip = ClipData.newPlainText("label", content.url);
        // 把clip对象放在剪贴板中
        clipboard.setPrimaryClip(clip);
        // The toast uses the application context, with its text taken from the activity's
        // resources.
        Toast.makeText(BaseApplication.getInstance(), activity.getString(R.string.copyed),
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 弹出系统自带的所有分享列表
     */
    public final void shareSystem() {
        
        // Sends text only, "description url" as in the Weibo text, with no image. The chooser is
        // titled with the app name.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareContent = content.description + " " + content.url;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);// 分享的文本内容
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent,
                BaseApplication.getInstance().getString(R.string.app_name)));
    }
    
    public Activity activity;
}
