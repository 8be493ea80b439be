/*
 * Inflates the account switching layout and exposes its root LinearLayout, a TitleBar, an
 * add-account TextView and a RecyclerView as fields. Only inflate creates instances, and it passes
 * the inflated root straight to the constructor, which fills every field with findViewById on that
 * root, with no separate bind step.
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
import com.fentalor.stock.views.TitleBar;

/**
 * Binding for R.layout.activity_switch_account.
 */
public final class ActivitySwitchAccountBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TitleBar bar;
    @NonNull
    public final TextView tvAddAccount;
    @NonNull
    public final RecyclerView rv;

    private ActivitySwitchAccountBinding(@NonNull View rootView) {
        // The layout's root must be a LinearLayout or construction throws ClassCastException.
        this.rootView = (LinearLayout) rootView;
        bar = rootView.findViewById(R.id.bar);
        tvAddAccount = rootView.findViewById(R.id.tv_add_account);
        rv = rootView.findViewById(R.id.rv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySwitchAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the root is inflated detached and without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySwitchAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is false so the inflater returns the layout's own root, the view the constructor
        // casts; with attachToParent true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_switch_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivitySwitchAccountBinding(root);
    }
}
