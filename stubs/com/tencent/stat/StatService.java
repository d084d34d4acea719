// Stand-in for the Tencent MTA statistics StatService: events are accepted and dropped.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public final class StatService {
    private StatService() {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
