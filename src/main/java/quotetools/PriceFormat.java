package quotetools;

import trade.order.dialog.PriceTextFormatter;

/** Price texts of the depth view. */
public final class PriceFormat {
    private PriceFormat() {
    }

    public static String formatPrice(double price) {
        return PriceTextFormatter.formatPrice(price);
    }
}
