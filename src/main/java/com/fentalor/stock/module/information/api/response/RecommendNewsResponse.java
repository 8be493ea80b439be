/*
 * Adds last_time to the news_list reply. getLastTime() gives -1 when the key is missing, because
 * the field initializer runs when Gson builds the object.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RecommendNewsResponse extends NewsResponse{
    //当前查询时间戳
    @SerializedName("last_time")
    private long lastTime = -1;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
