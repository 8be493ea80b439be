/*
 * Pairs a stock with its time-share points in final fields. The private constructor leaves
 * buildInstance as the only way to create one, and getPoints returns the list reference that was
 * passed in.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * A security's intraday time-share line, as a trend chart draws it.
 */
public class TrendData {
    private final Stock stock;
    private final List<SeltaLixData> points;

    private TrendData(Stock stock, List<SeltaLixData> points) {
        this.stock = stock;
        this.points = points;
    }

    public static TrendData buildInstance(Stock stock, List<SeltaLixData> points) {
        return new TrendData(stock, points);
    }

    public List<SeltaLixData> getPoints() {
        return points;
    }
}
