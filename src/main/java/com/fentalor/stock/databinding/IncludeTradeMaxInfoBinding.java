/*
 * Wraps the include_trade_max_info grid in typed references, with six LinearLayout and seven
 * TextView children looked up by id. bind wraps a tree that already exists, such as the one
 * IncludeTradeOrderBinding passes for its yug view, while inflate builds a fresh tree. Both go
 * straight to the private constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.include_trade_max_info.
 */
public final class IncludeTradeMaxInfoBinding implements ViewBinding {
    @NonNull
    private final GridLayout rootView;
    @NonNull
    public final LinearLayout suk;
    @NonNull
    public final TextView sci;
    @NonNull
    public final TextView cdo;
    @NonNull
    public final LinearLayout vcz;
    @NonNull
    public final TextView rbc;
    @NonNull
    public final LinearLayout uay;
    @NonNull
    public final TextView yay;
    @NonNull
    public final LinearLayout vuq;
    @NonNull
    public final TextView sun;
    @NonNull
    public final LinearLayout vjv;
    @NonNull
    public final TextView vng;
    @NonNull
    public final LinearLayout ose;
    @NonNull
    public final TextView yrj;

    private IncludeTradeMaxInfoBinding(@NonNull View rootView) {
        // The cast runs first, so a root that is not a GridLayout throws ClassCastException and
        // nothing is looked up. A caller binding an included view must pass that include's own
        // root.
        this.rootView = (GridLayout) rootView;
        // Field and id names match one to one. Each typed assignment casts findViewById's result,
        // so a view of another class under the same id throws ClassCastException here.
        suk = rootView.findViewById(R.id.suk);
        sci = rootView.findViewById(R.id.sci);
        cdo = rootView.findViewById(R.id.cdo);
        vcz = rootView.findViewById(R.id.vcz);
        rbc = rootView.findViewById(R.id.rbc);
        uay = rootView.findViewById(R.id.uay);
        yay = rootView.findViewById(R.id.yay);
        vuq = rootView.findViewById(R.id.vuq);
        sun = rootView.findViewById(R.id.sun);
        vjv = rootView.findViewById(R.id.vjv);
        vng = rootView.findViewById(R.id.vng);
        ose = rootView.findViewById(R.id.ose);
        yrj = rootView.findViewById(R.id.yrj);
    }

    @Override
    @NonNull
    public GridLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeTradeMaxInfoBinding bind(@NonNull View rootView) {
        return new IncludeTradeMaxInfoBinding(rootView);
    }

    @NonNull
    public static IncludeTradeMaxInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTradeMaxInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.include_trade_max_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new IncludeTradeMaxInfoBinding(root);
    }
}
