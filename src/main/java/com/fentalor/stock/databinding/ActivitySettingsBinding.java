/*
 * Gives the settings screen typed access to fourteen views of the activity_settings layout, from
 * the cache, language, quote and skin rows to the smart-sort switch and the logout and account
 * labels. Both inflate methods create the layout and pass its root to bind. bind looks up every
 * required child by id in declaration order and builds the binding only when all of them are
 * present. The first absent view ends the search with a NullPointerException naming its id, so a
 * returned binding never holds a null field. The root is cast to LinearLayout, so the layout's top
 * element must be one.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yxzq.support.app.widget.SupportTextView;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it with the LinearLayout type.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final CommonNextItemView clearCache;

  @NonNull public final CommonNextItemView debugInfo;

  @NonNull public final CommonNextItemView languageSwitch;

  @NonNull public final TextView logoutTv;

  @NonNull public final CommonNextItemView messageSettings;

  @NonNull public final CommonNextItemView mineInfo;

  @NonNull public final CommonNextItemView notificationSettings;

  @NonNull public final CommonNextItemView quoteColor;

  @NonNull public final CommonNextItemView quoteSetting;

  @NonNull public final CommonNextItemView skinSetting;

  @NonNull public final SwitchCompat smartSortSwitch;

  @NonNull public final TitleBar titleBar;

  /**
   * Typed as SupportTextView, so the view under title_tv must be of that class, or the assignment
   * from the lookup throws a ClassCastException.
   */
  @NonNull public final SupportTextView titleTv;

  /**
   * Bound to the id tvSwitchAccount, whose name does not follow the field name.
   */
  @NonNull public final TextView switchAccountLabel;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CommonNextItemView clearCache, @NonNull CommonNextItemView debugInfo,
      @NonNull CommonNextItemView languageSwitch, @NonNull TextView logoutTv,
      @NonNull CommonNextItemView messageSettings, @NonNull CommonNextItemView mineInfo,
      @NonNull CommonNextItemView notificationSettings, @NonNull CommonNextItemView quoteColor,
      @NonNull CommonNextItemView quoteSetting, @NonNull CommonNextItemView skinSetting,
      @NonNull SwitchCompat smartSortSwitch, @NonNull TitleBar titleBar,
      @NonNull SupportTextView titleTv, @NonNull TextView switchAccountLabel) {
    this.rootView = rootView;
    this.clearCache = clearCache;
    this.debugInfo = debugInfo;
    this.languageSwitch = languageSwitch;
    this.logoutTv = logoutTv;
    this.messageSettings = messageSettings;
    this.mineInfo = mineInfo;
    this.notificationSettings = notificationSettings;
    this.quoteColor = quoteColor;
    this.quoteSetting = quoteSetting;
    this.skinSetting = skinSetting;
    this.smartSortSwitch = smartSortSwitch;
    this.titleBar = titleBar;
    this.titleTv = titleTv;
    this.switchAccountLabel = switchAccountLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach off, the call returns the layout root itself, which bind needs, while a non-null
    // parent still supplies matching layout params. The add below does the attaching, so passing
    // true for attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id left on the view that failed, skipping
    // every later lookup and the constructor. If language_switch is absent, for example,
    // clear_cache and debug_info have already been found, id holds R.id.language_switch and the
    // remaining eleven ids are never searched.
    missingId: {
      id = R.id.clear_cache;
      // The lookup searches the root's descendants, not the root itself. Its result is cast to the
      // declared type, so a view of the wrong class under this id throws a ClassCastException
      // instead of taking the missing-view path.
      CommonNextItemView clearCache = ViewBindings.findChildViewById(rootView, id);
      if (clearCache == null) {
        break missingId;
      }

      id = R.id.debug_info;
      CommonNextItemView debugInfo = ViewBindings.findChildViewById(rootView, id);
      if (debugInfo == null) {
        break missingId;
      }

      id = R.id.language_switch;
      CommonNextItemView languageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (languageSwitch == null) {
        break missingId;
      }

      id = R.id.logout_tv;
      TextView logoutTv = ViewBindings.findChildViewById(rootView, id);
      if (logoutTv == null) {
        break missingId;
      }

      id = R.id.message_settings;
      CommonNextItemView messageSettings = ViewBindings.findChildViewById(rootView, id);
      if (messageSettings == null) {
        break missingId;
      }

      id = R.id.mine_info;
      CommonNextItemView mineInfo = ViewBindings.findChildViewById(rootView, id);
      if (mineInfo == null) {
        break missingId;
      }

      id = R.id.notification_settings;
      CommonNextItemView notificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettings == null) {
        break missingId;
      }

      id = R.id.quote_color;
      CommonNextItemView quoteColor = ViewBindings.findChildViewById(rootView, id);
      if (quoteColor == null) {
        break missingId;
      }

      id = R.id.quote_setting;
      CommonNextItemView quoteSetting = ViewBindings.findChildViewById(rootView, id);
      if (quoteSetting == null) {
        break missingId;
      }

      id = R.id.skin_setting;
      CommonNextItemView skinSetting = ViewBindings.findChildViewById(rootView, id);
      if (skinSetting == null) {
        break missingId;
      }

      id = R.id.smart_sort_switch;
      SwitchCompat smartSortSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smartSortSwitch == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_tv;
      SupportTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tvSwitchAccount;
      TextView switchAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast throws a ClassCastException if
      // the root is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, clearCache, debugInfo,
          languageSwitch, logoutTv, messageSettings, mineInfo, notificationSettings, quoteColor,
          quoteSetting, skinSetting, smartSortSwitch, titleBar, titleTv, switchAccountLabel);
    }
    // getResourceName turns the id left by the failed lookup into its full resource name, whose
    // entry part is the layout id, such as language_switch in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
