/*
 * Binds the watchlist settings layout, whose root is a ScrollView rather than a LinearLayout.
 * inflate passes the inflated root to bind, which casts it and hands it to the private
 * constructor. The constructor looks up each of the twenty-two fields by the id of the same name.
 * One field is a SwitchCompat, one an ImageView and three are TextViews, while the other seventeen
 * are typed as plain View.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.activity_opt_stock_settings: the watchlist's settings (smart sort switch,
 * rise/fall colour, list mode and name/code mode option pairs with their previews).
 */
public final class ActivityOptStockSettingsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final SwitchCompat osn;
    /**
     * Fields typed as View offer only View methods, unless callers cast them to a narrower type.
     */
    @NonNull
    public final View uay;
    @NonNull
    public final View yrj;
    @NonNull
    public final View vuq;
    @NonNull
    public final View mk;
    @NonNull
    public final ImageView sci;
    @NonNull
    public final TextView ybf;
    @NonNull
    public final TextView umi;
    @NonNull
    public final TextView oqd;
    @NonNull
    public final View ecs;
    @NonNull
    public final View grn;
    @NonNull
    public final View ytk;
    @NonNull
    public final View ose;
    @NonNull
    public final View yay;
    @NonNull
    public final View suk;
    @NonNull
    public final View sgk;
    @NonNull
    public final View vcz;
    @NonNull
    public final View ojm;
    @NonNull
    public final View cdo;
    @NonNull
    public final View rbc;
    @NonNull
    public final View vjv;
    @NonNull
    public final View oia;

    /**
     * Each findViewById result is stored as returned, so an id absent from the layout leaves its
     * field null. The generic result is cast to each field's declared type, so a view of another
     * class at one of these ids would throw ClassCastException here.
     */
    private ActivityOptStockSettingsBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        osn = rootView.findViewById(R.id.osn);
        uay = rootView.findViewById(R.id.uay);
        yrj = rootView.findViewById(R.id.yrj);
        vuq = rootView.findViewById(R.id.vuq);
        mk = rootView.findViewById(R.id.mk);
        sci = rootView.findViewById(R.id.sci);
        ybf = rootView.findViewById(R.id.ybf);
        umi = rootView.findViewById(R.id.umi);
        oqd = rootView.findViewById(R.id.oqd);
        ecs = rootView.findViewById(R.id.ecs);
        grn = rootView.findViewById(R.id.grn);
        ytk = rootView.findViewById(R.id.ytk);
        ose = rootView.findViewById(R.id.ose);
        yay = rootView.findViewById(R.id.yay);
        suk = rootView.findViewById(R.id.suk);
        sgk = rootView.findViewById(R.id.sgk);
        vcz = rootView.findViewById(R.id.vcz);
        ojm = rootView.findViewById(R.id.ojm);
        cdo = rootView.findViewById(R.id.cdo);
        rbc = rootView.findViewById(R.id.rbc);
        vjv = rootView.findViewById(R.id.vjv);
        oia = rootView.findViewById(R.id.oia);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOptStockSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOptStockSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the check below, which needs a non-null parent when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.activity_opt_stock_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOptStockSettingsBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException unless rootView is a ScrollView.
        return new ActivityOptStockSettingsBinding((ScrollView) rootView);
    }
}
