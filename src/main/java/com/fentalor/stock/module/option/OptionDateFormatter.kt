/*
 * Formats an option expiry for display by filling a string resource with the maturity day and the
 * bean's remaining time.
 */
package com.fentalor.stock.module.option

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.quote.conduct.http.api.response.OptionDateResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object OptionDateFormatter {
    /** The maturity day and the days left, e.g. "2026-12-18 (1d)". */
    fun format(bean: OptionDateResponse.OptionDateBean): String {
        // The day is taken in UTC, so a timestamp at UTC midnight shows the same date in any
        // device time zone; a new formatter per call means no SimpleDateFormat is shared between
        // callers.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return ResUtils.getTopFormattedString(R.string.option_date_format, day.format(Date(bean.maturityDate)), bean.remainingTime)
    }
}
