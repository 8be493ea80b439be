/*
 * Gives typed access to the biometric login layout's account-name text, other-login text and
 * biometric login button. Either inflate overload inflates the layout and passes its root to the
 * private constructor, which looks up each view by id.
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

/**
 * Binding for R.layout.activity_biometric_login.
 */
public final class ActivityBiometricLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvAccountName;
    @NonNull
    public final TextView tvOtherLogin;
    @NonNull
    public final Button btnBiometricLogin;

    private ActivityBiometricLoginBinding(@NonNull View rootView) {
        // Throws ClassCastException unless the layout root is a LinearLayout. Each later lookup
        // stores null if its id is absent from the layout.
        this.rootView = (LinearLayout) rootView;
        tvAccountName = rootView.findViewById(R.id.tv_account_name);
        tvOtherLogin = rootView.findViewById(R.id.tv_other_login);
        btnBiometricLogin = rootView.findViewById(R.id.btn_biometric_login);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBiometricLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from a parent and is returned
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBiometricLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_biometric_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityBiometricLoginBinding(root);
    }
}
