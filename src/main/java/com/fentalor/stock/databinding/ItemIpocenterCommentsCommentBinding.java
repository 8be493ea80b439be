/*
 * Wraps item_ipocenter_comments_comment, whose root is itself a TextView, so the binding has no
 * child fields. inflate creates the view and passes it to bind, which only casts it.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.item_ipocenter_comments_comment.
 */
public final class ItemIpocenterCommentsCommentBinding implements ViewBinding {
  @NonNull private final TextView rootView;


  private ItemIpocenterCommentsCommentBinding(@NonNull View rootView) {
    // A root that is not a TextView makes this cast throw ClassCastException during bind.
    this.rootView = (TextView) rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIpocenterCommentsCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is done by addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_ipocenter_comments_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIpocenterCommentsCommentBinding bind(@NonNull View rootView) {
    return new ItemIpocenterCommentsCommentBinding(rootView);
  }
}
