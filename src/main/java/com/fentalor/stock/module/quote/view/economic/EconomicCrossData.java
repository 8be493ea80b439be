package com.fentalor.stock.module.quote.view.economic;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of an economic chart: the bar (from zero, may be negative) and the line value it draws,
 * and the labelled values its cross panel shows.
 */
public class EconomicCrossData {
    public final String time;
    public final double bar;
    public final double line;
    public final List<String> labels = new ArrayList<>();
    public final List<String> values = new ArrayList<>();

    public EconomicCrossData(String time, double bar, double line) {
        this.time = time;
        this.bar = bar;
        this.line = line;
    }

    public EconomicCrossData add(String label, String value) {
        labels.add(label);
        values.add(value);
        return this;
    }
}
