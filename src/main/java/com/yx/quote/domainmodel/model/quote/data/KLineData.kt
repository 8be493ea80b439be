/*
 * A plain mutable holder for one bar's prices, volumes and rates. Every field stays zero until a
 * parser sets it.
 */
package com.yx.quote.domainmodel.model.quote.data

/**
 * One K-line bar, prices already scaled.
 */
class KLineData {
    var pclose = 0.0
    var close = 0.0
    var low = 0.0
    var avg = 0.0
    var open = 0.0
    var high = 0.0
    var change = 0.0
    var amount = 0.0
    var post_amount = 0.0
    var volume = 0L
    var post_volume = 0L
    var time = 0L
    var roc = 0.0
    var turnover_rate = 0.0
    var impliedVolatility = 0.0
}
