/*
 * Hosts a WebView that loads the intent's URL with a Referer header and connects the page to
 * native photo upload, payment and sharing. For uploads, the page's chooser callback is stored, a
 * dialog is shown, and an event carrying a view id starts a gallery pick or a camera shot. The
 * result then passes through onActivityResult into a crop, and onCropResult hands a MediaStore uri
 * back to the stored callback. For payments, requestPayInfo asks the server for pay info, and
 * onResponse dispatches on pay_type to Alipay on a worker thread or to the WeChat SDK. The
 * header's right button opens a share dialog only for the two preview actions.
 */
package com.selberix.seller.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.PayResult;
import com.selberix.seller.ui.dialog.ChooseAvatarDialog;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.BitmapUtils;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的WebView页面
 */
public class SimpleWebViewActivity extends BaseWebViewActivity implements ResponseCallback {

    /**
     * Intent extra keys read in afterInit. The commodity share dialog also reads the extras
     * "name", "url" and "thumbUrl" directly.
     */
    public static final String INTENT_KEY_URL = "URL";
    public static final String INTENT_KEY_ACTION = "ACTION";
    public static final String INTENT_KEY_REFERER = "REFERER";
    /**
     * Values of the ACTION extra that enable the share button in onGetHeaderMenu and choose the
     * dialog in onRightClick.
     */
    public static final int ACTION_STORE_PREVIEW = 1435;
    public static final int ACTION_COMMODITY_PREVIEW = 1436;

    /**
     * Defaults to 0 when the extra is absent, which matches neither preview action, so the right
     * header view is hidden.
     */
    protected int action;

    /**
     * Request codes that onActivityResult routes to the gallery, camera and crop handlers.
     */
    protected final int REQUEST_CODE_GALLERY = 1408;
    protected final int REQUEST_CODE_PHOTO = 1421;
    protected static final int REQUEST_CODE_CROP = 1423;

    /**
     * photoFile is set when the camera is launched and deleted after a crop result. cropFile is
     * set when a crop starts and read in onCropResult.
     */
    protected File photoFile;
    protected File cropFile;
    /**
     * Set by the chrome client when the page asks for a file. Each delivery method calls every one
     * of these that is non-null, and they are not reset here.
     */
    private ValueCallback filePathCallback;
    private ValueCallback singleUriCallback;

