/*
 * Request body that Gson writes with the keys news_id, release_time and tab_id. The constructor
 * fixes the tab, and the news id and release time are set afterwards through their setters.
 */
package com.fentalor.stock.module.information.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public  class FlashNewsReq {
    @SerializedName("news_id")
    private String newsId;

    @SerializedName("release_time")
    private long releaseTime;

    @SerializedName("tab_id")
    private int tabId;


    /**
     * No no-argument constructor exists, so every request starts with a tab. Until the setters
     * run, newsId is null and releaseTime is 0.
     */
    public FlashNewsReq(int tabId) {
        this.tabId = tabId;
    }

    public String getNewsId() {
        return newsId;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public int getTabId() {
        return tabId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
