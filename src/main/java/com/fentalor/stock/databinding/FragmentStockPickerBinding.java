/*
 * Gives typed access to the fragment_stock_picker tree. inflate builds it, and the private
 * constructor casts the root to LinearLayout, looks up the list, summary, state view and confirm
 * text, and binds the nested layout_selected include through its own binding class. There is no
 * bind method, so a binding can only come from inflating fresh views.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.state.StateLayout;

/**
 * Binding for R.layout.fragment_stock_picker.
 */
public final class FragmentStockPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView rvPicker;
    @NonNull
    public final TextView tvSummary;
    @NonNull
    public final StateLayout stateView;
    @NonNull
    public final TextView tvConfirm;
    @NonNull
    public final LayoutStockPickerSelectedBinding layoutSelected;

    /**
     * Lookups run in field order; the nested binding is created last and receives the view found
     * by R.id.layout_selected.
     */
    private FragmentStockPickerBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        rvPicker = rootView.findViewById(R.id.rv_picker);
        tvSummary = rootView.findViewById(R.id.tv_summary);
        stateView = rootView.findViewById(R.id.state_view);
        tvConfirm = rootView.findViewById(R.id.tv_confirm);
        layoutSelected = LayoutStockPickerSelectedBinding.bind(rootView.findViewById(R.id.layout_selected));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStockPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStockPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_stock_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentStockPickerBinding(root);
    }
}
