/*
 * Extends the news_list reply with paging data: a last_time stamp and a has_more flag.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 最新快讯返回模板
 */
@Keep
public class RecommendNewsFlashResponse extends NewsResponse {
    //当前查询时间戳
    @SerializedName("last_time")
    private long lastTime = -1;
    /**
     * A reply without has_more reads as false.
     */
    @SerializedName("has_more")
    private boolean hasMore;

    /**
     * Returns -1 when the reply lacks last_time, because Gson builds the object through its
     * implicit no-argument constructor and runs the field initializer.
     */
    public long getLastTime() {
        return lastTime;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }


}
