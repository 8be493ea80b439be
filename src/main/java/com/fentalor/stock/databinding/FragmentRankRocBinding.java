/*
 * Binds the fragment_rank_roc layout, exposing only its LinearLayout root. No child view is looked
 * up, so callers find any child themselves through getRoot.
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
 * Typed references to the views of R.layout.fragment_rank_roc.
 */
public final class FragmentRankRocBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;


  private FragmentRankRocBinding(@NonNull View rootView) {
    // The cast is the only check made on the tree: a root of another type throws
    // ClassCastException.
    this.rootView = (LinearLayout) rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRankRocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A non-null parent here only supplies layout params; attaching happens below when asked.
    View root = inflater.inflate(R.layout.fragment_rank_roc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRankRocBinding bind(@NonNull View rootView) {
    return new FragmentRankRocBinding(rootView);
  }
}
