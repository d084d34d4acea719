/*
 * Test screen that puts one LabelView into a RelativeLayout and lets touches on the layout drag or
 * tap it. labelLayoutTest fills a LabelInfo, adds the view, and makes this activity the layout's
 * touch listener. On ACTION_DOWN, onTouch records the finger position and the label's point.
 * ACTION_MOVE moves the point by the finger's offset. ACTION_UP or CANCEL treats a short move as a
 * tap and then clears currLabel. After that, touches fall through to super.onTouchEvent until
 * currLabel is set again.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.widget.LabelView;

public class TempLabelViewActivity extends BaseFragmentActivity implements View.OnTouchListener {
	float downX, downY;
	/**
	 * Label point at the moment of ACTION_DOWN; each move is applied relative to it.
	 */
	float labelOx, labelOy;
	LabelView currLabel;

	private void labelLayoutTest() {
		RelativeLayout labelLayout = (RelativeLayout) findView(R.id.labelLayout);
		LabelView.LabelInfo info = new LabelView.LabelInfo();
		info.title1Text = "title1";
		info.title2Text = "title2";
		info.title3Text = "title3";
		info.pcX = 0.5f;
		info.pcY = 0.5f;
		
		currLabel = new LabelView(this);
		currLabel.setLabelInfo(info);
		
		labelLayout.addView(currLabel);
		labelLayout.setOnTouchListener(this);
		// The label itself gets a separate LabelSelectTouchListener, while the surrounding layout
		// is handled by onTouch.
		currLabel.setOnTouchListener(new LabelSelectTouchListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_labelview);

		getHeaderView().setCenterText("标签测试").addBackIcon();
		
		labelLayoutTest();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(currLabel != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				if(currLabel != null) {
					labelOx = currLabel.pointAtX;
					labelOy = currLabel.pointAtY;
				}
				new StringBuilder("ACTION_DOWN downX, downY, labelOx, labelOy").append(downX).append(", ")
						.append(downY).append(", ").append(labelOx).append(", ").append(labelOy);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(currLabel != null ) {
					float upX = event.getX();
					float upY = event.getY();
					// Straight-line distance between down and up. For example, down (100,100) and
					// up (109,112) give sqrt(81+144) = 15, which is not below 15, so it is not a
					// tap.
					double disM2 = Math.sqrt(Math.abs(upX-downX)*Math.abs(upX-downX) + Math.abs(upY-downY)*Math.abs(upY-downY));
					// 移动距离很小时视为点击
					if(disM2 < 15) {
						currLabel.onCenterClick();
					}
					currLabel = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(currLabel != null) {
					new StringBuilder("ACTION_MOVE downX, downY, labelOx, labelOy").append(downX).append(", ")
							.append(downY).append(", ").append(labelOx).append(", ").append(labelOy);
					new StringBuilder("ACTION_MOVE event.getX, event.getY").append(event.getX()).append(", ")
							.append(event.getY());
					// Point = original point + finger offset. For example, point (200,300), down
					// at (50,60), move to (80,40) gives (230,280).
					currLabel.setPointAt(labelOx+event.getX()-downX, labelOy+event.getY()-downY);
				}
				break;
			default:
				break;
			}
			return true;
		}
		// With no active label, the activity's own onTouchEvent handles the event and its result
		// is returned.
		return super.onTouchEvent(event);
	}

}
