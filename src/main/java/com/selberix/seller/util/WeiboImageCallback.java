/*
 * Completes ShareHelper.shareToWeibo when no thumbnail was at hand and the image had to be
 * downloaded. It rebuilds the message the way shareToWeibo does, text "description url" plus the
 * image, taking content from the owner when the download completes. It then passes the message to
 * the owner's sendWeiboMessage, which adds credentials, sends it and opens the response activity.
 * Only completion is handled.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

final class WeiboImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    
    final ShareHelper owner;
    final IWeiboShareAPI api;
    
    WeiboImageCallback(ShareHelper owner, IWeiboShareAPI api) {
        super();
        this.owner = owner;
        this.api = api;
    }
    
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        
        super.onLoadingComplete(imageUri, view, bitmap);

        byte[] thumbData = BitmapUtils.toByteArray(bitmap);
        // Round-trips the bitmap through the BitmapUtils byte array, as shareToWeibo does, and
        // attaches the decoded copy.
        Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        
        TextObject textObject = new TextObject();
        // Reads owner.content now, so content replaced during the download changes the text.
        textObject.text = owner.content.description + " " + owner.content.url;
        
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumb);
        
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        
        // sendWeiboMessage is package-private, so this callback in the same package can reuse it.
        owner.sendWeiboMessage(api, weiboMessage);
    }
}
