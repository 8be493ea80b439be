/*
 * Inflates or wraps the phone and password login layout. It exposes the root LinearLayout, a
 * PhoneInputView, an AuthInputView, a login Button, a forgot-password TextView and a nested
 * binding for the layout_policy view. inflate always delegates to bind. bind finds each view with
 * findViewById on the root and builds the nested binding before constructing this one.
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

import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;

/**
 * Binding for R.layout.fragment_login_phone_pwd, the phone and password login page.
 */
public final class FragmentLoginPhonePwdBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final PhoneInputView etPhoneNumber;
    @NonNull
    public final AuthInputView etPassword;
    @NonNull
    public final Button btnLogin;
    @NonNull
    public final TextView tvForgetPassword;
    /**
     * A binding of its own for the layout_policy view; that view's children are reached through
     * this object rather than as fields here.
     */
    @NonNull
    public final LayoutLoginPolicyBinding layoutPolicy;

    private FragmentLoginPhonePwdBinding(@NonNull LinearLayout rootView,
            @NonNull PhoneInputView etPhoneNumber, @NonNull AuthInputView etPassword,
            @NonNull Button btnLogin, @NonNull TextView tvForgetPassword,
            @NonNull LayoutLoginPolicyBinding layoutPolicy) {
        this.rootView = rootView;
        this.etPhoneNumber = etPhoneNumber;
        this.etPassword = etPassword;
        this.btnLogin = btnLogin;
        this.tvForgetPassword = tvForgetPassword;
        this.layoutPolicy = layoutPolicy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginPhonePwdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the inflater returns the layout's own root for bind's cast; when
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.fragment_login_phone_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginPhonePwdBinding bind(@NonNull View rootView) {
        PhoneInputView etPhoneNumber = rootView.findViewById(R.id.et_phone_number);
        AuthInputView etPassword = rootView.findViewById(R.id.et_password);
        Button btnLogin = rootView.findViewById(R.id.btn_login);
        TextView tvForgetPassword = rootView.findViewById(R.id.tv_forget_password);
        // The view found by R.id.layout_policy goes to LayoutLoginPolicyBinding.bind so its
        // children get typed fields; this runs before construction, so an exception thrown there
        // ends this bind too.
        LayoutLoginPolicyBinding layoutPolicy =
                LayoutLoginPolicyBinding.bind(rootView.findViewById(R.id.layout_policy));
        // The root must be a LinearLayout or this cast throws ClassCastException.
        return new FragmentLoginPhonePwdBinding((LinearLayout) rootView, etPhoneNumber, etPassword,
                btnLogin, tvForgetPassword, layoutPolicy);
    }
}
