package com.fentalor.stock.module.quote.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One state of the photo result page, shown alone in its container.
 */
public class PhotoStateView {
    protected final ViewGroup container;
    protected final View view;

    public PhotoStateView(ViewGroup container, int layout) {
        this.container = container;
        this.view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
    }

    /** Replaces whatever the container shows with this state. */
    public void show() {
        container.removeAllViews();
        container.addView(view);
    }
}
