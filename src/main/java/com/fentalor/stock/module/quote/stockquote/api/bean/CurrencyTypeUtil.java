package com.fentalor.stock.module.quote.stockquote.api.bean;

/**
 * The currencies of the finance server's reports, by their type code.
 */
public enum CurrencyTypeUtil {
    CNY(1), USD(2), HKD(3);

    private final int type;

    CurrencyTypeUtil(int type) {
        this.type = type;
    }

    /** The currency's name, or "" for an unknown type. */
    public static String getCurrencyName(int type) {
        for (CurrencyTypeUtil currency : values()) {
            if (currency.type == type) {
                return currency.name();
            }
        }
        return "";
    }
}
