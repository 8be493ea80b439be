/*
 * Binds the activity_settings_init layout. It gives typed fields for its confirm button, four
 * dividers, the quote and theme rows, the smart-sort switch and its layout, and several title and
 * color labels. Callers get an instance from inflate, which builds the view tree and forwards the
 * root to bind, or from bind directly on an existing root. bind checks fourteen ids in the order
 * the fields are declared and throws a NullPointerException carrying the resource name of the
 * first one it cannot find. The root must be a LinearLayout for the final cast to succeed.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.yxzq.support.app.widget.SupportTextView;

public final class ActivitySettingsInitBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Bound to the id btn_confirm rather than an id matching the field name.
   */
  @NonNull public final Button confirmButton;

  /**
   * The divider fields are typed as plain View, so any view class under their ids passes the
   * lookup.
   */
  @NonNull public final View divider2;

  @NonNull public final View divider3;

  @NonNull public final View dividerView;

  /**
   * Bound to the id diviver1, spelled that way in the layout, while the field is named divider1.
   */
  @NonNull public final View divider1;

  @NonNull public final CommonNextItemView quoteSetting;

  /**
   * Must be a LinearLayout, or the assignment from its lookup throws a ClassCastException rather
   * than reporting a missing view.
   */
  @NonNull public final LinearLayout smartSortLayout;

  @NonNull public final SwitchCompat smartSortSwitch;

  @NonNull public final CommonNextItemView themeSetting;

  @NonNull public final SupportTextView titleTv;

  @NonNull public final TextView tvColor;

  @NonNull public final TextView tvColorLabel;

  @NonNull public final TextView tvTitle;

  @NonNull public final TextView tvTitleTip;

  private ActivitySettingsInitBinding(@NonNull LinearLayout rootView,
      @NonNull Button confirmButton, @NonNull View divider2, @NonNull View divider3,
      @NonNull View dividerView, @NonNull View divider1, @NonNull CommonNextItemView quoteSetting,
      @NonNull LinearLayout smartSortLayout, @NonNull SwitchCompat smartSortSwitch,
      @NonNull CommonNextItemView themeSetting, @NonNull SupportTextView titleTv,
      @NonNull TextView tvColor, @NonNull TextView tvColorLabel, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleTip) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.dividerView = dividerView;
    this.divider1 = divider1;
    this.quoteSetting = quoteSetting;
    this.smartSortLayout = smartSortLayout;
    this.smartSortSwitch = smartSortSwitch;
    this.themeSetting = themeSetting;
    this.titleTv = titleTv;
    this.tvColor = tvColor;
    this.tvColorLabel = tvColorLabel;
    this.tvTitle = tvTitle;
    this.tvTitleTip = tvTitleTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsInitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsInitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is off here so that the call returns the inflated root, not the parent, for bind.
    // Attaching is done by hand below, which means a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings_init, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsInitBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // A missing view breaks out of this block with id still naming it, and the remaining lookups
    // and the constructor are skipped. If divider_view is absent, for example, btn_confirm,
    // divider2 and divider3 have been found, id equals R.id.divider_view and the ten later ids are
    // never searched.
    missingId: {
      id = R.id.btn_confirm;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The id used here is R.id.diviver1, so a rename of that id in the layout must be matched on
      // this line.
      id = R.id.diviver1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.quote_setting;
      CommonNextItemView quoteSetting = ViewBindings.findChildViewById(rootView, id);
      if (quoteSetting == null) {
        break missingId;
      }

      id = R.id.smart_sort_layout;
      LinearLayout smartSortLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartSortLayout == null) {
        break missingId;
      }

      id = R.id.smart_sort_switch;
      SwitchCompat smartSortSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smartSortSwitch == null) {
        break missingId;
      }

      id = R.id.theme_setting;
      CommonNextItemView themeSetting = ViewBindings.findChildViewById(rootView, id);
      if (themeSetting == null) {
        break missingId;
      }

      id = R.id.title_tv;
      SupportTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_color;
      TextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.tv_color_label;
      TextView tvColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvColorLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_tip;
      TextView tvTitleTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTip == null) {
        break missingId;
      }

      // Reached only after all fourteen views were found. A root that is not a LinearLayout fails
      // this cast with a ClassCastException.
      return new ActivitySettingsInitBinding((LinearLayout) rootView, confirmButton, divider2,
          divider3, dividerView, divider1, quoteSetting, smartSortLayout, smartSortSwitch,
          themeSetting, titleTv, tvColor, tvColorLabel, tvTitle, tvTitleTip);
    }
    // Converts the id of the failed lookup into its resource name, so the message shows an entry
    // such as divider_view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
