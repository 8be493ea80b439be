package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.utils.log.YXLog

/**
 * Counts the visits of pages that show per-access (BMP) quotes, by page name, and logs each.
 */
object QuoteAccessTracker {
    private val counts = HashMap<String, Int>()

    @Synchronized
    fun track(name: String) {
        val count = (counts[name] ?: 0) + 1
        counts[name] = count
        YXLog.d("QuoteAccessTracker", "$name #$count")
    }
}
