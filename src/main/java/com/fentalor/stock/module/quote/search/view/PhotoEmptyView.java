package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * No stock was found in the photo; the button picks another photo.
 */
public class PhotoEmptyView extends PhotoStateView {

    public PhotoEmptyView(ViewGroup container, Runnable retry) {
        super(container, R.layout.view_photo_message);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.addstock_photo_empty);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> retry.run());
    }
}
