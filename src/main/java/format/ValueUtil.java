package format;

import com.fentalor.stock.module.quote.stockquote.api.bean.IndicatorValue;
import com.yx.basic.utils.Utils;

/**
 * Reads the finance server's figures, which come as numbers or as strings that may be empty.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    /** The figure as a number, or fallback's when it is empty or no number. */
    public static double parseDouble(String value, String fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            return Double.parseDouble(fallback);
        }
    }

    /** The unit that shows the figure (fallback's when it is empty) with at most three integer digits. */
    public static IndicatorValue parseValue(String fallback, String value) {
        double abs = Math.abs(parseDouble(value, fallback));
        if (abs >= 1e9) {
            return new IndicatorValue(1e9, "B");
        } else if (abs >= 1e6) {
            return new IndicatorValue(1e6, "M");
        } else if (abs >= 1e3) {
            return new IndicatorValue(1e3, "K");
        }
        return new IndicatorValue(1, "");
    }

    /** The figure with two decimals, or fallback's. */
    public static String format(String value, String fallback) {
        return format(parseDouble(value, fallback), fallback);
    }

    /** The figure with two decimals, or fallback when it is no number. */
    public static String format(double value, String fallback) {
        return Double.isNaN(value) || Double.isInfinite(value) ? fallback : Utils.reBuildNum(2, value);
    }
}
