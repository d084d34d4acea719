/*
 * Shows the app's shared UI feedback: one reused toast, styled dialogs with one, two or three
 * buttons, an update prompt that can close the app, and one indeterminate progress dialog. The
 * short showAlertDialog and showConfirmDialog overloads all lead to showDialog, which inflates the
 * common layout, hides the cancel area for alerts, and wires each button to call the optional
 * listener and then dismiss. The toast and the progress dialog live in static fields, so every
 * caller in the process shares one instance of each.
 */
package com.selberix.seller.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;

public class UIHelp {

	private static final String DEFAULT_LABEL_TITLE = "";
	private static final String DEFAULT_LABEL_OK = "";
	private static final String DEFAULT_LABEL_CANCEL = "";
	
	/**
	 * One toast is kept for the whole app and built on the application context, so a new message
	 * replaces the text of the toast already shown instead of queuing another. Only the first call
	 * sets the length; later calls change the text but keep the first duration.
	 */
	static Toast toast;
	public static void toast(String message) {
		toast(message, Toast.LENGTH_SHORT);
	}
	public static void toast(String message , int length){
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getInstance(), message, length);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
	
	//********** 提示弹窗 ***********************************************************************************************************
	
	public static void showAlertDialog(Context context, String content){
		showDialog(context, null, content, true, null);
	}

	public static void showAlertDialog(Context context, String title, String content){
		showDialog(context, title, content, true, null);
	}

	public static void showAlertDialog(Context context, String content, OnConfirmDialogClickListener onConfirmDialogClickListener){
		showDialog(context, null, content, true, onConfirmDialogClickListener);
	}

	public static void showAlertDialog(Context context, String title, String content, OnConfirmDialogClickListener onConfirmDialogClickListener){
		showDialog(context, title, content, true, onConfirmDialogClickListener);
	}

	/**
	 * Unlike the alert overloads, these pass onlyOkButton as false, so the cancel area stays
	 * visible and onCancelClick can be reached.
	 */
	public static void showConfirmDialog(Context context, String content, OnConfirmDialogClickListener onConfirmDialogClickListener){
		showDialog(context, null, content, false, onConfirmDialogClickListener);
	}
	
	public static void showConfirmDialog(Context context, String title, String content, OnConfirmDialogClickListener onConfirmDialogClickListener){
		showDialog(context, title, content, false, onConfirmDialogClickListener);
	}
	
	public static void showDialog(Context context, String title, String content, boolean onlyOkButton, OnConfirmDialogClickListener onConfirmDialogClickListener) {
		showDialog(context, title, content, DEFAULT_LABEL_CANCEL, DEFAULT_LABEL_OK, onlyOkButton, onConfirmDialogClickListener);
	}

