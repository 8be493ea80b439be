package com.fentalor.stock.module.quote.api.response

/** The signed-in user's IPO applications of one exchange. */
class SubscribeRecordResponse {
    var list: List<Record> = emptyList()

    class Record {
        var stockName: String? = null
        var applyQuantity: Long = 0
        var applyDate: String? = null
        var statusDesc: String? = null
    }
}
