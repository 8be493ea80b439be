package com.fentalor.stock.module.quote.search.bean;

import android.view.View;

import model.SearchItemData;

/**
 * The title of a section of the search results; a section with more rows than it shows gets an
 * arrow to all of them.
 */
public class SearchItemTitle implements SearchItemData {
    private final String title;
    private final String type;
    private final boolean more;

    public SearchItemTitle(String title, String type, boolean more) {
        this.title = title;
        this.type = type;
        this.more = more;
    }

    public String getTitle() {
        return title;
    }

    /** The section's result type, as the search server names it. */
    public String getType() {
        return type;
    }

    public int visibility() {
        return more ? View.VISIBLE : View.GONE;
    }
}
