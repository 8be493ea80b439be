/*
 * Reply wrapper for one page of flash news. Gson reads the items from newsletter_list and a
 * numeric offset stored beside them.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NewsFlashListResponse {


    @SerializedName("newsletter_list")
    private List<NewsFlash> mNewsFlashList;
    /**
     * offset is an int that reads 0 when the reply omits it. Nothing here relates it to the list's
     * size.
     */
    @SerializedName("offset")
    private int mOffset;

    public List<NewsFlash> getNewsFlashList() {
        return mNewsFlashList;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setNewsFlashList(List<NewsFlash> mNewsFlashList) {
        this.mNewsFlashList = mNewsFlashList;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }
}
