/*
 * Hosts the app's four bottom tabs, each backed by a fragment that is created once and then only
 * hidden and shown. onCreate wires the tab views, opens the tab named by the CURRENT_TAB extra and
 * asks the server whether a newer build exists; a newer build brings up an update dialog that can
 * queue the package in DownloadManager. Every tab switch goes through onTabClick. It sends the
 * cart and mine tabs through LoginGuideActivity when no token is held, and onActivityResult
 * retries the tab after a successful login. A sticky EventBus message, registered between onStart
 * and onStop, can force the discover tab, and the back key needs two presses to exit.
 */
package com.selberix.seller.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.fragment.DiscoverFragment;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.SNSFragment;
import com.selberix.seller.ui.fragment.ShoppingCartFragment;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.CancelClickListener;
import com.selberix.seller.util.ConfirmClickListener;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.ExitOnDismissListener;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class TabHostActivity extends BaseFragmentActivity
{

	private TextView ivDiscover;
	private TextView ivSNS;
	private TextView ivShoppingCart;
	private TextView ivMine;
	private DiscoverFragment discoverFragment;
	private SNSFragment snsFragment;
	private ShoppingCartFragment shoppingCartFragment;
	private MineFragment mineFragment;
	/**
	 * The tab constants are the tab views' own ids, so a caller can put one under INTENT_KEY_TAB
	 * and onCreate hands it straight to onTabClick.
	 */
	public static final int TAB_DISCOVER=R.id.ivDiscover;
	public static final int TAB_SNS=R.id.ivSNS;
	public static final int TAB_SHOPPINGCARD=R.id.ivShoppingCart;
	public static final int TAB_MINE=R.id.ivMine;

    public static final String INTENT_KEY_TAB = "CURRENT_TAB";

	/**
	 * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
	 * the hint.
	 */
	private long lastClickTimeMillis=0;

	//跳转到发现页的事件类型
	public static final int EVENT_TYPE_TO_DISCOVER = 1006;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The saved Bundle is not handed to the superclass, so restoration up the chain always
		// sees null and the tabs are rebuilt by onTabClick.
		super.onCreate(null);
		setContentView(R.layout.activity_tabhost);
		initView();
		initListener();

        int tab = getIntent().getIntExtra(INTENT_KEY_TAB, -1);
        // getIntExtra returns -1 when the extra is absent, and resource ids are positive. A
        // missing or non-positive value therefore falls back to the discover tab.
        if (tab <= 0) tab = TAB_DISCOVER;
		onTabClick(tab);
		appVersionCheck();

		translucentStatusBar();
	}

	private void appVersionCheck()
	{
		// Stays empty when the InstallChannel entry can't be read, for example when the app has no
		// meta-data bundle. The request is then sent with an empty channel, because the catch
		// below swallows any exception.
		String channel = "";
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("InstallChannel");
		} catch (Exception e) {
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("channel", channel);
		ApiClient.getWithQuery(ApiEndpoint.Comm_APPVersionCheck.getUrl(), param,
				ApiEndpoint.Comm_APPVersionCheck.requestCode,
				new DefaultResponseListener()
				{
					private ConfirmDialogCallback onConfirmDialogClickListener;

					@Override
					public void onResponse(String str, int requestCode) {
						JSONObject resultJO = JSON.parseObject(str);
						int error = resultJO.getIntValue("error");
						// Only error 0 is acted on. A newer server ver_code than the installed one
						// is the only case that opens the dialog; equal or lower codes do nothing.
						if (error == 0) {
							JSONObject dataJO = resultJO.getJSONObject("data");
							
							int newVersionCode = dataJO.getIntValue("ver_code");
							if (AppEnvironment.getInstance(context).getVersionCode() < newVersionCode) {
								final String fileUrl = dataJO.getString("file_url");								
								int necessary = dataJO.getIntValue("necessary");
								// Cancel does nothing here. Confirm queues the package in the
								// public Downloads folder as selberix.apk and stores the enqueue
								// id under "downloadid" in the session prefs.
								this.onConfirmDialogClickListener = new ConfirmDialogCallback()
								{
									@Override
									public void onCancelClick() {}
									@Override
									public void onOkClick() {											
										DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
										Request r = new Request(Uri.parse(fileUrl));
										r.setTitle(getString(R.string.app_name));
										r.setMimeType("application/vnd.android.package-archive");
										r.allowScanningByMediaScanner();
										r.setVisibleInDownloadsUi(true);
										r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "selberix.apk");
										r.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
										long id = dm.enqueue(r);
										SessionManager.getInstance();
										SessionManager.prefs.saveLong("downloadid", Long.valueOf(id));
									}
								};
								
								String content = dataJO.getString("desc");
								// The regex matches a literal backslash followed by n, and the
								// replacement's escaped backslash yields a real newline. A desc
								// sent as the two characters \ and n, as in "a\nb", therefore
								// shows "a" and "b" on separate lines.
								content = content.replaceAll("\\\\n", "\\\n");
								Context dialogContext = TabHostActivity.this.context;
								String title = TabHostActivity.this.getString(R.string.app_update_title);
								// necessary 1 makes the update mandatory. Any other value,
								// including a missing field read as 0, keeps it optional.
								boolean isNecessary = necessary == 1;
								ConfirmDialogCallback listener = this.onConfirmDialogClickListener;
								Dialog dialog = new Dialog(dialogContext, R.style.DialogConfirm);
								dialog.setContentView(R.layout.common_dialog);
								((TextView) dialog.findViewById(R.id.title))
										.setText(StringUtils.isEmpty(title) ? "\u63d0\u793a" : title);
								TextView contentView = (TextView) dialog.findViewById(R.id.content);
								contentView.setText(content);
								contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
								// 强制更新时隐藏取消按钮
								dialog.findViewById(R.id.cancelLayout)
										.setVisibility(isNecessary ? View.GONE : View.VISIBLE);
								Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel);
								cancelButton.setText("\u53d6\u6d88");
								cancelButton.setOnClickListener(new CancelClickListener(listener, dialog));
								Button confirmButton = (Button) dialog.findViewById(R.id.bt_confirm);
								confirmButton.setText(dialogContext.getString(R.string.update));
								confirmButton.setOnClickListener(new ConfirmClickListener(listener, dialog));
								dialog.show();
								// A mandatory update gets ExitOnDismissListener, and since the
								// cancel row is hidden, closing the dialog in any way runs that
								// listener. The listener is attached after show(), before any
								// dismiss can happen.
								if (isNecessary) {
									dialog.setOnDismissListener(new ExitOnDismissListener(dialogContext));
								}
							}							
						}
					}
				});
	}
	private void initView()
	{
		ivDiscover = (TextView) findViewById(R.id.ivDiscover);
		ivMine = (TextView) findViewById(R.id.ivMine);
		ivSNS = (TextView) findViewById(R.id.ivSNS);
		ivShoppingCart = (TextView) findViewById(R.id.ivShoppingCart);

	}
	private void initListener()
	{
		// All four tab views route to onClick, which passes their ids to onTabClick.
		this.setOnClickListener(new int[]
		{ R.id.ivDiscover, R.id.ivMine, R.id.ivSNS, R.id.ivShoppingCart});
	}
	
    /**
     * These request codes tell onActivityResult which tab to reopen once LoginGuideActivity
     * returns.
     */
    private final int REQUEST_CODE_LOGIN_SHOPPING_CART = 21026;
    private final int REQUEST_CODE_LOGIN_MINE = 21027;
	@Override
	public void onClick(View view)
	{
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.ivShoppingCart:
            case R.id.ivDiscover:
            case R.id.ivSNS:
            case R.id.ivMine:
            	onTabClick(view.getId());
            	break;
            default:
                break;
        }
	}
	private boolean isLogin(){
		String token = BaseApplication.getInstance().getToken();
		// A null or empty token counts as logged out.
		boolean isLogin=!(StringUtils.isEmpty(token));
		return isLogin;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK retries the tab. A cancelled login leaves the previous tab on screen.
		if(REQUEST_CODE_LOGIN_SHOPPING_CART == requestCode
                && Activity.RESULT_OK == resultCode){
			onTabClick(R.id.ivShoppingCart);
		}else if(REQUEST_CODE_LOGIN_MINE == requestCode
                && Activity.RESULT_OK == resultCode){
			onTabClick(R.id.ivMine);
		}
	}

	private void onTabClick(int viewId)
	{
		// Discover and SNS open without a token. Cart and mine start the login guide and return
		// before any fragment transaction, so the current tab stays visible.
		if(!isLogin())
		{
			if (viewId == R.id.ivShoppingCart)
	        {
				startActivityForResult(new Intent(context,LoginGuideActivity.class), REQUEST_CODE_LOGIN_SHOPPING_CART);
				return;
	        }else if (viewId == R.id.ivMine)
	        {
	        	startActivityForResult(new Intent(context,LoginGuideActivity.class), REQUEST_CODE_LOGIN_MINE);
				return;
	        }
		}
		
		
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden first, so only the one shown below is visible after
		// commit. An id outside the four cases leaves all of them hidden.
		hideFragment(transaction);
		switch (viewId)
		{
		case R.id.ivDiscover:
			discoverFragment = (DiscoverFragment) showFragment(discoverFragment,
					transaction, DiscoverFragment.class);
			// Exactly one of the four tab views is marked selected in each case. This keeps the
			// tab bar in step with the visible fragment.
			ivDiscover.setSelected(true);
			ivSNS.setSelected(false);
			ivShoppingCart.setSelected(false);
			ivMine.setSelected(false);
			break;
		case R.id.ivSNS:
			snsFragment = (SNSFragment) showFragment(snsFragment,
					transaction, SNSFragment.class);
			ivDiscover.setSelected(false);
			ivMine.setSelected(false);
			ivSNS.setSelected(true);
			ivShoppingCart.setSelected(false);
			break;
		case R.id.ivShoppingCart:
			shoppingCartFragment = (ShoppingCartFragment) showFragment(
					shoppingCartFragment, transaction, ShoppingCartFragment.class);
			ivDiscover.setSelected(false);
			ivMine.setSelected(false);
			ivSNS.setSelected(false);
			ivShoppingCart.setSelected(true);
			// The cart is reloaded on every visit, not only when it is first created.
			shoppingCartFragment.reload();
			break;
		case R.id.ivMine:
			mineFragment = (MineFragment) showFragment(mineFragment,
					transaction, MineFragment.class);
			ivDiscover.setSelected(false);
			ivMine.setSelected(true);
			ivSNS.setSelected(false);
			ivShoppingCart.setSelected(false);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction)
	{
		// Fragments not yet created are still null and are skipped.
		if (discoverFragment != null)
		{
			transaction.hide(discoverFragment);
		}
		if (mineFragment != null)
		{
			transaction.hide(mineFragment);
		}
		if (snsFragment != null)
		{
			transaction.hide(snsFragment);
		}
		if (shoppingCartFragment != null)
		{
			transaction.hide(shoppingCartFragment);
		}
	}

	/**
	 * Returns the fragment to store back in its field. A null field is first looked up in the
	 * fragment manager by class-name tag. If that also fails, a new instance is added under the
	 * same tag, so later lookups find it; otherwise the existing one is shown.
	 */
	private Fragment showFragment(Fragment fragment, FragmentTransaction transaction, Class<?> fragmentClazz)
	{
		if (fragment == null)
		{
			fragment = getSupportFragmentManager().findFragmentByTag(
					fragmentClazz.getName());
		}
		if (fragment == null)
		{
			fragment = Fragment.instantiate(context, fragmentClazz.getName());
			transaction.add(R.id.content, fragment,
					fragmentClazz.getName());
		}
		else
		{
			transaction.show(fragment);
		}
		return fragment;
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// registerSticky also delivers the last sticky event posted while the activity was
		// stopped, so a request to go to discover is not lost.
		EventBus.getDefault().registerSticky(this);
	}

	public void onEvent(EventMessage eventMessage){
		// Only EVENT_TYPE_TO_DISCOVER is handled. The sticky event is removed after switching so
		// it is not delivered again on the next onStart.
		if(eventMessage.what == EVENT_TYPE_TO_DISCOVER){
			onTabClick(R.id.ivDiscover);
			EventBus.getDefault().removeStickyEvent(eventMessage);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Two presses within 2000 ms exit. A first press at 10000 ms shows the hint and
			// records 10000; a second at 11500 is 1500 ms later and exits. A second press at 12500
			// or later is more than 2000 ms on, so it only shows the hint again and records the
			// new time.
			if ((System.currentTimeMillis() - lastClickTimeMillis) > 2000)
			{
				this.toast(getString(R.string.exit_hint)
						+ getString(R.string.app_name));
				lastClickTimeMillis = System.currentTimeMillis();
			}
			else
			{
				finish();
				BaseApplication.getInstance().exit();
			}
			// Back is always consumed here, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
