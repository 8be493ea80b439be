/*
 * Inflates the industry selection dialog layout and exposes its root LinearLayout with a confirm
 * TextView, a RecyclerView, a clear icon, a search EditText, an IndexBar and an empty-state
 * TextView. The only entry point is the three-argument inflate. inflate passes the inflated root
 * to the constructor, which resolves all six children with findViewById on it.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.IndexBar;

/**
 * Binding for R.layout.dialog_industry_select.
 */
public final class DialogIndustrySelectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView btnConfirm;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ImageView ivClear;
    @NonNull
    public final EditText etSearch;
    @NonNull
    public final IndexBar indexBar;
    @NonNull
    public final TextView emptyView;

    private DialogIndustrySelectBinding(@NonNull View rootView) {
        // The layout's root must be a LinearLayout or construction throws ClassCastException.
        this.rootView = (LinearLayout) rootView;
        btnConfirm = rootView.findViewById(R.id.btn_confirm);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        ivClear = rootView.findViewById(R.id.iv_clear);
        etSearch = rootView.findViewById(R.id.et_search);
        indexBar = rootView.findViewById(R.id.index_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogIndustrySelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching returns the layout's own root, and parent only shapes its
        // layout params. When attachToParent is true, parent must be non-null for the addView
        // below.
        View root = inflater.inflate(R.layout.dialog_industry_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogIndustrySelectBinding(root);
    }
}
