/*
 * Holds the title, description, link, image address and optional ready-made thumbnail that
 * ShareHelper sends to each target.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;

/**
 * 分享专用类</br>
 */
        
public final class ShareContent {
    
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public Bitmap thumbnail;
}
