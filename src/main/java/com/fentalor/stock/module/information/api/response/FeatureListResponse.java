/*
 * Reply wrapper that Gson fills with FeatureBean items read from news_list, the same key
 * NewsResponse maps to NewsBean items.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.information.api.bean.FeatureBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class FeatureListResponse {

    /**
     * Null when news_list is missing from the reply.
     */
    @SerializedName("news_list")
    private List<FeatureBean> mFeatureBeanList;

    public List<FeatureBean> getFeatureBeanList() {
        return mFeatureBeanList;
    }

    public void setFeatureBeanList(List<FeatureBean> mFeatureBeanList) {
        this.mFeatureBeanList = mFeatureBeanList;
    }


}
