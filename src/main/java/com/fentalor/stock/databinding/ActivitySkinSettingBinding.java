/*
 * Wraps the activity_skin_setting layout, a ConstraintLayout holding a title bar, a title label
 * and three icon-and-label pairs for the follow-system, night and white skins. inflate builds the
 * tree and hands the root to bind. bind resolves all eight child ids in turn and returns a binding
 * only when every one is found, and otherwise throws a NullPointerException naming the first
 * missing id. Unlike the LinearLayout screens in this package, the root here is cast to
 * ConstraintLayout.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

public final class ActivitySkinSettingBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the ConstraintLayout type.
   */
  @NonNull private final ConstraintLayout rootView;

  /**
   * Icons are bound to the ids ending in _iv and labels to the matching ids ending in _tv, one
   * pair for each skin choice.
   */
  @NonNull public final ImageView followSystemSkinIcon;

  @NonNull public final TextView followSystemSkinLabel;

  @NonNull public final ImageView nightSkinIcon;

  @NonNull public final TextView nightSkinLabel;

  @NonNull public final TitleBar titleBar;

  /**
   * Bound to the id title_tv, and any TextView subclass under that id satisfies the assignment.
   */
  @NonNull public final TextView titleLabel;

  @NonNull public final ImageView whiteSkinIcon;

  @NonNull public final TextView whiteSkinLabel;

  private ActivitySkinSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView followSystemSkinIcon, @NonNull TextView followSystemSkinLabel,
      @NonNull ImageView nightSkinIcon, @NonNull TextView nightSkinLabel,
      @NonNull TitleBar titleBar, @NonNull TextView titleLabel, @NonNull ImageView whiteSkinIcon,
      @NonNull TextView whiteSkinLabel) {
    this.rootView = rootView;
    this.followSystemSkinIcon = followSystemSkinIcon;
    this.followSystemSkinLabel = followSystemSkinLabel;
    this.nightSkinIcon = nightSkinIcon;
    this.nightSkinLabel = nightSkinLabel;
    this.titleBar = titleBar;
    this.titleLabel = titleLabel;
    this.whiteSkinIcon = whiteSkinIcon;
    this.whiteSkinLabel = whiteSkinLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySkinSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySkinSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The call returns the layout root because attach is off, and the parent, when given, only
    // supplies layout params. Attaching is done on the next line, so attachToParent set to true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_skin_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySkinSettingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // A failed lookup leaves this block with id set to that view's id, and no later view is
    // searched. If night_skin_iv is absent, for example, the follow-system pair has already been
    // found, id holds R.id.night_skin_iv and the five remaining ids are skipped.
    missingId: {
      id = R.id.follow_sys_skin_iv;
      ImageView followSystemSkinIcon = ViewBindings.findChildViewById(rootView, id);
      if (followSystemSkinIcon == null) {
        break missingId;
      }

      id = R.id.follow_sys_skin_tv;
      TextView followSystemSkinLabel = ViewBindings.findChildViewById(rootView, id);
      if (followSystemSkinLabel == null) {
        break missingId;
      }

      id = R.id.night_skin_iv;
      ImageView nightSkinIcon = ViewBindings.findChildViewById(rootView, id);
      if (nightSkinIcon == null) {
        break missingId;
      }

      id = R.id.night_skin_tv;
      TextView nightSkinLabel = ViewBindings.findChildViewById(rootView, id);
      if (nightSkinLabel == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.white_skin_iv;
      ImageView whiteSkinIcon = ViewBindings.findChildViewById(rootView, id);
      if (whiteSkinIcon == null) {
        break missingId;
      }

      id = R.id.white_skin_tv;
      TextView whiteSkinLabel = ViewBindings.findChildViewById(rootView, id);
      if (whiteSkinLabel == null) {
        break missingId;
      }

      // Built only after all eight lookups succeeded, and the cast requires the root to be a
      // ConstraintLayout.
      return new ActivitySkinSettingBinding((ConstraintLayout) rootView, followSystemSkinIcon,
          followSystemSkinLabel, nightSkinIcon, nightSkinLabel, titleBar, titleLabel, whiteSkinIcon,
          whiteSkinLabel);
    }
    // The held id becomes its resource name here, so the message names the first missing view,
    // such as night_skin_iv in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
