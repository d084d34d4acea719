// Stand-in for the XG push SDK's XGPushClickedResult: the notification click that opened an activity.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    public XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
