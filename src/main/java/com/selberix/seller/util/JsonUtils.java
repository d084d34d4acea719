/*
 * Pretty-prints JSON text and holds static settings plus the application context and package name
 * captured by init.
 */
package com.selberix.seller.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * 用来格式化json
     */
    public static String formatJson(String json) {
        // Null, empty or whitespace-only input throws instead of being returned.
        if (json == null || json.trim().length() == 0) {
            throw new RuntimeException("JSON empty.");
        }

        try {
            // The raw string is tested, not the trimmed one. Input with leading spaces, such as "
            // {}", matches neither branch and comes back unchanged.
            if (json.startsWith("{")) {
                // Re-serializes the text with an indent of 4 spaces.
                json = new JSONObject(json).toString(4);
            } else if (json.startsWith("[")) {
                json = new JSONArray(json).toString(4);
            }
        } catch (Exception e) {
        }

        // Input that fails to parse is returned as given, because the exception is swallowed.
        return json;
    }

    /**
     * 自定义配置
     */
    protected static JsonConfig config = new JsonConfig();

    public static void init(Context context) {
        // Storing the application context keeps this static field from holding an activity.
        appContext = context.getApplicationContext();
        packageName = AppEnvironment.getInstance(context).context.getPackageName();
    }

    private static Context appContext;

    protected static Placeholder placeholder = new Placeholder();

    private static String packageName;
}
