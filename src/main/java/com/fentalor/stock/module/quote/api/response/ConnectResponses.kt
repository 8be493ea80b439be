package com.fentalor.stock.module.quote.api.response

import formatter.QuoteFormatter
import java.util.Locale

/** The day's Stock Connect net buy (total and per channel) and the share of each channel's quota used. */
class ScmCapitalFlowsResponse {
    var time: String? = null
    var totalAmount: String? = null
    var shAmount: String? = null
    var szAmount: String? = null
    var shRatio: Double = 0.0
    var szRatio: Double = 0.0

    val totalAmount_2: String get() = QuoteFormatter.formatFlow(getValue(totalAmount), 2, true)
    val sHAmount: String get() = QuoteFormatter.formatFlow(getValue(shAmount), 2, true)
    val sZAmount: String get() = QuoteFormatter.formatFlow(getValue(szAmount), 2, true)
    val sHRatio: String get() = String.format(Locale.US, "%.2f%%", shRatio)
    val sZRatio: String get() = String.format(Locale.US, "%.2f%%", szRatio)

    fun getValue(amount: String?): Double = amount?.toDoubleOrNull() ?: 0.0

    fun getTextColor(value: Double): Int = QuoteFormatter.getChangeColor(value)
}

/** Daily series by code, newest first; nextReqDay is the offset of the next older page (0: none). */
class CapitalFlowKlineResponse {
    var codeKlineList: List<CodeKline> = emptyList()

    class CodeKline {
        var code: String = ""
        var nextReqDay: Long = 0
        var klineList: List<Point> = emptyList()
    }

    /** One trade day (yyyyMMdd) and its value: a net buy, or an index close. */
    class Point {
        var day: Long = 0
        var value: Double = 0.0
    }
}

class TradeDayResponse {
    /** The trade days as yyyyMMdd, newest first. */
    var tradeDataList: List<String> = emptyList()
    var dateInfo: List<DateInfo> = emptyList()

    /** A trade day: rawDate yyyy-MM-dd, displayDate MM-dd and its weekday. */
    class DateInfo {
        var rawDate: String = ""
        var displayDate: String = ""
        var weekday: String = ""
    }
}

/** Connect net buys; the amounts are scaled by 10^priceBase. */
class RankByCapitolFlowsResponse {
    var priceBase: Int = 0
    var records: List<RecordsBean> = emptyList()

    class RecordsBean {
        var market: String = ""
        var code: String = ""
        var name: String? = null
        var volume: Long = 0
        var amount: Long = 0
        var ratio: Long = 0
    }

    /** The footer after the last page. */
    class NoMoreItem
}

/** Connect turnover, buys and sells; the amounts are scaled by 10^priceBase. */
class RankByTurnOverResponse {
    var priceBase: Int = 0
    var records: List<RecordsBean> = emptyList()

    open class RecordsBean {
        var market: String = ""
        var code: String = ""
        var name: String? = null
        var bid: Long = 0
        var ask: Long = 0
        var total: Long = 0
        var netFlow: Long = 0
    }

    /** The footer after the last page; the page keeps it in its list of records. */
    class NoMoreItem : RecordsBean()
}

/** The stocks of a market that may be bought on daily margin, with their margin ratio in percent. */
class DailyMarginStockResponse {
    var list: List<Item> = emptyList()

    class Item {
        var market: String = ""
        var code: String = ""
        var name: String? = null
        var marginRatio: Int = 0
    }
}
