/*
 * Holds one banner as Gson fills it from JSON, each field from the snake_case key in its
 * annotation; the class has getters only and no setters, so its values come from parsing alone.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One banner: its picture, title and tag, and where a tap leads.
 */
@Keep
public class BannerData {
    @SerializedName("news_id")
    private String newsId;
    @SerializedName("banner_title")
    private String bannerTitle;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("tag")
    private String tag;
    /**
     * An int, so a banner whose JSON lacks jump_type reads as 0.
     */
    @SerializedName("jump_type")
    private int newsJumpType;
    @SerializedName("step_url")
    private String stepUrl;

    public String getNewsId() {
        return newsId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getTag() {
        return tag;
    }

    public int getNewsJumpType() {
        return newsJumpType;
    }

    public String getStepUrl() {
        return stepUrl;
    }
}
