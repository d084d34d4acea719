/*
 * Receives the result of a QQ share started by ShareHelper.shareToQq. Only errors are reported, as
 * a short toast with the SDK's message shown on the sharing activity. Completion and cancellation
 * are ignored.
 */
package com.selberix.seller.util;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QqShareCallback implements IUiListener {
    
    final ShareHelper share;
    QqShareCallback(ShareHelper share) {
        
        this.share = share;
    }
    
    @Override
    public final void onComplete(Object response) {
    }
    
    @Override
    public final void onError(UiError uiError) {
        Toast.makeText(share.activity, uiError.errorMessage, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void onCancel() {
    }
}
