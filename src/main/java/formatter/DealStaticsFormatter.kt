/*
 * Turns an exchange's deal statistics into display strings: counts through toString, the volume
 * ratio and the amount with two decimals in the US locale, so the decimal separator is always a
 * point.
 */
package formatter

import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData.ExchangeData
import java.util.Locale

/** Texts of an exchange's deal statistics row. */
val ExchangeData.nameText: String
    get() = name ?: "--"

val ExchangeData.volumeText: String
    get() = volume.toString()

/**
 * The ratio is printed as given, not multiplied by 100: a volumeRatio of 12.5 shows "12.50%".
 */
val ExchangeData.volumeRatioText: String
    get() = String.format(Locale.US, "%.2f%%", volumeRatio)

val ExchangeData.amountText: String
    get() = String.format(Locale.US, "%.2f", amount)

val ExchangeData.buyVolumeText: String
    get() = buyVolume.toString()

val ExchangeData.sellVolumeText: String
    get() = sellVolume.toString()

val ExchangeData.neutralVolumeText: String
    get() = neutralVolume.toString()

fun ExchangeData.tradeCountText(): String = tradeCount.toString()
