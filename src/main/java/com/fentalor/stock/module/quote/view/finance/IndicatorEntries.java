/*
 * Holds one axis's labels in the order they were added; the finance chart draws each item at its
 * own value on the axis scale.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/** The labels of one axis of the finance chart. */
public class IndicatorEntries {
    private final List<EntryItem> items = new ArrayList<>();
    private int labelCount;

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /**
     * Duplicates are kept, and every added item is drawn.
     */
    public void add(EntryItem item) {
        items.add(item);
    }

    public List<EntryItem> getItems() {
        return items;
    }
}
