package trade.order.dialog

import com.yx.quote.domainmodel.model.quote.QuoteInfo

// The prices an order can follow, read from the quote as it stands. Null without a quote or
// without that price.

/** The best bid, the first level's bid. */
fun getRealPriceBid(info: QuoteInfo?): Double? =
    info?.let { TradeDialogs.getFirstStall(it) }?.bidPrice

/** The best ask, the first level's ask. */
fun getRealPriceAsk(info: QuoteInfo?): Double? =
    info?.let { TradeDialogs.getFirstStall(it) }?.askPrice

/** The latest price: the simple quote's in simple-quote hours, the full quote's otherwise. */
fun getRealPriceNow(info: QuoteInfo?): Double? {
    if (info == null) {
        return null
    }
    if (info.isSimpleQuoteHours()) {
        return info.getSimple_quote().getNow()
    }
    return (info.getQuote_data() ?: info.getCryptos_quote_data())?.getNow()
}
