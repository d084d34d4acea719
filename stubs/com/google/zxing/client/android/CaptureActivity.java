// Stand-in for the app's copy of the zxing Android client's CaptureActivity. No camera and no
// decoding: a plain screen showing the title from extra "HT" ("AC", the caller's action code,
// is read and kept). The scan result is supplied by the host: under Robolectric the test
// delivers RESULT_OK with the scanned text in extra "data" to the caller.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String EXTRA_TITLE = "HT", EXTRA_ACTION = "AC", EXTRA_RESULT = "data";
    private int actionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        actionCode = getIntent().getIntExtra(EXTRA_ACTION, 0);
        if (title != null) setTitle(title);
        TextView view = new TextView(this);
        view.setText(title);
        setContentView(view);
    }

    public int getActionCode() {
        return actionCode;
    }
}
