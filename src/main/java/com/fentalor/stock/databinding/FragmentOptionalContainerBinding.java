/*
 * Wraps the fragment_optional_container tree. inflate builds it and delegates to bind, which casts
 * the root to LinearLayout and binds the included title bar, found by R.id.container, through its
 * own binding class. The title bar is the only child view exposed.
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

/**
 * Binding for R.layout.fragment_optional_container: the title bar over the tab's pages.
 */
public final class FragmentOptionalContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LayoutOptionalTitleBarBinding titleBar;

    private FragmentOptionalContainerBinding(@NonNull LinearLayout rootView,
            @NonNull LayoutOptionalTitleBarBinding titleBar) {
        this.rootView = rootView;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptionalContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root. When attachToParent is true, the root is added to
        // parent just below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_optional_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptionalContainerBinding bind(@NonNull View rootView) {
        // findViewById searches the whole subtree, so the included view can sit at any depth below
        // the root.
        LayoutOptionalTitleBarBinding titleBar = LayoutOptionalTitleBarBinding.bind(
                rootView.findViewById(R.id.container));
        return new FragmentOptionalContainerBinding((LinearLayout) rootView, titleBar);
    }
}
