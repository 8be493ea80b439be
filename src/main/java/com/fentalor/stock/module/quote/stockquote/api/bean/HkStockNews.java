package com.fentalor.stock.module.quote.stockquote.api.bean;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news item on one stock, with its pictures.
 */
public class HkStockNews extends NewsBean {
    @SerializedName("picture_urls")
    private List<String> pictureUrls;

    public List<String> getPictureUrls() {
        return pictureUrls;
    }
}
