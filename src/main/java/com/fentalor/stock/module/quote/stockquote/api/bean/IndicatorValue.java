package com.fentalor.stock.module.quote.stockquote.api.bean;

/**
 * The unit a figure is shown in: its size (1, a thousand, a million, a billion), its short name and
 * the currency.
 */
public class IndicatorValue {
    private final double value;
    private final String unit;
    private String currency = "";

    public IndicatorValue(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The unit's label, such as "M CNY", or the currency alone for plain figures. */
    public String getText() {
        return unit.isEmpty() ? currency : (unit + " " + currency).trim();
    }
}
