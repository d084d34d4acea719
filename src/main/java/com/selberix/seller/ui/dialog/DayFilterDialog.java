/*
 * Picks the period for the statistics chart. onClick only records which row was tapped and
 * dismisses. onDismiss then posts the matching day count over EventBus to
 * StatisticsLineChartActivity, so a message is sent on every close, whatever caused it.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.StatisticsLineChartActivity;

import de.greenrobot.event.EventBus;

/**
 * 选择统计周期（前七日or前30日）
 */
public class DayFilterDialog extends DialogFragment implements View.OnClickListener {
	public static final int DAY_FILTER_LAST_SEVEN = 7;
	public static final int DAY_FILTER_LAST_THIRTY = 30;

	/** 记录点击的是哪个选项 */
	int viewId = 0;

	@Override
	public void onClick(View v) {
		// Stored instead of posted here because onDismiss also runs for back, outside taps and
		// btnClose, and it must know which row, if any, was chosen.
		viewId = v.getId();
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
		dialog.setContentView(R.layout.dialog_day_filter);
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.btnClose).setOnClickListener(this);
		dialog.findViewById(R.id.tvLastSevenDay).setOnClickListener(this);
		dialog.findViewById(R.id.tvLastThirtyDay).setOnClickListener(this);

		return dialog;
	}

    /**
     * The payload is the day count, sent with what 14001 and StatisticsLineChartActivity as
     * targetClasses.
     */
    private void post(int dateSpan) {
        EventBus bus = EventBus.getDefault();
        EventMessage message = new EventMessage(dateSpan);
        message.what = 14001;
        message.sourceClass = getClass();
        message.targetClasses = new Class[] { StatisticsLineChartActivity.class };
        bus.post(message);
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		switch (this.viewId) {
		case R.id.tvLastSevenDay:
			post(DAY_FILTER_LAST_SEVEN);
			break;
		case R.id.tvLastThirtyDay:
			post(DAY_FILTER_LAST_THIRTY);
			break;
		default:
			// btnClose leaves viewId at its own id, and back or an outside tap leaves it at 0, so
			// both post -1.
			post(-1);
			break;
		}
	}

}
