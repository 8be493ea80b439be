package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import com.fentalor.stock.bean.market.StockItem;

/**
 * The rank list of the hot plates (industries or concepts) of a market: the plate codes are
 * ranked like stocks, by the extras of the rank list, and a plate opens the rank of its stocks.
 */
public class HotPlateRankActivity extends StockRankListActivity {

    @Override
    protected void openItem(StockItem item) {
        startActivity(new Intent(this, StockRankListActivity.class).putExtra("market", market)
                .putExtra("platecode", item.code).putExtra("title", item.name));
    }
}
