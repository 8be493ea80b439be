/*
 * Gson model of one flash item, each field filled from the JSON key in its annotation;
 * WeekNewsFragment shows its content and time.
 */
package com.fentalor.stock.module.information.api.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/** One short flash item. */
@Keep
public class NewsFlash {
    @SerializedName("id")
    private String id;
    @SerializedName("content")
    private String content;
    /**
     * A missing publish_time leaves 0, since the field is a primitive long.
     */
    @SerializedName("publish_time")
    private long publishTime;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
