/*
 * Holds typed references to the fragment_option_chain_list tree, whose root is a StateLayout
 * holding a LinkRecyclerView. Instances come only from inflate, which builds the tree and passes
 * it straight to the private constructor; there is no bind for an existing tree.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.views.linkscroll.LinkRecyclerView;
import com.fentalor.stock.views.state.StateLayout;

/**
 * Typed references to the views of R.layout.fragment_option_chain_list.
 */
public final class FragmentOptionChainListBinding implements ViewBinding {
  @NonNull public final StateLayout statusLayout;
  @NonNull public final LinkRecyclerView recyclerView;

  private FragmentOptionChainListBinding(@NonNull View rootView) {
    // The root itself serves as statusLayout and as getRoot's result, so this cast fails if the
    // layout's root changes type.
    this.statusLayout = (StateLayout) rootView;
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public StateLayout getRoot() {
    return statusLayout;
  }

  @NonNull
  public static FragmentOptionChainListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_option_chain_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentOptionChainListBinding(root);
  }
}
