package com.fentalor.stock.bean.market;

/**
 * A row of a market page; tag is the rank code (plate) the row belongs to.
 */
public class MarketItem {
    protected final String tag;

    public MarketItem(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
