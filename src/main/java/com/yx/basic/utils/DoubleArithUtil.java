package com.yx.basic.utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Decimal arithmetic on doubles without binary rounding slips.
 */
public final class DoubleArithUtil {
    private DoubleArithUtil() {
    }

    /** a / b to 16 significant digits; b must not be 0. */
    public static double div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), MathContext.DECIMAL64).doubleValue();
    }
}
