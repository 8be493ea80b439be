/*
 * A mutable series read by the finance chart. Values are drawn one per x slot in the order they
 * were added, color paints the bar or line, and showPoints decides whether line points get dots.
 * Values and labels are separate lists, and nothing here keeps them the same length.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/** One series of the finance chart: a value and its label for each x entry, in one colour. */
public class IndicatorSeries {
    /**
     * Value i goes to x slot i; values beyond the slot count are not drawn.
     */
    private final List<Double> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private int index;
    private int color;
    private String name;
    /**
     * Defaults to true, so right-axis lines get a dot at each value unless this is turned off.
     */
    private boolean showPoints = true;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addValue(double value) {
        values.add(value);
    }

    public List<Double> getValues() {
        return values;
    }

    public void addLabel(String label) {
        labels.add(label);
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    public boolean isShowPoints() {
        return showPoints;
    }
}