	/**
	 * The dialog owns its own dismissal: each button calls the matching listener method, if a
	 * listener was given, and then dismisses. A listener therefore cannot keep the dialog open. A
	 * null or empty title or button label falls back to the class defaults, while content is set
	 * exactly as given.
	 */
	public static void showDialog(Context context, String title, String content, String cancelStr, String okStr, boolean onlyOkButton, final OnConfirmDialogClickListener onConfirmDialogClickListener) {
	    final Dialog dialog = new Dialog(context, R.style.DialogConfirm);
		dialog.setContentView(R.layout.common_dialog);
		
		TextView titleTv = (TextView)dialog.findViewById(R.id.title);
		titleTv.setText(StringUtils.isEmpty(title) ? DEFAULT_LABEL_TITLE : title);
		
		TextView contentTv = (TextView)dialog.findViewById(R.id.content);
		contentTv.setText(content);
		
		View cancle = dialog.findViewById(R.id.cancelLayout);
		// GONE removes the whole cancel area from the layout, so for alerts the cancel listener
		// below is wired but cannot be tapped.
		cancle.setVisibility(onlyOkButton ? View.GONE : View.VISIBLE);
		
		Button btnCancel = (Button)dialog.findViewById(R.id.bt_cancel);
		btnCancel.setText(StringUtils.isEmpty(cancelStr) ? DEFAULT_LABEL_CANCEL : cancelStr);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional. This check lets the plain alert overloads pass null
				// and still get a button that dismisses.
				if (onConfirmDialogClickListener != null) {
					onConfirmDialogClickListener.onCancelClick();
				}
				dialog.dismiss();
			}
		});
		
		Button btnOK = (Button)dialog.findViewById(R.id.bt_confirm);
		btnOK.setText(StringUtils.isEmpty(okStr) ? DEFAULT_LABEL_OK : okStr);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmDialogClickListener != null) {
					onConfirmDialogClickListener.onOkClick();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public interface OnConfirmDialogClickListener{
		void onCancelClick();
		void onOkClick();
	}
	
	//********** 第2项提示弹窗 *******************************************************************************************************
	
	public static void showDialog(Context context, String title, String content,String btn1Text, String btn2Text, String btn3Text, final OnConfirmDialog2ClickListener onConfirmDialog2ClickListener) {
		// Follows the same flow as the confirm dialog but uses the three-button layout. Labels are
		// set as given, with no defaults, and each button calls its own listener method before
		// dismissing.
		final Dialog dialog = new Dialog(context, R.style.DialogConfirm);
		dialog.setContentView(R.layout.common_dialog2);
		
		TextView titleTv = (TextView)dialog.findViewById(R.id.title);
		titleTv.setText(StringUtils.isEmpty(title) ? DEFAULT_LABEL_TITLE : title);
		
		TextView contentTv = (TextView)dialog.findViewById(R.id.content);
		contentTv.setText(content);
		
		Button btn1 = (Button)dialog.findViewById(R.id.btn1);
		btn1.setText(btn1Text);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmDialog2ClickListener != null) {
					onConfirmDialog2ClickListener.onBtn1Click();
				}
				dialog.dismiss();
			}
		});
		
		Button btn2 = (Button)dialog.findViewById(R.id.btn2);
		btn2.setText(btn2Text);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmDialog2ClickListener != null) {
					onConfirmDialog2ClickListener.onBtn2Click();
				}
				dialog.dismiss();
			}
		});
		
		Button btn3 = (Button)dialog.findViewById(R.id.btn3);
		btn3.setText(btn3Text);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmDialog2ClickListener != null) {
					onConfirmDialog2ClickListener.onBtn3Click();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	public interface OnConfirmDialog2ClickListener{
		void onBtn1Click();
		void onBtn2Click();
		void onBtn3Click();
	}

	
	//********** 更新弹窗 ***************************************************************************************************************
	
	public static void showDialogUpdatePrompt(final Context context, String title, String content, boolean onlyOkButton, final OnConfirmDialogClickListener onConfirmDialogClickListener) {
        // A variant of showDialog for update prompts. The confirm label comes from the update
        // string resource. When onlyOkButton is true, the context must be an Activity, because the
        // dismiss handler below casts it.
        final Dialog dialog = new Dialog(context, R.style.DialogConfirm);
        dialog.setContentView(R.layout.common_dialog);
        
        TextView titleTv = (TextView)dialog.findViewById(R.id.title);
        titleTv.setText(StringUtils.isEmpty(title) ? DEFAULT_LABEL_TITLE : title);
        
        TextView contentTv = (TextView)dialog.findViewById(R.id.content);
        contentTv.setText(content);
        // Aligns the content to the start edge and centres it vertically, which the plain
        // showDialog does not do.
        contentTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        
        View cancle = dialog.findViewById(R.id.cancelLayout);
        cancle.setVisibility(onlyOkButton ? View.GONE : View.VISIBLE);
        
        Button btnCancel = (Button)dialog.findViewById(R.id.bt_cancel);
        btnCancel.setText("");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmDialogClickListener != null) {
                    onConfirmDialogClickListener.onCancelClick();
                }
                dialog.dismiss();
            }
        });
        
        Button btnOK = (Button)dialog.findViewById(R.id.bt_confirm);
        btnOK.setText(context.getString(R.string.update));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmDialogClickListener != null) {
                    onConfirmDialogClickListener.onOkClick();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        
        // 强制更新时, 关闭弹窗即退出应用
        if(onlyOkButton){
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Activity activity = (Activity)context;
                    activity.finish();
                    BaseApplication.getInstance().exit();
                }
            });
        }
    }
	
	
	public static interface OnVerticalMenuClickListener {
		boolean onFirstClick();

		boolean onSecondClick();

		boolean onCancelClick();
	}

	public static void showVerticalMenuDialog(Activity activity,
			String titleInfo, String button1, String button2,
			final OnVerticalMenuClickListener onVerticalMenuClickListener) {
    }


	/**
	 * Sizes a window to the full screen width and to the screen height minus the top of the
	 * visible frame. For example, a 1920-pixel-high display whose visible frame starts at 72 gives
	 * a height of 1848.
	 */
	private static void setParams(WindowManager.LayoutParams lay, Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = context.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
	
	
	//********** ProgressDialog ***************************************************************************************************************
	
	static ProgressDialog progressDialog;
	
	public static void showLoading(Context context) {
		showLoading(context, "");
	}

	/**
	 * The context must be an Activity, since it is cast both for the isFinishing check and to
	 * become the dialog's owner. Calls made while the activity is finishing are ignored.
	 */
	public static void showLoading(Context context,String message) {
		if(!((Activity)context).isFinishing()){
			// A dialog left by another activity is dropped, not reused: its window may be gone.
			if(progressDialog == null || progressDialog.getOwnerActivity() != context){
				progressDialog = new ProgressDialog(context);
				progressDialog.setOwnerActivity((Activity)context);
			}else{
				// When the same activity already owns the dialog, the object is reused: it is
				// dismissed here and then shown again below with the new message.
				progressDialog.dismiss();
			}
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}
	
	
	/**
	 * Clearing the field makes the next showLoading build a fresh dialog, even for the same
	 * activity. Calling this when no dialog exists does nothing.
	 */
	public static void dismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
