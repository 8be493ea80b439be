package com.fentalor.stock.module.quote.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A short label of an IPO row.
 */
public class IpoTag {
    @SerializedName("tagText")
    private String tagText;

    public String getTagText() {
        return tagText;
    }
}
