package com.selberix.seller.ui.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CountDownHandler extends Handler {
    private WeakReference wActivity;

    public CountDownHandler(LoginGuideActivity activity) {
        wActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                LoginGuideActivity activity = (LoginGuideActivity) wActivity.get();
                activity.updateTimes();
                break;
        }
    }

}
