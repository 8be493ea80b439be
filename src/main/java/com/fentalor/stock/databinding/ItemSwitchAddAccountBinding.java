/*
 * Gives typed access to the account row of item_switch_add_account: an account label, a
 * current-user label, an avatar, a ready-remove icon, a delete label and a nested RecyclerView of
 * clients. There is no bind method. Both inflate overloads end in the private constructor, so a
 * binding can only come from a fresh inflation.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * Binding for R.layout.item_switch_add_account.
 */
public final class ItemSwitchAddAccountBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvAccount;
    @NonNull
    public final ImageView ivAvatar;
    @NonNull
    public final ImageView ivReadyRemove;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final TextView tvCurrentUser;
    @NonNull
    public final RecyclerView rvClientList;

    private ItemSwitchAddAccountBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        // Each lookup searches the root's whole subtree and stores whatever findViewById returns,
        // which is null for an id the layout does not contain.
        tvAccount = rootView.findViewById(R.id.tv_account);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        ivReadyRemove = rootView.findViewById(R.id.iv_ready_remove);
        tvDelete = rootView.findViewById(R.id.tv_delete);
        tvCurrentUser = rootView.findViewById(R.id.tv_current_user);
        rvClientList = rootView.findViewById(R.id.rv_client_list);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root gets no layout parameters from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSwitchAddAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_switch_add_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The constructor casts the root to LinearLayout, so a root of another type throws
        // ClassCastException here.
        return new ItemSwitchAddAccountBinding(root);
    }
}
