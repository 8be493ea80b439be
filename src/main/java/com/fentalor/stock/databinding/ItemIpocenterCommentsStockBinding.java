/*
 * Gives typed access to a title, a subtitle and a description TextView and a comments RecyclerView
 * in the item_ipocenter_comments_stock layout. inflate builds the view tree and passes its root to
 * bind, and the private constructor does the lookups.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.item_ipocenter_comments_stock.
 */
public final class ItemIpocenterCommentsStockBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final RecyclerView rvComments;
  @NonNull public final TextView tvTitle;
  @NonNull public final TextView tvSubtitle;
  @NonNull public final TextView tvDescription;

  private ItemIpocenterCommentsStockBinding(@NonNull View rootView) {
    // The root must be a LinearLayout; any other type makes this cast throw ClassCastException.
    this.rootView = (LinearLayout) rootView;
    // findViewById searches the whole subtree, root included, and returns null for an absent id.
    // These results are stored without a check.
    rvComments = rootView.findViewById(R.id.rv_comments);
    tvTitle = rootView.findViewById(R.id.tv_title);
    tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
    tvDescription = rootView.findViewById(R.id.tv_description);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIpocenterCommentsStockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ipocenter_comments_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIpocenterCommentsStockBinding bind(@NonNull View rootView) {
    return new ItemIpocenterCommentsStockBinding(rootView);
  }
}
