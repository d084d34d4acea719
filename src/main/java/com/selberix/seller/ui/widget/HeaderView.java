/*
 * Builds a reusable title bar. The constructor inflates base_header into this LinearLayout and
 * caches its left, center and right text views, its center image, content area and underline.
 * Callers configure it through chained setters that each return this, and pick a slot with
 * VIEW_LEFT, VIEW_CENTER or VIEW_RIGHT. The isAddBack flag is set by addBackIcon and read by
 * setOnClickListener, so a back handler on the left view is never replaced by the general
 * listener.
 */
package com.selberix.seller.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.util.AppEnvironment;

/**
 * 公用的Header View
 */

public class HeaderView extends LinearLayout {

	/**
	 * 内容区域 View id
	 */
	public static final int VIEW_LAYOUT_CONTENT = 0x000003FA;

	/**
	 * 左侧View id
	 */
	public static final int VIEW_LEFT = 0x00000405;

	/**
	 * 中间View id
	 */
	public static final int VIEW_CENTER = 0x00000406;

	/**
	 * 右侧View id
	 */
	public static final int VIEW_RIGHT = 0x00000407;

	/**
	 * 左侧View
	 */
	private TextView leftView;

	/**
	 * 中间View
	 */
	private TextView centerView;

	/**
	 * 右侧View
	 */
	private TextView rightView;

	/**
	 * 是否添加返回按钮
	 */
	private boolean isAddBack = false;

	/**
	 * 内容区域
	 */
	private View contentLayout;

	/**
	 * Image in the center slot, set by setCenterImage; it is a separate view from centerView's
	 * text.
	 */
	private ImageView centerImage;

	/**
	 * 分割线View
	 */
	private View underline;

	/**
	 * 构造方法
	 */
	public HeaderView(Context context) {
		this(context, null);
	}

