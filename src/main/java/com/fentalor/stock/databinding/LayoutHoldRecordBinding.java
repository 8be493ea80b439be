/*
 * Binds layout_hold_record: a title row, a RecyclerView of holdings and a TextView with id
 * layout_empty, under a LinearLayout root. bind checks the three children in order and wraps the
 * title row in its own LayoutHoldRecordTitleBinding. It throws with the resource name of the first
 * id it cannot find.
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
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.layout_hold_record. Once bind returns, every field
 * is non-null.
 */
public final class LayoutHoldRecordBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * This field is a nested binding rather than a view, so title cells are reached as
   * layoutTitle.tvNameTitle and so on.
   */
  @NonNull public final LayoutHoldRecordTitleBinding layoutTitle;

  @NonNull public final RecyclerView rvHold;

  @NonNull public final TextView layoutEmpty;

  private LayoutHoldRecordBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHoldRecordTitleBinding layoutTitle, @NonNull RecyclerView rvHold,
      @NonNull TextView layoutEmpty) {
    this.rootView = rootView;
    this.layoutTitle = layoutTitle;
    this.rvHold = rvHold;
    this.layoutEmpty = layoutEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHoldRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHoldRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hold_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHoldRecordBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      id = R.id.layout_title;
      View layoutTitleView = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleView == null) {
        break missingId;
      }
      // The nested bind runs before rv_hold is searched. If a title cell is missing, it throws
      // from there naming that cell's id, and the remaining checks in this method never run.
      LayoutHoldRecordTitleBinding layoutTitle = LayoutHoldRecordTitleBinding.bind(layoutTitleView);

      id = R.id.rv_hold;
      RecyclerView rvHold = ViewBindings.findChildViewById(rootView, id);
      if (rvHold == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      TextView layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      // Reaching this line means all three children were found. The cast still needs a
      // LinearLayout root.
      return new LayoutHoldRecordBinding((LinearLayout) rootView, layoutTitle, rvHold, layoutEmpty);
    }
    // Example: if the title row is present but rv_hold is absent, id was last set to R.id.rv_hold,
    // so that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
