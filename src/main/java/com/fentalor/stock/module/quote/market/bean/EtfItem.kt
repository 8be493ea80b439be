package com.fentalor.stock.module.quote.market.bean

import com.yx.quote.domainmodel.model.quote.QuoteInfo

/** A second ETF category under its first category, from the category's rank row. */
class EtfItem(val etfCategoryName: String, val etfCategoryCode: String, val quote: QuoteInfo) {
    val name: String get() = quote.stock.name
    val etfCode: String get() = quote.stock.code
}
