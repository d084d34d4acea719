/*
 * Completes ShareHelper.shareWeChatTimeline after the image download. The loaded bitmap becomes
 * the thumbnail of the message that was already built, and the message is then sent to the
 * timeline scene. Failure and cancellation are not overridden, so they leave the share unsent.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;
import android.view.View;

import com.selberix.seller.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

final class WeChatTimelineCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    
    final ShareHelper owner;
    final WXMediaMessage message;
    
    WeChatTimelineCallback(ShareHelper owner, WXMediaMessage message) {
        
        super();
        this.owner = owner;
        this.message = message;
    }
    
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        
        super.onLoadingComplete(imageUri, view, bitmap);

        message.thumbData = BitmapUtils.toByteArray(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the owner's transactionId as it is when the download completes.
        req.transaction = owner.transactionId;
        req.message = message;
        // The timeline scene is the only difference from WeChatSessionCallback.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }
}
