/*
 * Shares one Gson instance, built once when the class loads.
 */
package com.yx.basic.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
