/*
 * Wraps the inflated fragment_news_information tree in typed references. inflate builds the view
 * tree from the layout and hands it to bind. bind looks up the nested title bar and the frame
 * container and casts the root to LinearLayout. Callers either inflate fresh views or bind a tree
 * that was already inflated elsewhere.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.fragment_news_information: the title bar over the shown page.
 */
public final class FragmentNewsInformationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LayoutNewsTitleBarBinding titleBar;
    @NonNull
    public final FrameLayout fragmentContainer;

    private FragmentNewsInformationBinding(@NonNull LinearLayout rootView,
            @NonNull LayoutNewsTitleBarBinding titleBar, @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNewsInformationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply layout params for
        // the root. Attaching is done by hand just below, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_news_information, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNewsInformationBinding bind(@NonNull View rootView) {
        LayoutNewsTitleBarBinding titleBar = LayoutNewsTitleBarBinding.bind(
                rootView.findViewById(R.id.news_title_container));
        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
        return new FragmentNewsInformationBinding((LinearLayout) rootView, titleBar, fragmentContainer);
    }
}
