/*
 * Binds the stock picker's selected panel: a list of picked stocks, a collapse view, a clear
 * action and a count. Unlike the title bar bindings it offers only bind, and the constructor
 * itself does the id lookups, so the caller inflates the layout and passes its root.
 */
package com.fentalor.stock.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.layout_stock_picker_selected (the screener's selected panel).
 */
public final class LayoutStockPickerSelectedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView rvSelected;
    @NonNull
    public final View vCollapse;
    @NonNull
    public final TextView tvClear;
    @NonNull
    public final TextView tvSelectedCount;

    private LayoutStockPickerSelectedBinding(@NonNull View rootView) {
        // The root must be a LinearLayout; any other type makes this cast throw
        // ClassCastException.
        this.rootView = (LinearLayout) rootView;
        rvSelected = rootView.findViewById(R.id.rv_selected);
        vCollapse = rootView.findViewById(R.id.v_collapse);
        tvClear = rootView.findViewById(R.id.tv_clear);
        tvSelectedCount = rootView.findViewById(R.id.tv_selected_count);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutStockPickerSelectedBinding bind(@NonNull View rootView) {
        return new LayoutStockPickerSelectedBinding(rootView);
    }
}
