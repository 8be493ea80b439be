package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The photo could not be read; the button picks another photo.
 */
public class PhotoErrorView extends PhotoStateView {

    public PhotoErrorView(ViewGroup container, Runnable retry) {
        super(container, R.layout.view_photo_message);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.addstock_photo_error);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> retry.run());
    }
}
