/*
 * Binds the feature-setting test layout: a title bar, a search field with its clear button, and a
 * recycler view under a LinearLayout root. inflate passes the inflated root to bind. bind finds
 * the four views by id and hands them, with the cast root, to the private constructor, which only
 * stores them.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/**
 * Binding for R.layout.activity_feature_setting_test.
 */
public final class ActivityFeatureSettingTestBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TitleBar titleBar;
    @NonNull
    public final EditText etSearch;
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final RecyclerView recyclerView;

    private ActivityFeatureSettingTestBinding(@NonNull LinearLayout rootView, @NonNull TitleBar titleBar,
            @NonNull EditText etSearch, @NonNull ImageView clearButton,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.etSearch = etSearch;
        this.clearButton = clearButton;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeatureSettingTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent gives the root its layout params. Attachment follows only when asked, and then it
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_feature_setting_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFeatureSettingTestBinding bind(@NonNull View rootView) {
        // These lookups are passed on as returned, so a view whose id is missing from the layout
        // reaches the constructor as null.
        TitleBar titleBar = rootView.findViewById(R.id.title_bar);
        EditText etSearch = rootView.findViewById(R.id.et_search);
        ImageView clearButton = rootView.findViewById(R.id.clear_button);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // The cast throws ClassCastException unless rootView is a LinearLayout.
        return new ActivityFeatureSettingTestBinding((LinearLayout) rootView, titleBar, etSearch,
                clearButton, recyclerView);
    }
}