	/**
	 * 构造方法
	 */
	public HeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造方法
	 */
	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Replaces any android:id from the XML attributes, so every HeaderView answers to
		// R.id.headerView.
		setId(R.id.headerView);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches base_header's children directly to this LinearLayout and fills the child
		// fields, so a HeaderView built with new works too.
		inflater.inflate(R.layout.base_header, this, true);
		initView();
	}

	private int getStatusBarHeight() {
		// getIdentifier returns 0 when the platform has no such dimen, so only a positive id is
		// read; otherwise the height falls back to AppEnvironment.dpToPx of 24.
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0) {
			return getResources().getDimensionPixelSize(statusBarHeightId);
		}
		return AppEnvironment.dpToPx(BaseApplication.getInstance(), 24);
	}

	private View getStatusBarHolder() {
		// Looked up on each call rather than cached in initView.
		return findViewById(R.id.vStatusBarHolder);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		leftView = (TextView) findViewById(R.id.leftView);
		centerView = (TextView) findViewById(R.id.centerView);
		rightView = (TextView) findViewById(R.id.rightView);
		underline = findViewById(R.id.headerViewUnderline);
		contentLayout = findViewById(R.id.headerViewContentLayout);
		centerImage = (ImageView) findViewById(R.id.centerImage);
	}

	/**
	 * 返回按钮图片
	 * 
	 * @return HeaderView
	 */
	public HeaderView addBackIcon() {
		// The default back action casts the clicked view's context to Activity and finishes it, so
		// this overload needs the header to be inflated with an Activity context.
		return addBackIcon(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) v.getContext()).finish();
			}
		});
	}

	public HeaderView addBackIcon(OnClickListener listener) {
		// Puts the arrow as the left view's left drawable; isAddBack then stops setOnClickListener
		// from replacing this listener, whichever of the two is called first.
		setDrawable(HeaderView.VIEW_LEFT, R.mipmap.ic_arrow_left_orange);
		leftView.setOnClickListener(listener);
		isAddBack = true;
		return this;
	}

	/**
	 * 获取内容区域View
	 * 
	 * @return contentLayout
	 */
	public View getContentLayout() {
		return contentLayout;
	}

	/**
	 * 获取View
	 * 
	 * @param viewId
	 *            VIEW_LEFT,VIEW_CENTER,VIEW_RIGHT
	 */
	public TextView getView(int viewId) {
		// Any id other than the three slot constants returns null.
		TextView view = null;
		switch (viewId) {
		case VIEW_LEFT:
			view = leftView;
			break;
		case VIEW_CENTER:
			view = centerView;
			break;
		case VIEW_RIGHT:
			view = rightView;
			break;
		default:
			break;
		}
		return view;
	}

	public HeaderView hideStatusBarHolder() {
		// GONE removes the holder from layout, so the header takes no space for the status bar.
		getStatusBarHolder().setVisibility(GONE);
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looks the child fields up again once inflated from XML; the constructor already did.
		initView();
	}

	/**
	 * 设置中间图片
	 */
	public HeaderView setCenterImage(int resid) {
		centerImage.setImageResource(resid);
		return this;
	}

	public HeaderView setCenterText(int res) {
		// Resolves the string resource here; the String overload sets the text as given.
		centerView.setText(getContext().getString(res));
		return this;
	}

	public HeaderView setCenterText(String res) {
		centerView.setText(res);
		return this;
	}

	/**
	 * 设置相应View的图片
	 * 
	 * @param viewId
	 *            VIEW_LEFT,VIEW_CENTER,VIEW_RIGHT
	 * @param drawableId
	 *            图片ID
	 * @return HeaderView
	 */
	public HeaderView setDrawable(int viewId, int drawableId) {
		// Each slot places the drawable on a different side: left of the left text, above the
		// center text, right of the right text; an unknown id changes nothing.
		switch (viewId) {
		case VIEW_LEFT:
			leftView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(drawableId),
					null, null, null);
			break;
		case VIEW_CENTER:
			centerView.setCompoundDrawablesWithIntrinsicBounds(null,
					getContext().getResources().getDrawable(drawableId), null, null);
			break;
		case VIEW_RIGHT:
			rightView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getContext().getResources().getDrawable(drawableId), null);
			break;
		default:
			break;
		}
		return this;
	}

	/**
	 * 设置内容区域背景颜色
	 * 
	 * @param colorId
	 *            R.color下的资源ID
	 */
	public HeaderView setHeaderViewContentBackgroundColor(int colorId) {
		// Takes a color resource id, not an ARGB value.
		contentLayout.setBackgroundColor(getContext().getResources().getColor(colorId));
		return this;
	}

	/**
	 * 添加监听事件
	 * 
	 * @param headerViewClickListener
	 *            监听器
	 */
	@Override
	public void setOnClickListener(OnClickListener headerViewClickListener) {
		// Header View添加后退事件 不可添加其他监听事件
		// Header View can't use the other click event when it add back click
		// event.
		if (!isAddBack) {
			leftView.setOnClickListener(headerViewClickListener);
		}
		// The right view always receives the listener; the header itself is not given it, since
		// super is not called.
		rightView.setOnClickListener(headerViewClickListener);
	}

	/**
	 * 设置文本
	 * 
	 * @param viewId
	 *            VIEW_LEFT,VIEW_CENTER,VIEW_RIGHT
	 * @param textId
	 *            文本资源ID
	 */
	public HeaderView setText(int viewId, int textId) {
		// Unknown ids are ignored, as in setDrawable.
		switch (viewId) {
		case VIEW_LEFT:
			leftView.setText(getContext().getString(textId));
			break;
		case VIEW_CENTER:
			centerView.setText(getContext().getString(textId));
			break;
		case VIEW_RIGHT:
			rightView.setText(getContext().getString(textId));
			break;
		default:
			break;
		}
		return this;
	}

	public HeaderView setText(int viewId, String text) {
		switch (viewId) {
		case VIEW_LEFT:
			leftView.setText(text);
			break;
		case VIEW_CENTER:
			centerView.setText(text);
			break;
		case VIEW_RIGHT:
			rightView.setText(text);
			break;
		default:
			break;
		}
		return this;
	}

	public HeaderView setUnderlineVisible(int visible) {
		// Takes View.VISIBLE, INVISIBLE or GONE.
		underline.setVisibility(visible);
		return this;
	}

	public HeaderView showStatusBarHolder() {
		View v = getStatusBarHolder();
		v.setVisibility(View.VISIBLE);
		// Writes the status bar height in pixels straight into the holder's layout params.
		v.getLayoutParams().height = getStatusBarHeight();
		return this;
	}
}
