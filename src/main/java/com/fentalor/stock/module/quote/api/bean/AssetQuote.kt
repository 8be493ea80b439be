package com.fentalor.stock.module.quote.api.bean

/**
 * An underlying that has warrants or CBBCs, with its quote: the price scaled by 10^priceBase and
 * the change in hundredths of a percent.
 */
class AssetQuote {
    var market: String = ""
    var symbol: String = ""
    var name: String? = null
    var priceBase: Int = 0
    var latestPrice: Long = 0
    var pctchng: Long = 0
}
