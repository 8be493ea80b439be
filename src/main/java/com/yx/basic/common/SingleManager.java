/*
 * Hands out process-wide shared helpers in three ways: a fixed set created eagerly when the class
 * loads, a per-class registry filled on first request, and a UserManager created lazily. getSingle
 * and getUserManager are synchronized on the class, so concurrent first calls still yield one
 * instance; the eager fields need no lock. getGson and getOptStockManager return the instances
 * that GsonUtils and OptStockManager keep.
 */
package com.yx.basic.common;

import com.google.gson.Gson;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import optstock.OptStockManager;

/**
 * Hands out the app's shared single instances.
 */
public final class SingleManager {
    private static final RxBus RX_BUS = new RxBus();
    private static final HandlerTools HANDLER_TOOLS = new HandlerTools();
    private static final ThreadPoolTools THREAD_POOL = new ThreadPoolTools();
    private static final SnapshotTools SNAPSHOT_TOOLS = new SnapshotTools();
    private static final SnowflakeIdTools SNOWFLAKE_ID_TOOLS = new SnowflakeIdTools();
    /**
     * Keyed by the exact class asked for, so a subclass and its parent get separate entries.
     */
    private static final Map<Class<?>, Object> SINGLES = new HashMap<>();

    private SingleManager() {
    }

    public static Gson getGson() {
        return GsonUtils.getGson();
    }

    public static RxBus getRxBus() {
        return RX_BUS;
    }

    public static HandlerTools getHandlerTools() {
        return HANDLER_TOOLS;
    }

    public static ThreadPoolTools getThreadPool() {
        return THREAD_POOL;
    }

    public static SnapshotTools getSnapshotTools() {
        return SNAPSHOT_TOOLS;
    }

    public static SnowflakeIdTools getSnowflakeIdTools() {
        return SNOWFLAKE_ID_TOOLS;
    }

    /** The one instance of the class, made with its no-argument constructor; null if it has none. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSingle(Class<T> cls) {
        Object single = SINGLES.get(cls);
        if (single == null) {
            try {
                // A private constructor is found by getDeclaredConstructor, but newInstance
                // without setAccessible rejects it, and a constructor that throws also fails; both
                // end in null.
                single = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A failure is not stored, so the next call tries the constructor again.
                return null;
            }
            SINGLES.put(cls, single);
        }
        return (T) single;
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
        // Goes through getUserManager, so the first call here also creates the manager.
        return getUserManager().getCurrentUser();
    }

    public static IFeatureStrategy getFeatureStrategy() {
        return featureStrategy;
    }

    /**
     * The current user's watchlist.
     */
    public static OptStockManager getOptStockManager() {
        return OptStockManager.getInstance();
    }
}
