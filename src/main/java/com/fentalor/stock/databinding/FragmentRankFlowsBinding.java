/*
 * Collects the fragment_rank_flows views into a binding. inflate builds the tree and hands it to
 * bind, whose constructor casts the root to LinearLayout and looks up three text views by id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.fragment_rank_flows.
 */
public final class FragmentRankFlowsBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvUpdateDate;
  @NonNull public final TextView tvDate;
  @NonNull public final TextView emptyView;

  /**
   * Takes a plain View so the cast happens here; a root that is not a LinearLayout throws
   * ClassCastException before any lookup runs.
   */
  private FragmentRankFlowsBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    // Each findViewById searches the root and its descendants. The result is held for the
    // binding's lifetime rather than looked up again.
    tvUpdateDate = rootView.findViewById(R.id.tv_update_date);
    tvDate = rootView.findViewById(R.id.tv_date);
    emptyView = rootView.findViewById(R.id.empty_view);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRankFlowsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rank_flows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRankFlowsBinding bind(@NonNull View rootView) {
    return new FragmentRankFlowsBinding(rootView);
  }
}
