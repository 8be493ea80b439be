/*
 * Gives typed access to the fragment_news_recommend tree, whose root frame is itself the recommend
 * container, so no child lookup takes place.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.fragment_news_recommend: the container of the recommended feed.
 */
public final class FragmentNewsRecommendBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout recommendContainer;

    private FragmentNewsRecommendBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Both fields point at one FrameLayout, so views added through recommendContainer land
        // directly in the root.
        this.recommendContainer = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNewsRecommendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent true and a null parent, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_news_recommend, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNewsRecommendBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the given root is not a FrameLayout.
        return new FragmentNewsRecommendBinding((FrameLayout) rootView);
    }
}
