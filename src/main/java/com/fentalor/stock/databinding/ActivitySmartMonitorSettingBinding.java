/*
 * Binds activity_smart_monitor_setting: a RelativeLayout, a LinearLayout container and a title bar
 * under a LinearLayout root. inflate creates the tree and passes its root to bind. bind resolves
 * the three ids in order and throws a NullPointerException with the resource name of the first
 * missing one, so a binding exists only when all three are present.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

public final class ActivitySmartMonitorSettingBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Bound to the id mNotifyPermissionLayout. The field drops the leading m, as
   * switchContainerLayout does for mSwitchContainerLayout.
   */
  @NonNull public final RelativeLayout notifyPermissionLayout;

  @NonNull public final LinearLayout switchContainerLayout;

  @NonNull public final TitleBar titleBar;

  private ActivitySmartMonitorSettingBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout notifyPermissionLayout,
      @NonNull LinearLayout switchContainerLayout, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.notifyPermissionLayout = notifyPermissionLayout;
    this.switchContainerLayout = switchContainerLayout;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmartMonitorSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmartMonitorSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays off so the call returns the layout root, not the parent. The manual add below
    // is the only attach, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_smart_monitor_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmartMonitorSettingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // A miss breaks out with id naming the view that failed. If mSwitchContainerLayout is absent,
    // for example, the RelativeLayout was found, id holds R.id.mSwitchContainerLayout and
    // title_bar is never searched.
    missingId: {
      id = R.id.mNotifyPermissionLayout;
      RelativeLayout notifyPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (notifyPermissionLayout == null) {
        break missingId;
      }

      id = R.id.mSwitchContainerLayout;
      LinearLayout switchContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchContainerLayout == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, and the root must be a LinearLayout for this
      // cast.
      return new ActivitySmartMonitorSettingBinding((LinearLayout) rootView,
          notifyPermissionLayout, switchContainerLayout, titleBar);
    }
    // The message names the failed id by its resource name, such as mSwitchContainerLayout in the
    // example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
