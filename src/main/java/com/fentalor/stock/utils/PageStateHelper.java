/*
 * Thin wrapper, made through create, that maps four page states to the views of a StateLayout.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.state.StateLayout;

/**
 * Switches a page's StateLayout between its content and its empty, error and no-network views.
 */
public final class PageStateHelper {
    /**
     * Held for the helper's whole life; every call forwards to it.
     */
    private final StateLayout stateLayout;

    private PageStateHelper(StateLayout stateLayout) {
        this.stateLayout = stateLayout;
    }

    public static PageStateHelper create(StateLayout stateLayout) {
        return new PageStateHelper(stateLayout);
    }

    public void showContent() {
        stateLayout.showSuccessView();
    }

    public void showEmpty() {
        stateLayout.showEmptyView();
    }

    public void showError() {
        stateLayout.showErrorView();
    }

    /**
     * No network reuses the layout's timeout view; there is no separate view for it.
     */
    public void showNoNetwork() {
        stateLayout.showTimeoutView();
    }
}
