package com.fentalor.stock.module.quote.api.bean

/** One day of a capital-flow series: its code, the yyyyMMdd day and the net buy. */
class PlateQuote(val code: String, val day: Long, val value: Double)
