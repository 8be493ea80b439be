package com.fentalor.stock.module.quote.market.bean

/** A first ETF category, shown as a title row on the ETF home. */
class EtfTitleBean(val market: String, val etfName: String, val etfCode: String)