    @Override
    protected void afterInit() {
        super.afterInit();
        action = getIntent().getIntExtra(INTENT_KEY_ACTION, 0);

        Map<String, String> extraHeaders = new HashMap<>();
        // A missing REFERER extra is passed through StringUtils.nullToEmpty before being sent as
        // the Referer header.
        extraHeaders.put("Referer", StringUtils.nullToEmpty(getIntent().getStringExtra(INTENT_KEY_REFERER)));
        webView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL), extraHeaders);
    }

    @Override
    protected void initWebChromeClient() {
        // The openFileChooser overloads have no @Override because older WebViews call them as
        // hidden methods. onShowFileChooser is the public callback on newer platforms.
        webView.setWebChromeClient(new BaseWebChromeClient(this) {
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                setSingleUriCallback(valueCallback);
                showChoosePhotoDialog();
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                setFilePathCallback(valueCallback);
                showChoosePhotoDialog();
                // Returning true tells the WebView the app owns the callback and will answer it,
                // with a value or with null.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                setSingleUriCallback(valueCallback);
                showChoosePhotoDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                setSingleUriCallback(valueCallback);
                showChoosePhotoDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three request codes are handled; any other result falls through after the
        // superclass call.
        if (requestCode == REQUEST_CODE_GALLERY) {
            onGalleryResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO) {
            onPhotoResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_CROP) {
            onCropResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only rightView is handled here; other clicks are left to the base class.
        switch (v.getId()) {
            case R.id.rightView:
                onRightClick();
                break;
            default:
        }
    }

    @Override
    protected void onGetDocumentTitle(String title) {
        // A null title becomes an empty center text.
        getHeaderView().setCenterText(StringUtils.nullToEmpty(title));
    }

    @Override
    protected void onGetHeaderMenu(String menu, int position) {
        // A non-empty menu string is handed to the base class's defaultOnGetHeaderMenu.
        if (StringUtils.isEmpty(menu)) {
            // position 0 adds a back icon, and 1 sets the right side. Any other value changes
            // nothing.
            if (position == POSITION_LEFT) {
                getHeaderView().addBackIcon(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleWebViewActivity.this.back();
                    }
                });
            } else if (position == POSITION_RIGHT) {
                // Share is shown only for store and commodity previews. Otherwise both the right
                // text and the right icon are hidden.
                if (ACTION_STORE_PREVIEW == action || ACTION_COMMODITY_PREVIEW == action) {
                    getHeaderView().setText(HeaderView.VIEW_RIGHT, R.string.share);
                    findViewById(R.id.rightView).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rightView).setVisibility(View.GONE);
                    findViewById(R.id.ivHeaderRight).setVisibility(View.GONE);
                }
            }
        } else {
            defaultOnGetHeaderMenu(menu);
        }
    }

    @Override
    protected void requestPayInfo(int payId) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as the pay_id query parameter. The response arrives in onResponse or
        // onErrorResponse under Order_Get_PayInfo's request code.
        params.put("pay_id", String.valueOf(payId));
        ApiClient.getWithQuery(ApiEndpoint.Order_Get_PayInfo.getUrl(), params,
                ApiEndpoint.Order_Get_PayInfo.requestCode, this);
        // The progress dialog is dismissed by alipay, wechat, the error branch of onResponse, or
        // onErrorResponse.
        DialogUtils.showProgress(context, "正在启动支付功能, 请稍后");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only the pay-info request is handled. An error field of 0 means success, and any other
        // value shows the server's msg.
        if (ApiEndpoint.Order_Get_PayInfo.requestCode == requestCode) {
            JSONObject root = JSON.parseObject(response);
            int error = root.getIntValue("error");
            if (error == 0) {
                JSONObject data = root.getJSONObject("data");
                String payType = data.getString("pay_type");
                // Dispatches on pay_type: "alipay" or "weixin"; other values start no payment.
                if ("alipay".equals(payType)) {
                    alipay(data);
                } else if ("weixin".equals(payType)) {
                    wechat(data);
                }
            } else {
                toast(root.getString("msg"));
                DialogUtils.dismissProgress();
            }
        }
    }

    /**
     * PayTask.pay runs on a new thread, and its result goes back through mHandler. The progress
     * dialog is dismissed as soon as the thread starts, not when payment ends.
     */
    private void alipay(final JSONObject object) {
        final String payInfo = object.getString("pay_info");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SimpleWebViewActivity.this);
                String result = alipay.pay(payInfo);
                Message message = new Message();
                message.what = SDK_PAY_FLAG;
                // Index 0 holds the SDK result string and index 1 the return URL to load on
                // success.
                message.obj = new String[]{result, object.getString("return_url")};
                mHandler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        DialogUtils.dismissProgress();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * The Handler binds to the looper of the thread that creates the activity, so the toasts and
     * loadUrl below run there rather than on the payment thread.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult(((String[]) msg.obj)[0]);
                    String resultStatus = payResult.resultStatus;
                    // Status "9000" shows a success toast and loads return_url. "8000" only shows
                    // a pending toast, and any other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付宝支付成功", Toast.LENGTH_SHORT).show();
                        webView.loadUrl(((String[]) msg.obj)[1]);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付宝支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付宝支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Copies the server's signed fields into a PayReq and puts return_url in extData. The payment
     * result is not handled in this class.
     */
    private void wechat(JSONObject object) {
        PayReq payReq = new PayReq();
        payReq.appId = object.getString("appid");
        payReq.partnerId = object.getString("partnerid");
        payReq.prepayId = object.getString("prepayid");
        payReq.nonceStr = object.getString("noncestr");
        payReq.timeStamp = object.getString("timestamp");
        payReq.packageValue = object.getString("package");
        payReq.sign = object.getString("sign");
        payReq.extData = object.getString("return_url");
        BaseApplication.getInstance().getWxApi().sendReq(payReq);
        DialogUtils.dismissProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.Order_Get_PayInfo.requestCode == requestCode) {
            toast("订单信息获取失败");
        }
        // Dismissed for every request code, not only pay info.
        DialogUtils.dismissProgress();
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        switch (event.what) {
            // Event 18001 carries a URL in args[0]. Removing the sticky event keeps it from being
            // delivered again.
            case 18001: {
                String url = (String) event.args[0];
                webView.loadUrl(url);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            }
            // Event 9001053 carries a view id in args[0]. Any id other than gallery or photo
            // answers the pending chooser with null.
            case 9001053: {
                int viewId = (Integer) event.args[0];
                switch (viewId) {
                    case R.id.tvGallery:
                        BitmapUtils.pickFromGallery(this);
                        break;
                    case R.id.tvPhoto:
                        // The returned file is kept so onPhotoResult can crop it.
                        photoFile = BitmapUtils.takePhoto(this);
                        break;
                    default:
                        onReceiveValueNull();
                        break;
                }
                break;
            }
            default:
        }
    }

    protected void onRightClick() {
        if (ACTION_STORE_PREVIEW == action) {
            new ShareDialog().shareStore().setWxTransaction("EROTS").show(getSupportFragmentManager(),
                    getClass().getName());
        } else if (ACTION_COMMODITY_PREVIEW == action) {
            // The commodity share takes its name, link and thumbnail from intent extras, with null
            // as the fourth argument.
            new ShareDialog().shareCommodity(getIntent().getStringExtra("name"),
                    getIntent().getStringExtra("url"),
                    getIntent().getStringExtra("thumbUrl"),
                    null).
                    setWxTransaction("YTIDOMMOC").show(getSupportFragmentManager(),
                    getClass().getName());
        }
    }

    public void setFilePathCallback(ValueCallback filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void setSingleUriCallback(ValueCallback singleUriCallback) {
        this.singleUriCallback = singleUriCallback;
    }

    /**
     * Wraps the single uri in a one-element array for the Uri[] callback and passes it directly to
     * the single-uri one.
     */
    public void onReceiveValue(Uri uri) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
        }
        if (singleUriCallback != null) {
            singleUriCallback.onReceiveValue(uri);
        }
    }

    /**
     * Answering with null lets the WebView close the chooser request instead of leaving it
     * pending.
     */
    public void onReceiveValueNull() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        if (singleUriCallback != null) {
            singleUriCallback.onReceiveValue(null);
        }
    }

    protected void showChoosePhotoDialog() {
        new ChooseAvatarDialog().show(getSupportFragmentManager(), getClass().getName());
    }

    protected void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // data.getData() is the picked image. The crop file is kept for onCropResult, and a
            // cancelled pick answers the page with null.
            cropFile = BitmapUtils.cropImageWithSize(this, data.getData(), 1, 1, 600, 600);
        } else {
            SimpleWebViewActivity.this.onReceiveValueNull();
        }
    }

    protected void onPhotoResult(int resultCode, Intent data) {
        // A null photoFile also falls to the null answer, even when the camera reports RESULT_OK.
        if (resultCode == RESULT_OK && photoFile != null) {
            cropFile = BitmapUtils.cropImageWithSize(this, Uri.fromFile(photoFile), 1, 1, 600, 600);
        } else {
            SimpleWebViewActivity.this.onReceiveValueNull();
        }
    }

    protected void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Stays null if the cropped file is neither indexed in MediaStore nor present on disk,
            // and the page then receives null.
            Uri imgUri = null;
            {
                File file = this.cropFile;
                String uriString = file.getAbsolutePath();
                // Finds the MediaStore row whose DATA column equals the cropped file's absolute
                // path.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{uriString}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    cursor.close();
                    imgUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // If the file is not yet indexed, a new row is inserted with its path, and the
                    // inserted row's uri is used.
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, uriString);
                        imgUri = context.getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            }
            onReceiveValue(imgUri);
        } else {
            onReceiveValueNull();
        }
        // The camera file is deleted after every crop result, success or not, while cropFile is
        // left in place.
        BitmapUtils.deleteFile(photoFile);
    }
}
