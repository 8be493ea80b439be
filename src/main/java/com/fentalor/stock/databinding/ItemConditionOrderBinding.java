/*
 * Gives typed access to the two required children of the item_condition_order layout, whose root
 * must be a LinearLayout. Both inflate overloads inflate the layout and hand its root to bind.
 * bind looks up layout_options and then v_divider, and either builds the binding or throws
 * NullPointerException naming the first id it could not find.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.item_condition_order. Once bind returns, every field
 * is non-null.
 */
public final class ItemConditionOrderBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout layoutOptions;

  @NonNull public final View vDivider;

  private ItemConditionOrderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutOptions, @NonNull View vDivider) {
    this.rootView = rootView;
    this.layoutOptions = layoutOptions;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConditionOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConditionOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater use parent's layout parameters, and
    // addView below attaches the view once. If attachToParent is true and parent is null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.item_condition_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConditionOrderBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      id = R.id.layout_options;
      LinearLayout layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      return new ItemConditionOrderBinding((LinearLayout) rootView, layoutOptions, vDivider);
    }
    // Example: if layout_options is found but v_divider is not, id still holds R.id.v_divider, so
    // the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
