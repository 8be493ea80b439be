/*
 * Binds a policy CheckBox and a TextView under the LinearLayout root of layout_login_policy.
 * inflate hands the new root to bind, which looks both views up and passes them to the
 * constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.layout_login_policy, the policy checkbox line of the login pages.
 */
public final class LayoutLoginPolicyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final CheckBox cbPolicy;
    @NonNull
    public final TextView tvPolicy;

    private LayoutLoginPolicyBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbPolicy,
            @NonNull TextView tvPolicy) {
        this.rootView = rootView;
        this.cbPolicy = cbPolicy;
        this.tvPolicy = tvPolicy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLoginPolicyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done through addView after inflation, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.layout_login_policy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLoginPolicyBinding bind(@NonNull View rootView) {
        // Unlike the bind methods that use ViewBindings, these findViewById lookups are not
        // checked, so an absent id reaches the constructor as null.
        CheckBox cbPolicy = rootView.findViewById(R.id.cb_policy);
        TextView tvPolicy = rootView.findViewById(R.id.tv_policy);
        // A root that is not a LinearLayout makes this cast throw ClassCastException.
        return new LayoutLoginPolicyBinding((LinearLayout) rootView, cbPolicy, tvPolicy);
    }
}
