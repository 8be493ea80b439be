/*
 * Loading state of the photo result page; it inflates the loading layout and wires no button.
 */
package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/**
 * The photo is being read.
 */
public class PhotoLoadingView extends PhotoStateView {

    public PhotoLoadingView(ViewGroup container) {
        super(container, R.layout.view_photo_loading);
    }
}
