package com.fentalor.stock.module.information.api.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news item the user starred: its id, title, source, publish time (ms), pictures and how it
 * opens (1 or 2: the detail page of that type); selected is the list's own edit state.
 */
@Keep
public class StarNews {
    @SerializedName("news_id")
    private String newsId;
    @SerializedName("title")
    private String title;
    @SerializedName("source")
    private String source;
    @SerializedName("publish_time")
    private long publishTime;
    @SerializedName("image_url")
    private List<String> imageUrl;
    @SerializedName("skip_type")
    private int skipType;
    private transient boolean selected;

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

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public int getSkipType() {
        return skipType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
