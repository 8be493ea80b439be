/*
 * Gives typed access to the views of the watchlist title bar: its container, two title texts and
 * the search and message icons. inflate creates the layout and routes its root through bind. bind
 * finds each child by id a single time before the private constructor stores them, so both entry
 * points yield the same filled binding.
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
 * Binding for R.layout.layout_optional_title_bar, the watchlist tab's title bar.
 */
public final class LayoutOptionalTitleBarBinding implements ViewBinding {
    /**
     * Returned by getRoot; it comes from casting the root passed to bind, which must therefore be
     * a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView titleOptional;
    @NonNull
    public final TextView titleIntraday;
    @NonNull
    public final ImageView searchButton;
    @NonNull
    public final ImageView messageButton;

    private LayoutOptionalTitleBarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
            @NonNull TextView titleOptional, @NonNull TextView titleIntraday,
            @NonNull ImageView searchButton, @NonNull ImageView messageButton) {
        this.rootView = rootView;
        this.container = container;
        this.titleOptional = titleOptional;
        this.titleIntraday = titleIntraday;
        this.searchButton = searchButton;
        this.messageButton = messageButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOptionalTitleBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView below keeps the parent's layout params for the
        // inflated root while attaching it only when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_optional_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOptionalTitleBarBinding bind(@NonNull View rootView) {
        // Looked up with the plain id container; the other four ids follow the field names.
        LinearLayout container = rootView.findViewById(R.id.container);
        TextView titleOptional = rootView.findViewById(R.id.title_optional);
        TextView titleIntraday = rootView.findViewById(R.id.title_intraday);
        ImageView searchButton = rootView.findViewById(R.id.search_button);
        ImageView messageButton = rootView.findViewById(R.id.message_button);
        return new LayoutOptionalTitleBarBinding((LinearLayout) rootView,
                container, titleOptional, titleIntraday, searchButton, messageButton);
    }
}
