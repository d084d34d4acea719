/*
 * A red text badge with white centred text, drawn on a GradientDrawable background kept in a field
 * so its colour can be changed later. show and hide switch the view between VISIBLE and GONE.
 */
package com.selberix.seller.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 数字角标
 */
public class BadgeView extends TextView {

	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 100 px radius gives fully rounded ends to any badge up to 200 px tall.
		background.setCornerRadius(100);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// 4 dp of side padding, for example 8 px when density is 2.0; top and bottom get none.
		int padding = (int) (getResources().getDisplayMetrics().density * 4);
		setPadding(padding, 0, padding, 0);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
