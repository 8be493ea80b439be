/*
 * Holds typed references to the views of the asset-protection layout: two switch rows and one item
 * row inside a LinearLayout root. Both inflate overloads inflate the layout and pass its root to
 * the private constructor, which looks up each child by id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;

/**
 * Binding for R.layout.activity_asset_protect.
 */
public final class ActivityAssetProtectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final CommonNextItemSwitchView swAccountLock;
    @NonNull
    public final CommonNextItemSwitchView swBiometric;
    @NonNull
    public final CommonNextItemView lockInterval;

    private ActivityAssetProtectBinding(@NonNull View rootView) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout. Each lookup
        // below stores whatever findViewById returns, which is null for an id absent from the
        // layout.
        this.rootView = (LinearLayout) rootView;
        swAccountLock = rootView.findViewById(R.id.sw_account_lock);
        swBiometric = rootView.findViewById(R.id.sw_biometric);
        lockInterval = rootView.findViewById(R.id.lock_interval);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAssetProtectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAssetProtectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached, with parent used only for its layout params. Attachment
        // happens below only when asked, and then parent must be non-null.
        View root = inflater.inflate(R.layout.activity_asset_protect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityAssetProtectBinding(root);
    }
}
