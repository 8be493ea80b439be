/*
 * Inflates or wraps the custom-view share dialog layout and exposes its root LinearLayout and two
 * FrameLayout slots. inflate always runs bind. bind resolves layout_content, then share_container,
 * beneath the root and builds the binding only if both are found. Otherwise it throws
 * NullPointerException naming the first id that was missing.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.dialog_share_custom_view: a container for the caller's view above the
 * share panel's container.
 */
public final class DialogShareCustomViewBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final FrameLayout layoutContent;

  @NonNull public final FrameLayout shareContainer;

  private DialogShareCustomViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout layoutContent, @NonNull FrameLayout shareContainer) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.shareContainer = shareContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below so the inflater returns the layout's own root rather
    // than parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_share_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareCustomViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to that lookup's id: if layout_content is missing,
    // share_container is never searched and the message names layout_content.
    missingId: {
      id = R.id.layout_content;
      // Only descendants of rootView are searched; a root that is not a ViewGroup makes this first
      // lookup fail.
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.share_container;
      FrameLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareContainer == null) {
        break missingId;
      }

      // bind accepts any View, but the root must be a LinearLayout for this cast.
      return new DialogShareCustomViewBinding((LinearLayout) rootView, layoutContent, shareContainer);
    }
    // The numeric id becomes its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
