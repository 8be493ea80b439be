/*
 * Gives typed access to one row of the item_rank_by_roc layout under a LinearLayout root: a name
 * TextView, a code TextView, fifteen numbered column TextViews and a roc view. inflate creates the
 * row and passes it to bind, and bind leaves every lookup to the private constructor.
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
 * Typed references to the views of R.layout.item_rank_by_roc.
 */
public final class ItemRankByRocBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvName;
  @NonNull public final TextView tvCode;
  /**
   * Column numbering follows the ids and starts at 1: tvColumn1 comes from R.id.tv_column_1, and
   * tvColumn15 comes from R.id.tv_column_15.
   */
  @NonNull public final TextView tvColumn1;
  @NonNull public final TextView tvColumn2;
  @NonNull public final TextView tvColumn3;
  @NonNull public final TextView tvColumn4;
  @NonNull public final TextView tvColumn5;
  @NonNull public final TextView tvColumn6;
  @NonNull public final TextView tvColumn7;
  @NonNull public final TextView tvColumn8;
  @NonNull public final TextView tvColumn9;
  @NonNull public final TextView tvColumn10;
  @NonNull public final TextView tvColumn11;
  @NonNull public final TextView tvColumn12;
  @NonNull public final TextView tvColumn13;
  @NonNull public final TextView tvColumn14;
  @NonNull public final TextView tvColumn15;
  /**
   * Typed as plain View, so callers must cast it before using methods of a subclass.
   */
  @NonNull public final View rocView;

  private ItemRankByRocBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    // Each findViewById searches the root and its descendants and gives null for an id the layout
    // lacks. Nothing here checks the results, so an absent id shows up only when the field is
    // first used.
    tvName = rootView.findViewById(R.id.tv_name);
    tvCode = rootView.findViewById(R.id.tv_code);
    tvColumn1 = rootView.findViewById(R.id.tv_column_1);
    tvColumn2 = rootView.findViewById(R.id.tv_column_2);
    tvColumn3 = rootView.findViewById(R.id.tv_column_3);
    tvColumn4 = rootView.findViewById(R.id.tv_column_4);
    tvColumn5 = rootView.findViewById(R.id.tv_column_5);
    tvColumn6 = rootView.findViewById(R.id.tv_column_6);
    tvColumn7 = rootView.findViewById(R.id.tv_column_7);
    tvColumn8 = rootView.findViewById(R.id.tv_column_8);
    tvColumn9 = rootView.findViewById(R.id.tv_column_9);
    tvColumn10 = rootView.findViewById(R.id.tv_column_10);
    tvColumn11 = rootView.findViewById(R.id.tv_column_11);
    tvColumn12 = rootView.findViewById(R.id.tv_column_12);
    tvColumn13 = rootView.findViewById(R.id.tv_column_13);
    tvColumn14 = rootView.findViewById(R.id.tv_column_14);
    tvColumn15 = rootView.findViewById(R.id.tv_column_15);
    rocView = rootView.findViewById(R.id.roc_view);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRankByRocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching keeps parent's layout parameters for the row. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.item_rank_by_roc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRankByRocBinding bind(@NonNull View rootView) {
    return new ItemRankByRocBinding(rootView);
  }
}
