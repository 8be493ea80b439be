package quoteutil;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * Which stocks the landscape chart and the order screen's depth view show: stocks of the HK, US
 * and A-share markets, not OTC funds; and which need a quote permission of their own.
 */
public final class StockTypeChecker {
    private StockTypeChecker() {
    }

    public static boolean isUnsupportedMarket(QuoteInfo quote) {
        Stock stock = quote == null ? null : quote.getStock();
        if (stock == null) {
            return true;
        }
        return !(stock.isHKStock() || stock.isUSStock() || stock.isHSStock());
    }

    /** A US index, whose quotes need the US index permission. */
    public static boolean isUsIndex(Stock stock) {
        return stock != null && stock.isUSStock() && stock.isIndexStock();
    }

    public static boolean isUnsupportedType(QuoteInfo quote) {
        Stock stock = quote == null ? null : quote.getStock();
        return stock == null || stock.isOtcFundStock();
    }

    /** A US option, whose quotes need the US option permission. */
    public static boolean isUsOption(Stock stock) {
        return stock != null && stock.isUSStockOpt();
    }

    /** Whether the order screen shows the stock's depth levels: stocks of the HK, US and A-share markets. */
    public static boolean supportsDeepView(Stock stock) {
        return stock != null && (stock.isHKStock() || stock.isUSStock() || stock.isHSStock());
    }

    /** A share of the market, not an index, warrant or CBBC (the detail page may not know its type). */
    private static boolean isShare(Stock stock) {
        return stock != null && !stock.isIndexStock() && !stock.isHKWarrant() && !stock.isHKCbbc();
    }

    /** The analysis tab's broker holding (CCASS): HK shares. */
    public static boolean supportsBroker(Stock stock) {
        return isShare(stock) && stock.isHKStock();
    }

    /** The analysis tab's HK short selling. */
    public static boolean supportsSellingRatio(Stock stock) {
        return isShare(stock) && stock.isHKStock();
    }

    /** The analysis tab's US short selling. */
    public static boolean supportsUsSellingRatio(Stock stock) {
        return isShare(stock) && stock.isUSStock();
    }

    /** The analysis tab's southbound (Stock Connect) holding: HK shares. */
    public static boolean supportsGgtHold(Stock stock) {
        return isShare(stock) && stock.isHKStock();
    }

    /** The analysis tab's valuation: shares of the HK, US and A-share markets. */
    public static boolean supportsValuation(Stock stock) {
        return isShare(stock) && (stock.isHKStock() || stock.isUSStock() || stock.isHSStock());
    }
}
