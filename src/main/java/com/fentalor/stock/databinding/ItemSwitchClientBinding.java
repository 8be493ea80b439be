/*
 * Gives typed access to one client row of item_switch_client: an id label, a name label and a
 * check icon under a LinearLayout root. Bindings come only from inflate, which inflates,
 * optionally attaches, and then runs the lookups in the private constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.item_switch_client.
 */
public final class ItemSwitchClientBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvClientId;
    @NonNull
    public final TextView tvClientName;
    @NonNull
    public final ImageView ivCheck;

    private ItemSwitchClientBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        // findViewById covers the root and all its descendants. An absent id leaves the field
        // null, as no check follows.
        tvClientId = rootView.findViewById(R.id.tv_client_id);
        tvClientName = rootView.findViewById(R.id.tv_client_name);
        ivCheck = rootView.findViewById(R.id.iv_check);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchClientBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSwitchClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by addView, not by the inflater, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_switch_client, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemSwitchClientBinding(root);
    }
}
