/*
 * Reply holding StarNews items from the collection_list key. The JSON key and the Java names
 * differ, so only the annotation ties them together.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.StarNews;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class StarListResponse {

    @SerializedName("collection_list")
    private List<StarNews> mStarNewsList;

    public List<StarNews> getStarNewsList() {
        return mStarNewsList;
    }

    public void setStarNewsList(List<StarNews> mStarNewsList) {
        this.mStarNewsList = mStarNewsList;
    }

}
