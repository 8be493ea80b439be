/*
 * Binds the rise and fall guess buttons, each a LinearLayout with a TextView, whose views are
 * added straight into a caller's container rather than under a root of their own. inflate attaches
 * the layout's views to the given parent. bind then looks them up from that parent, which becomes
 * the binding's root.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.layout_guess_buttons, a merge layout inflated into GuessButtonsLayout.
 */
public final class LayoutGuessButtonsBinding implements ViewBinding {
    /**
     * Typed as View because the root is whatever container the views were bound from.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final LinearLayout layoutGuessRise;
    @NonNull
    public final LinearLayout layoutGuessFall;
    @NonNull
    public final TextView tvGuessRise;
    @NonNull
    public final TextView tvGuessFall;

    private LayoutGuessButtonsBinding(@NonNull View rootView, @NonNull LinearLayout layoutGuessRise,
            @NonNull LinearLayout layoutGuessFall, @NonNull TextView tvGuessRise,
            @NonNull TextView tvGuessFall) {
        this.rootView = rootView;
        this.layoutGuessRise = layoutGuessRise;
        this.layoutGuessFall = layoutGuessFall;
        this.tvGuessRise = tvGuessRise;
        this.tvGuessFall = tvGuessFall;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGuessButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The two-argument inflate attaches to parent, so parent must be non-null and the views
        // are added at once.
        inflater.inflate(R.layout.layout_guess_buttons, parent);
        return bind(parent);
    }

    @NonNull
    public static LayoutGuessButtonsBinding bind(@NonNull View rootView) {
        // findViewById searches the parent's whole subtree, so an earlier child with the same id
        // would be matched first. Missing ids pass through as null.
        LinearLayout layoutGuessRise = rootView.findViewById(R.id.layout_guess_rise);
        LinearLayout layoutGuessFall = rootView.findViewById(R.id.layout_guess_fall);
        TextView tvGuessRise = rootView.findViewById(R.id.tv_guess_rise);
        TextView tvGuessFall = rootView.findViewById(R.id.tv_guess_fall);
        return new LayoutGuessButtonsBinding(rootView, layoutGuessRise, layoutGuessFall,
                tvGuessRise, tvGuessFall);
    }
}
