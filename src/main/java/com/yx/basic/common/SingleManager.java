package com.yx.basic.common;

import com.google.gson.Gson;
import com.yx.basic.utils.GsonUtils;

/**
 * Hands out the app's shared single instances.
 */
public final class SingleManager {
    private SingleManager() {
    }

    public static Gson getGson() {
        return GsonUtils.getGson();
    }
}
