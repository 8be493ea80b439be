package com.fentalor.stock.bean.market;

/**
 * The row of entrances (stock picker, range rank, hot ETF).
 */
public class MarketEntranceItem {
}
