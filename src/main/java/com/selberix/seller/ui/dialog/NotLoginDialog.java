/*
 * Helper that asks the user to log in. show() picks a context, and the private constructor
 * immediately shows a confirm dialog through DialogUtils with this object as callback. OK opens
 * LoginGuideActivity from the stored context, and cancel does nothing.
 */
package com.selberix.seller.ui.dialog;

import android.content.Context;
import android.content.Intent;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DialogUtils;

/**
 * 未登录对话框
 */
public class NotLoginDialog implements ConfirmDialogCallback {
    Context context;

    /**
     * Private, so show() is the only entry and its context swap always happens first.
     */
    private NotLoginDialog(Context context) {
        this.context = context;
        DialogUtils.showConfirmDialog(context, context.getString(R.string.not_login_hint), context.getString(R.string.login_hint_wait), context.getString(R.string.loginIn), false, this);
    }

    public static void show(Context context) {
        // 应用自身发起的请求（BaseApplication）不能弹窗，改在最上层的Activity上显示
        if (context == BaseApplication.getInstance() && BaseApplication.getInstance().getTopActivity() != null) {
            context = BaseApplication.getInstance().getTopActivity();
        }
        new NotLoginDialog(context);
    }

    @Override
    public void onOkClick() {
        // Uses the context chosen by show(), which is the top activity when the request came from
        // the application.
        context.startActivity(new Intent(context, LoginGuideActivity.class));
    }

    @Override
    public void onCancelClick() {

    }

}
