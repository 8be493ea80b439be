/*
 * Base reply holding a NewsBean list read from news_list. RecommendNewsResponse and
 * RecommendNewsFlashResponse extend it and add their own paging fields.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NewsResponse {

    @SerializedName("news_list")
    private List<NewsBean> mNewsBeanList;

    public List<NewsBean> getNewsBeanList() {
        return mNewsBeanList;
    }

    public void setNewsBeanList(List<NewsBean> mNewsBeanList) {
        this.mNewsBeanList = mNewsBeanList;
    }

}
