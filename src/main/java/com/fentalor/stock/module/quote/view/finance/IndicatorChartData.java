package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * What the finance chart draws: series on the left axis (bars) and on the right axis (lines), and
 * the labels of the x, left and right axes, added in that order.
 */
public class IndicatorChartData {
    private final List<IndicatorSeries> leftSeries = new ArrayList<>();
    private final List<IndicatorSeries> rightSeries = new ArrayList<>();
    private final List<IndicatorEntries> entries = new ArrayList<>();

    public void addLeftSeries(IndicatorSeries series) {
        leftSeries.add(series);
    }

    public void addRightSeries(IndicatorSeries series) {
        rightSeries.add(series);
    }

    public List<IndicatorSeries> getLeftSeries() {
        return leftSeries;
    }

    public List<IndicatorSeries> getRightSeries() {
        return rightSeries;
    }

    public void addEntries(IndicatorEntries axis) {
        entries.add(axis);
    }

    /** The labels of axis 0 (x), 1 (left) or 2 (right); null when not added. */
    public IndicatorEntries getEntries(int axis) {
        return axis < entries.size() ? entries.get(axis) : null;
    }

    public double getLeftMax() {
        return extreme(leftSeries, true);
    }

    public double getLeftMin() {
        return extreme(leftSeries, false);
    }

    public double getRightMax() {
        return extreme(rightSeries, true);
    }

    public double getRightMin() {
        return extreme(rightSeries, false);
    }

    /** The largest or smallest value of the series, 0 when they have none. */
    private static double extreme(List<IndicatorSeries> seriesList, boolean max) {
        Double result = null;
        for (IndicatorSeries series : seriesList) {
            for (double value : series.getValues()) {
                if (result == null || (max ? value > result : value < result)) {
                    result = value;
                }
            }
        }
        return result == null ? 0 : result;
    }
}
