/*
 * Holds the views of the news title bar layout so callers reach them as typed fields instead of
 * repeated lookups. Either inflate builds the layout and passes its root to bind, or bind is
 * called on a view tree that was already inflated. bind looks up each child by id once and hands
 * them all to the private constructor, so every instance is made through bind.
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
 * Binding for R.layout.layout_news_title_bar, the news tab's title bar.
 */
public final class LayoutNewsTitleBarBinding implements ViewBinding {
    /**
     * The layout's outermost view; bind casts the given root to LinearLayout, so a root of another
     * type throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ImageView search;
    @NonNull
    public final ImageView message;
    @NonNull
    public final TextView titleNews;
    @NonNull
    public final TextView titleRecommend;
    @NonNull
    public final TextView titleCourse;

    private LayoutNewsTitleBarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
            @NonNull ImageView search, @NonNull ImageView message, @NonNull TextView titleNews,
            @NonNull TextView titleRecommend, @NonNull TextView titleCourse) {
        this.rootView = rootView;
        this.container = container;
        this.search = search;
        this.message = message;
        this.titleNews = titleNews;
        this.titleRecommend = titleRecommend;
        this.titleCourse = titleCourse;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNewsTitleBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false and adds the view by hand afterwards, so a given
        // parent still supplies the layout params but the root is attached only when asked.
        View root = inflater.inflate(R.layout.layout_news_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNewsTitleBarBinding bind(@NonNull View rootView) {
        // The container field is found by the id news_title_container, not by an id matching its
        // name.
        LinearLayout container = rootView.findViewById(R.id.news_title_container);
        ImageView search = rootView.findViewById(R.id.search);
        ImageView message = rootView.findViewById(R.id.message);
        TextView titleNews = rootView.findViewById(R.id.title_news);
        TextView titleRecommend = rootView.findViewById(R.id.title_recommend);
        TextView titleCourse = rootView.findViewById(R.id.title_course);
        return new LayoutNewsTitleBarBinding((LinearLayout) rootView,
                container, search, message, titleNews, titleRecommend, titleCourse);
    }
}
