package com.fentalor.stock.module.quote.api.response

import com.fentalor.stock.module.quote.api.bean.AssetQuote

/** The underlyings that have derivatives of one type. */
class AssetListResponse {
    var list: List<AssetQuote>? = null
}
