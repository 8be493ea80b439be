package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The hot-pick categories: stocks (category_type 1) or strategies, each item maybe preselected.
 */
@Keep
public class HotStockDtoResponse {
    public List<SelfStockCategoryListBean> self_stock_category_list;

    @Keep
    public static class SelfStockCategoryListBean {
        public String category_title;
        public String category_subtitle;
        public int category_type;
        public List<ContentListBean> content_list;
    }

    @Keep
    public static class ContentListBean {
        /** A stock's id ("hk00700") or a strategy's code. */
        public String code;
        public String name;
        public Integer version;
        public String logo_url;
        public String annual_return;
        public int selected;
    }
}
