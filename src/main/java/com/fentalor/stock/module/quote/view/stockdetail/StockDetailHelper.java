package com.fentalor.stock.module.quote.view.stockdetail;

/**
 * Called when the main screen resumes. No file of the project says what of the stock detail it
 * refreshes, and the detail keeps no state outside its own screen, so there is nothing to do.
 */
public final class StockDetailHelper {
    private StockDetailHelper() {
    }

    public static void refresh() {
    }
}
