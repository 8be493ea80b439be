package trade.order.dialog

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Price texts of the order screens.
 */
object PriceTextFormatter {

    /**
     * The price with the given number of decimals, rounded half up, or "--" without a price.
     */
    @JvmStatic
    @JvmOverloads
    fun formatPrice(price: Double?, decimals: Int = 3): String {
        if (price == null || price.isNaN() || price.isInfinite()) {
            return "--"
        }
        return BigDecimal.valueOf(price).setScale(decimals, RoundingMode.HALF_UP).toPlainString()
    }
}
