/*
 * Holds the search page's recommended sections as Gson fills them: each ListBean is a titled
 * section whose ItemsBean entries carry an icon, titles and a jump.
 */
package com.fentalor.stock.module.quote.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recommended sections of the search page.
 */
public class SearchRecommendResponse {
    @SerializedName("list")
    public List<ListBean> list;

    public static class ListBean {
        @SerializedName("title")
        public String title;
        @SerializedName("subTitle")
        public String subTitle;
        /**
         * Null when a section has no items key.
         */
        @SerializedName("items")
        public List<ItemsBean> items;

        public static class ItemsBean {
            @SerializedName("icon")
            public String icon;
            @SerializedName("title")
            public String title;
            @SerializedName("subTitle")
            public String subTitle;
            /**
             * An int, so an item without jumpType reads as 0.
             */
            @SerializedName("jumpType")
            public int jumpType;
            @SerializedName("jumpUrl")
            public String jumpUrl;
        }
    }
}
