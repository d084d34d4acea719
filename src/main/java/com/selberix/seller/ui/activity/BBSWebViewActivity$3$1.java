package com.selberix.seller.ui.activity;

import com.android.build.gradle.internal.incremental.IncrementalChange;

/**
 * Posted by history_back. It steps back while page history has an earlier entry, and it closes the
 * activity only when there is none.
 */
public class BBSWebViewActivity$3$1 implements Runnable {
    public static IncrementalChange $change;
    public final BBSWebViewActivity$3 this$1;

    public BBSWebViewActivity$3$1(BBSWebViewActivity$3 jsInterface) {
        IncrementalChange incrementalChange = $change;
        this.this$1 = jsInterface;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/selberix/seller/ui/activity/BBSWebViewActivity$3$1;Lcom/selberix/seller/ui/activity/BBSWebViewActivity$3;)V", new Object[]{this, jsInterface});
        }
    }

    @Override
    public void run() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("run.()V", new Object[]{this});
        } else if (BBSWebViewActivity.access$400(this.this$1.this$0).canGoBack()) {
            // access$500 is reached only when canGoBack() is true.
            BBSWebViewActivity.access$500(this.this$1.this$0);
        } else {
            this.this$1.this$0.finish();
        }
    }
}
