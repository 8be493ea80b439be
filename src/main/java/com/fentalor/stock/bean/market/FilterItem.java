package com.fentalor.stock.bean.market;

/**
 * The title and sort grid heading the whole-market rank.
 */
public class FilterItem extends CategoryItem {
    public FilterItem(String tag, String market) {
        super(tag, market);
    }
}
