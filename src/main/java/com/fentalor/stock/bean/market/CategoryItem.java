/*
 * A rank section's title row: getTitle picks its text by the section's tag.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

/**
 * The title row of a rank section.
 */
public class CategoryItem extends MarketItem {
    protected final String market;

    public CategoryItem(String tag, String market) {
        super(tag);
        this.market = market;
    }

    public String getTitle() {
        switch (tag) {
            case "CONCEPT_ALL":
                return ResUtils.getTopString(R.string.market_concept_all);
            case "INDUSTRY_ALL":
                return ResUtils.getTopString(R.string.market_industry_all);
            case "CONNECT_ALL":
                return ResUtils.getTopString(R.string.hs_shares_all);
            // Any other tag falls back to the all-stocks title; for example, a stock rank code
            // gets market_stock_all.
            default:
                return ResUtils.getTopString(R.string.market_stock_all);
        }
    }
}
