package com.yx.quote.domainmodel.model.quote.data

/**
 * The day's deals of a security by price: volume traded at each price, split by the side that
 * moved the price (buy up, sell down, neutral unchanged).
 */
class DealStaticsData {
    var priceList: List<PriceData>? = null

    class PriceData {
        var price = 0.0
        var volume = 0L
        var buyVolume = 0L
        var sellVolume = 0L
        var neutralVolume = 0L
    }
}

/**
 * The day's deals of a security by exchange.
 */
class DealStaticsExchangeData {
    var list: List<ExchangeData>? = null

    class ExchangeData {
        var name: String? = null
        var volume = 0L
        /** Share of the day's volume, in percent. */
        var volumeRatio = 0.0
        var amount = 0.0
        var buyVolume = 0L
        var sellVolume = 0L
        var neutralVolume = 0L
        var tradeCount = 0
    }
}
