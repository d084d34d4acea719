/*
 * Touch listener for the label views of TempLabelViewActivity. On each finger-down it records the
 * touched view as the activity's currLabel, so later handling knows which label is active, and it
 * never consumes the event.
 */
package com.selberix.seller.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.selberix.seller.ui.widget.LabelView;

class LabelSelectTouchListener implements View.OnTouchListener {
	  LabelSelectTouchListener(TempLabelViewActivity activity) {
		this.activity = activity;
	}

	final TempLabelViewActivity activity;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// The cast requires that this listener is attached only to LabelView instances; any
			// other view would throw ClassCastException.
			activity.currLabel = (LabelView)v;
		}
		// Returning false leaves the touch unconsumed, so the parent layout's onTouch handles
		// dragging.
		return false;
	}
}
