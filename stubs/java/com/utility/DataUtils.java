// Stand-in for com.utility.DataUtils, the app maker's data helper (not available).
// Working replacement: parserObject turns a JSON text into an object of the given class with Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    private static final Gson GSON = new Gson();

    /** Returns null for null or empty text; throws Gson's JsonSyntaxException on bad JSON. */
    public static <T> T parserObject(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) return null;
        return GSON.fromJson(json, cls);
    }
}
