/*
 * Inflates or wraps the snapshot share dialog layout and exposes its root LinearLayout, a
 * FrameLayout container and an ImageView for the snapshot. inflate always runs bind. bind resolves
 * share_container, then snapshot_image, beneath the root and builds the binding only if both
 * exist. Otherwise it throws NullPointerException naming the first missing id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.dialog_share_snapshot: the snapshot above the share panel's container.
 */
public final class DialogShareSnapshotBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final FrameLayout shareContainer;

  @NonNull public final ImageView snapshotImage;

  private DialogShareSnapshotBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout shareContainer, @NonNull ImageView snapshotImage) {
    this.rootView = rootView;
    this.shareContainer = shareContainer;
    this.snapshotImage = snapshotImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout's own root rather than parent; attachment
    // happens via addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_share_snapshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareSnapshotBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id at the failing view's id before the break; e.g. a missing
    // snapshot_image gives R.id.snapshot_image.
    missingId: {
      id = R.id.share_container;
      // Only descendants of rootView are searched; a root that is not a ViewGroup makes this first
      // lookup fail.
      FrameLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_image;
      ImageView snapshotImage = ViewBindings.findChildViewById(rootView, id);
      if (snapshotImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogShareSnapshotBinding((LinearLayout) rootView, shareContainer, snapshotImage);
    }
    // The numeric id becomes its resource name so the exception message shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
