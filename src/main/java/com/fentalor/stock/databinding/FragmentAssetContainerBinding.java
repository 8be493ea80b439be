/*
 * Inflates or wraps the asset container layout and exposes its root LinearLayout with a title bar
 * LinearLayout, two TextViews, two ImageViews and an AssetRefreshView. Both inflate overloads end
 * in bind. bind checks the six children in a fixed order and constructs the binding only when
 * every one is present, so holders of the result can use any field without null checks. A missing
 * child stops the chain and throws NullPointerException naming that child's resource id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.view.AssetRefreshView;

/**
 * Typed references to the views of R.layout.fragment_asset_container. Once bind returns, every field
 * is non-null.
 */
public final class FragmentAssetContainerBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout titleBar;

  @NonNull public final TextView tvStock;

  @NonNull public final TextView tvCrypto;

  @NonNull public final ImageView ivMessage;

  @NonNull public final ImageView ivService;

  @NonNull public final AssetRefreshView refreshView;

  private FragmentAssetContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout titleBar, @NonNull TextView tvStock, @NonNull TextView tvCrypto,
      @NonNull ImageView ivMessage, @NonNull ImageView ivService,
      @NonNull AssetRefreshView refreshView) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.tvStock = tvStock;
    this.tvCrypto = tvCrypto;
    this.ivMessage = ivMessage;
    this.ivService = ivService;
    this.refreshView = refreshView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssetContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssetContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the layout's own root, not parent,
    // which bind casts; with attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_asset_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssetContainerBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    // Lookups run in declaration order: if tv_stock and iv_service are both missing, only tv_stock
    // is reported, because the chain stops at the first failure.
    missingId: {
      id = R.id.title_bar;
      // findChildViewById searches only beneath rootView, not rootView itself; a root that is not
      // a ViewGroup fails here with title_bar named.
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_stock;
      TextView tvStock = ViewBindings.findChildViewById(rootView, id);
      if (tvStock == null) {
        break missingId;
      }

      id = R.id.tv_crypto;
      TextView tvCrypto = ViewBindings.findChildViewById(rootView, id);
      if (tvCrypto == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.iv_service;
      ImageView ivService = ViewBindings.findChildViewById(rootView, id);
      if (ivService == null) {
        break missingId;
      }

      id = R.id.refresh_view;
      AssetRefreshView refreshView = ViewBindings.findChildViewById(rootView, id);
      if (refreshView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentAssetContainerBinding((LinearLayout) rootView, titleBar, tvStock, tvCrypto,
          ivMessage, ivService, refreshView);
    }
    // getResourceName gives the "package:type/entry" form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
