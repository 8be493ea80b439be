/*
 * Binds layout_account_pop_recycler_view, a FrameLayout root holding one RecyclerView. The binding
 * is built only through inflate.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/** Typed references to the views of R.layout.layout_account_pop_recycler_view: the account list. */
public final class LayoutAccountPopRecyclerViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  /**
   * Holds the view found under R.id.recycler_view. It is null if the layout lacks that id, since
   * no check is made.
   */
  @NonNull public final RecyclerView suk;

  private LayoutAccountPopRecyclerViewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.suk = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAccountPopRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_account_pop_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root to be a FrameLayout and throws ClassCastException
    // otherwise.
    return new LayoutAccountPopRecyclerViewBinding((FrameLayout) root);
  }
}
