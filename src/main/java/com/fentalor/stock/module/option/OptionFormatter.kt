/*
 * Turns an option's quote fields into display strings and colours for chain rows, with numbers
 * formatted in US locale so decimals use a point. Prices use two decimals, large counts scale to
 * K, M or B, and isSameContent lets list diffing skip rows whose shown fields are unchanged.
 */
package com.fentalor.stock.module.option

import android.graphics.drawable.Drawable
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import formatter.QuoteFormatter
import java.util.Locale

/**
 * Texts and colours of an option's quote in the chain.
 */
object OptionFormatter {
    private fun money(value: Double) = String.format(Locale.US, "%.2f", value)

    /**
     * A plus sign is added only for positive values; negatives keep their own minus and zero
     * prints plain: 1.5 gives +1.50, -0.3 gives -0.30, 0 gives 0.00.
     */
    private fun signed(value: Double, suffix: String = "") =
        String.format(Locale.US, if (value > 0) "+%.2f%s" else "%.2f%s", value, suffix)

    /**
     * Thresholds are checked largest first: 2.5e9 gives 2.50B, 3,400,000 gives 3.40M, 12,340 gives
     * 12.34K, and 9,999 stays 9999 with no decimals.
     */
    private fun count(value: Double) = when {
        value >= 1e9 -> String.format(Locale.US, "%.2fB", value / 1e9)
        value >= 1e6 -> String.format(Locale.US, "%.2fM", value / 1e6)
        value >= 1e4 -> String.format(Locale.US, "%.2fK", value / 1e3)
        else -> String.format(Locale.US, "%.0f", value)
    }

    /** Whether a row shows the same quote, so it needs no new drawing. */
    fun isSameContent(a: OptionChainData?, b: OptionChainData?): Boolean =
        a === b || a != null && b != null && a.code == b.code && a.now == b.now && a.change == b.change
                && a.bidPrice == b.bidPrice && a.askPrice == b.askPrice && a.bidSize == b.bidSize
                && a.askSize == b.askSize && a.volume == b.volume && a.openInterest == b.openInterest

    fun formatStrike(item: OptionChainData) = money(item.strikePrice)

    fun formatPrice(item: OptionChainData) = money(item.now)

    /**
     * A missing quote is coloured as a change of 0.0.
     */
    fun getPriceColor(item: OptionChainData?) = QuoteFormatter.getChangeColor(item?.change ?: 0.0)

    /**
     * Change text uses the same colour as the price.
     */
    fun getChangeColor(item: OptionChainData?) = getPriceColor(item)

    /**
     * The rate of change gets a percent suffix: 2.5 gives +2.50%.
     */
    fun formatRoc(item: OptionChainData) = signed(item.roc, "%")

    fun formatChange(item: OptionChainData) = signed(item.change)

    fun formatAskPrice(item: OptionChainData) = money(item.askPrice)

    fun formatAskSize(item: OptionChainData) = item.askSize.toString()

    fun formatBidPrice(item: OptionChainData) = money(item.bidPrice)

    fun formatBidSize(item: OptionChainData) = item.bidSize.toString()

    /**
     * Volume and open interest are converted to Double so they share the scaling of count.
     */
    fun formatVolume(item: OptionChainData) = count(item.volume.toDouble())

    fun formatAmount(item: OptionChainData) = count(item.amount)

    /** Open interest, in contracts. */
    fun formatOpen(item: OptionChainData) = count(item.openInterest.toDouble())

    /**
     * The %% prints a literal percent sign: 35.0 gives 35.00%.
     */
    fun formatVolatility(item: OptionChainData) = String.format(Locale.US, "%.2f%%", item.impliedVolatility)

    /**
     * A null name falls back to the code.
     */
    fun formatTitle(item: OptionChainData): String = item.name ?: item.code

    fun formatSubtitle(item: OptionChainData): String = item.code

    /** The corporate-action tag of an adjusted contract. */
    fun isCaTagVisible(item: OptionChainData) = item.isCaFlag

    /** Calls and puts by their codes' C or P after the date. */
    fun isCall(item: OptionChainData) = item.code.getOrNull(item.code.length - 9) == 'C'

    /**
     * The call icon is chosen when isCall holds, otherwise the put icon; getOrNull makes codes
     * shorter than nine characters count as puts.
     */
    fun getIconDrawable(item: OptionChainData): Drawable =
        ResUtils.getTopDrawable(if (isCall(item)) R.drawable.ic_option_call else R.drawable.ic_option_put)
}
