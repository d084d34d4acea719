/*
 * An ImageView that shows a bitmap with a chosen subset of corners rounded. The CORNER_* flags are
 * bits that combine with |.
 */
package com.selberix.seller.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {

	public static final int CORNER_TOP_LEFT = 1;
	public static final int CORNER_TOP_RIGHT = 2;
	public static final int CORNER_BOTTOM_LEFT = 4;
	public static final int CORNER_BOTTOM_RIGHT = 8;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示圆角图片
	 * @param radius 圆角半径(px)
	 * @param corners 要圆角的角，CORNER_*的组合，其它角为直角
	 */
	public void setImage(Bitmap bitmap, int radius, int corners) {
		// A new ARGB_8888 bitmap the size of the source is drawn on each call; the source itself
		// is not changed.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With the bitmap shader, every shape drawn with this paint fills with the source's own
		// pixels, so the square patches below put back the original corner pixels.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// 不圆角的角补成直角
		if ((corners & CORNER_TOP_LEFT) == 0) canvas.drawRect(0, 0, radius, radius, paint);
		// For example, corners = CORNER_TOP_LEFT | CORNER_TOP_RIGHT (3) skips both top patches and
		// paints both bottom ones, giving a rounded top and a square bottom.
		if ((corners & CORNER_TOP_RIGHT) == 0) canvas.drawRect(w - radius, 0, w, radius, paint);
		if ((corners & CORNER_BOTTOM_LEFT) == 0) canvas.drawRect(0, h - radius, radius, h, paint);
		if ((corners & CORNER_BOTTOM_RIGHT) == 0) canvas.drawRect(w - radius, h - radius, w, h, paint);
		setImageBitmap(output);
	}
}
