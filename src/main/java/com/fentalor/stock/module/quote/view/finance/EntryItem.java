package com.fentalor.stock.module.quote.view.finance;

/** An axis label of the finance chart: its value on the axis and its text. */
public class EntryItem {
    private final double value;
    private final String label;

    public EntryItem(double value, String label) {
        this.value = value;
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
