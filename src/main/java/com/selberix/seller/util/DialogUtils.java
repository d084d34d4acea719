/*
 * Shows and hides one progress dialog kept in a static field, builds confirm dialogs from a
 * layout, and reuses one static toast. showProgress stores the time the dialog was shown as a tag
 * on its decor view. dismissProgress reads that tag to choose between closing now and posting a
 * delayed runnable, so it must be called on a dialog that showProgress has already shown.
 */
package com.selberix.seller.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;

/**
 * 对话框助手，管理对话框，toast等
 * 
 */

public final class DialogUtils {

    /**
     * Every caller shares this one dialog. showProgress creates or reuses it, and dismissProgress
     * clears it after a dismiss that succeeds.
     */
    static ProgressDialog progressDialog;

    static Toast toast;

    public static void dismissProgress() {

        if (progressDialog != null) {

            View decorView = progressDialog.getWindow().getDecorView();

            // This is the time stored by showProgress. The comparison below unboxes it, so the tag
            // must have been set.
            Long startTime = (Long) decorView.getTag();

            long currentTimeMillis = System.currentTimeMillis();

            // 显示不足1秒时延迟500毫秒再处理
            if (currentTimeMillis - startTime < 1000) {

                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread.
                new Handler().postDelayed(new DismissProgressRunnable(), 500);
            }
            else {

                try {

                    progressDialog.dismiss();

                    // If dismiss throws, this line is skipped and the field still holds the old
                    // dialog.
                    progressDialog = null;

                } catch (Exception e) {

                }
            }

        }
    }

    public static void showProgress(Context context, String progressText) {

        try {

            // A context that is not an Activity throws ClassCastException here. The catch below
            // swallows it, so no dialog appears.
            Activity aty = (Activity) context;

            // Nothing is shown for an activity that is finishing.
            if (!aty.isFinishing()) {

                if (progressDialog == null) {

                    progressDialog = new ProgressDialog(context);
                }
                else {

                    // An existing dialog is hidden here and shown again below with the new
                    // message, rather than replaced.
                    progressDialog.dismiss();
                }

                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(progressText);
                progressDialog.show();

                // 记录显示时间，供关闭时判断
                View decorView = progressDialog.getWindow().getDecorView();
                long currentTimeMillis = System.currentTimeMillis();
                decorView.setTag(Long.valueOf(currentTimeMillis));

            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示对话框
     * 
     * @param context
     * @param contentText
     * @param cancelText
     * @param okText
     * @param hideCancel
     *            true隐藏掉cancel button false不影藏cancel button
     * @param listener
     */
    public static void showConfirmDialog(Context context, String contentText, String cancelText,
            String okText, boolean hideCancel, final ConfirmDialogCallback listener) {

        Dialog dialog;
        dialog = new Dialog(context, R.style.DialogConfirm);
        dialog.setContentView(R.layout.common_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        String titleStr = null;
        // titleStr is always null at this point, so the title is always the default text.
        titleStr = StringUtils.isEmpty(titleStr) ? "提示" : titleStr;
        title.setText(titleStr);

        TextView contentTextView = (TextView) dialog.findViewById(R.id.content);
        contentTextView.setText(contentText);

        View cancelLayout = dialog.findViewById(R.id.cancelLayout);
        // GONE takes the cancel area out of the layout instead of just hiding it.
        cancelLayout.setVisibility(hideCancel ? View.GONE : View.VISIBLE);

        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        // Null or empty button texts fall back to the default labels, here and for the confirm
        // button below.
        cancelText = StringUtils.isEmpty(cancelText) ? "取消" : cancelText;
        bt_cancel.setText(cancelText);
        // Each button gets its own listener object, built from the caller's callback and this
        // dialog.
        bt_cancel.setOnClickListener(new CancelButtonListener(listener, dialog));

        Button bt_confirm = (Button) dialog.findViewById(R.id.bt_confirm);
        okText = StringUtils.isEmpty(okText) ? "确定" : okText;
        bt_confirm.setText(okText);
        bt_confirm.setOnClickListener(new OkClickListener(listener, dialog));

        dialog.show();

    }

    public static void showDefaultConfirmDialog(Context context, String contentText,
            boolean hideCancel, final ConfirmDialogCallback listener) {

        // These are the same texts showConfirmDialog falls back to, so the result is the same as
        // passing null for both.
        showConfirmDialog(context, contentText, "取消", "确定", hideCancel, listener);
    }

    public static void showToast(String message) {

        // The toast is built once from the application instance, so it holds no activity. Later
        // calls change the text of the same toast and show it again.
        if (toast == null) {

            toast = Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
        }
        else {

            toast.setText(message);
        }

        toast.show();
    }
}
