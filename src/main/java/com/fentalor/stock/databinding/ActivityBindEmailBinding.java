/*
 * Binds the email-binding screen's views: three AuthInputView fields, a confirm button and two
 * text views under a LinearLayout root. inflate hands the inflated root to bind, which looks up
 * each view in turn and builds the binding only once all six are found. The constructor is private
 * and only stores what bind found, so a binding from this class never holds a null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;

/**
 * Typed references to the views of R.layout.activity_bind_email.
 */
public final class ActivityBindEmailBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final AuthInputView etEmail;

  @NonNull public final AuthInputView etLoginPassword;

  @NonNull public final AuthInputView etCaptcha;

  @NonNull public final Button btConfirm;

  @NonNull public final TextView resendSmsTv;

  @NonNull public final TextView tvCantGetCode;

  private ActivityBindEmailBinding(@NonNull LinearLayout rootView, @NonNull AuthInputView etEmail,
      @NonNull AuthInputView etLoginPassword, @NonNull AuthInputView etCaptcha,
      @NonNull Button btConfirm, @NonNull TextView resendSmsTv, @NonNull TextView tvCantGetCode) {
    this.rootView = rootView;
    this.etEmail = etEmail;
    this.etLoginPassword = etLoginPassword;
    this.etCaptcha = etCaptcha;
    this.btConfirm = btConfirm;
    this.resendSmsTv = resendSmsTv;
    this.tvCantGetCode = tvCantGetCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root takes no layout params from a parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root can be handed to bind first. parent only supplies
    // layout params here, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bind_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindEmailBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was missing.
    int id;
    // The labeled block works as an early exit. Any failed lookup breaks out to the throw below,
    // and only the return at the block's end avoids it.
    missingId: {
      id = R.id.et_email;
      AuthInputView etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_login_password;
      AuthInputView etLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.et_captcha;
      AuthInputView etCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (etCaptcha == null) {
        break missingId;
      }

      id = R.id.bt_confirm;
      Button btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.resend_sms_tv;
      TextView resendSmsTv = ViewBindings.findChildViewById(rootView, id);
      if (resendSmsTv == null) {
        break missingId;
      }

      id = R.id.tv_cant_get_code;
      TextView tvCantGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCantGetCode == null) {
        break missingId;
      }

      return new ActivityBindEmailBinding((LinearLayout) rootView, etEmail, etLoginPassword,
          etCaptcha, btConfirm, resendSmsTv, tvCantGetCode);
    }
    // getResourceName turns the id into its package-qualified name, so a missing et_captcha is
    // reported by a name ending in id/et_captcha.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
