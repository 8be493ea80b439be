package com.fentalor.stock.module.quote.api.request

/** A page of daily capital-flow series: offset is a yyyyMMdd day (0 for the newest). */
class CapitalFlowKlineRequest {
    var ktype: String = "day"
    var offset: Long = 0
    var count: Int = 60
    var codeList: List<String> = emptyList()
}

/** The latest trade days of the market; type 2 adds Hong Kong's two settlement days. */
class TradeDayRequest(val market: String, val type: Int)

/** Connect stocks ranked by net buy on a day (date in millis, 0 the latest) by sortField. */
class RankByCapitolFlowsRequest(
    val north: Boolean,
    val market: String,
    val date: Long,
    val offset: Int,
    val count: Int,
    val sortField: Int,
    val desc: Boolean
)

/** Connect stocks ranked by connect turnover on a day (time in millis, 0 the latest). */
class RankByTurnOverRequest(val north: Boolean, val market: String, val time: Long, val offset: Int, val count: Int)
