// Stand-in for the XG push SDK's XGPushManager. There is no push service: a click is whatever
// the activity's starting intent carries in the String extra EXTRA_CUSTOM_CONTENT
// ("xg_custom_content"); without it onActivityStarted returns null.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Intent;

public final class XGPushManager {
    public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

    private XGPushManager() {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        String content = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        return content == null ? null : new XGPushClickedResult(content);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
