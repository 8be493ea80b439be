package com.fentalor.stock.module.information.api.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NewsBean {
    @SerializedName("news_id")
    private String newsId;
    @SerializedName("title")
    private String title;
    @SerializedName("source")
    private String source;
    @SerializedName("publish_time")
    private long publishTime;
    /** The feed's order: the server sends the highest first; the last one pages on. */
    @SerializedName("score")
    private Double score;
    @SerializedName("algorithm")
    private String algorithm;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public Double getScore() {
        return score;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
