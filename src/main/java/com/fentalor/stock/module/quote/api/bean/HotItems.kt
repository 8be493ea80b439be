package com.fentalor.stock.module.quote.api.bean

import com.yx.quote.domainmodel.model.Stock

/** A cell of the hot picks: its id, whether it is picked and how many of the four columns it spans. */
abstract class HotItem(val id: String, var isSelected: Boolean, val spanSize: Int)

class TitleItem(val title: String?, val subTitle: String?) : HotItem("", false, 4)

/** A stock by its id ("hk00700"); the code shown is the id's code part. */
class StockItem(id: String, val name: String?, selected: Boolean, spanSize: Int) : HotItem(id, selected, spanSize) {
    val code: String
        get() = Stock.newStock(id)?.code ?: id
}

class StrategyItem(
    id: String,
    val name: String?,
    val version: Int?,
    val logoUrl: String?,
    val annualReturn: String,
    selected: Boolean,
    spanSize: Int
) : HotItem(id, selected, spanSize)
