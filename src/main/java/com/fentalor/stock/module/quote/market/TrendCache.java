package com.fentalor.stock.module.quote.market;

import android.os.SystemClock;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.lang.ref.SoftReference;

/**
 * A cached time-share line that the memory manager may drop, with the time it was cached.
 */
class TrendCache extends SoftReference<TrendData> {
    private final long cachedAt = SystemClock.elapsedRealtime();

    TrendCache(TrendData trendData) {
        super(trendData);
    }

    boolean isExpired(long maxAgeMillis) {
        return SystemClock.elapsedRealtime() - cachedAt > maxAgeMillis;
    }
}
