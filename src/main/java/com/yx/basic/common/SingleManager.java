package com.yx.basic.common;

import com.google.gson.Gson;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.common.feature.IFeatureStrategy;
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

    private static UserManager userManager;
    private static final IFeatureStrategy featureStrategy = new FeatureStrategy();

    public static synchronized UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    /**
     * The current user.
     */
    public static UserInfo getUserInfo() {
        return getUserManager().getCurrentUser();
    }

    public static IFeatureStrategy getFeatureStrategy() {
        return featureStrategy;
    }
}
