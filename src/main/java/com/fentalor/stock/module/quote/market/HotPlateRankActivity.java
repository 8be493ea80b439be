package com.fentalor.stock.module.quote.market;

/**
 * The rank list of the hot plates (industries or concepts) of a market: the plate codes are
 * ranked like stocks, by the extras of the rank list.
 */
public class HotPlateRankActivity extends StockRankListActivity {
}
