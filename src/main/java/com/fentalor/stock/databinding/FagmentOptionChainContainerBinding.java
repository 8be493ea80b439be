/*
 * Inflates the option chain container layout and exposes its root FrameLayout with a statement
 * LinearLayout and Button, a content LinearLayout, a RecyclerView, an OptionChainTabLayout and a
 * StateLayout. The three-argument inflate passes the inflated root to the constructor, which
 * resolves all six children with findViewById on it. The class has no bind method, so inflate is
 * the only way to get an instance.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.module.option.view.OptionChainTabLayout;
import com.fentalor.stock.views.state.StateLayout;

/**
 * Typed references to the views of R.layout.fagment_option_chain_container.
 */
public final class FagmentOptionChainContainerBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final LinearLayout statementLayout;
  @NonNull public final Button statementButton;
  @NonNull public final LinearLayout contentLayout;
  @NonNull public final RecyclerView recyclerView;
  @NonNull public final OptionChainTabLayout chainTab;
  @NonNull public final StateLayout stateView;

  private FagmentOptionChainContainerBinding(@NonNull View rootView) {
    // The layout's root must be a FrameLayout or construction throws ClassCastException.
    this.rootView = (FrameLayout) rootView;
    // findViewById on a View also tests the view itself, so these lookups cover the root as well
    // as its descendants.
    this.statementLayout = rootView.findViewById(R.id.statement_layout);
    this.statementButton = rootView.findViewById(R.id.statement_button);
    this.contentLayout = rootView.findViewById(R.id.content_layout);
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
    this.chainTab = rootView.findViewById(R.id.chain_tab);
    this.stateView = rootView.findViewById(R.id.state_view);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FagmentOptionChainContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout's own root for the constructor's cast, and
    // parent only provides layout params. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fagment_option_chain_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FagmentOptionChainContainerBinding(root);
  }
}
