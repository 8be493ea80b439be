/*
 * Inflates or wraps the base account list layout and exposes its root FrameLayout and a single
 * RecyclerView in the field suk. Both inflate overloads call bind. bind looks up
 * R.id.recycler_view beneath the root and throws NullPointerException with that id's name if it is
 * absent.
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
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.fragment_base_account_list. Once bind returns, every field
 * is non-null.
 */
public final class FragmentBaseAccountListBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  /**
   * Filled from the R.id.recycler_view lookup and non-null once bind returns.
   */
  @NonNull public final RecyclerView suk;

  private FragmentBaseAccountListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView suk) {
    this.rootView = rootView;
    this.suk = suk;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseAccountListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseAccountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout's own root is returned for bind's cast; with attachToParent
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_base_account_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseAccountListBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      id = R.id.recycler_view;
      // Only children of the root are searched, so a root carrying recycler_view itself would not
      // match and bind would throw.
      RecyclerView suk = ViewBindings.findChildViewById(rootView, id);
      if (suk == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new FragmentBaseAccountListBinding((FrameLayout) rootView, suk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
