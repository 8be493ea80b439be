package com.fentalor.stock.module.quote.api.response

import com.fentalor.stock.module.quote.api.bean.AssetQuote

/** The underlyings of one derivative type, the chosen one first, with the count of each side (calls/bulls up, puts/bears down). */
class AssetWarrantResponse {
    var list: List<Item> = emptyList()

    class Item {
        var asset: AssetQuote? = null
        var upCount: Int = 0
        var downCount: Int = 0
    }
}

/** The outstanding bull and bear units of an underlying's CBBCs. */
class PearBullOutstandingResponse {
    var bullOutstanding: Double = 0.0
    var bearOutstanding: Double = 0.0
    var isIndex: Boolean = false
}

/** Underlyings with derivatives and their next results day. */
class FinancialReportResponse {
    var list: List<Item> = emptyList()

    class Item {
        var asset: AssetQuote? = null
        var reportDate: String? = null
        var count: Int = 0
    }
}

/** Underlyings by the money flowing into or out of their derivatives. */
open class FundFlowResponse {
    var list: List<FundFlowListBean>? = null

    class FundFlowListBean {
        var asset: Asset = Asset()
    }

    class Asset {
        var market: String = ""
        var symbol: String = ""
        var name: String? = null
        var netInflow: Double = 0.0
    }
}

class FundFlowInResponse : FundFlowResponse()

class FundFlowOutResponse : FundFlowResponse()

/** Derivatives whose underlying nears the strike or call price; distance in percent of that level. */
class PbSignalResponse {
    var list: List<Signal> = emptyList()

    class Signal {
        var code: String = ""
        var name: String? = null
        var assetName: String? = null
        var up: Boolean = false
        var distance: Double = 0.0
    }
}
