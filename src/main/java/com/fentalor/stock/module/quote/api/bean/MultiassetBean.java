package com.fentalor.stock.module.quote.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A multi-asset column of the search page: its heading and its blocks.
 */
public class MultiassetBean {
    @SerializedName("clomunId")
    private String clomunId;
    @SerializedName("columnHeading")
    private String columnHeading;
    @SerializedName("columnSubhead")
    private String columnSubhead;
    @SerializedName("blocks")
    private List<BlockBean> blocks;

    public String getClomunId() {
        return clomunId;
    }

    public String getColumnHeading() {
        return columnHeading;
    }

    public String getColumnSubhead() {
        return columnSubhead;
    }

    public List<BlockBean> getBlocks() {
        return blocks;
    }

    /** One block of a column, opening its page. */
    public static class BlockBean {
        @SerializedName("title")
        public String title;
        @SerializedName("jumpUrl")
        public String jumpUrl;
    }
}
