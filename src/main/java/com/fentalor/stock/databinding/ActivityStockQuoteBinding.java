/*
 * Inflates or wraps the stock quote layout and exposes its root LinearLayout, a content view and a
 * StockTitleView as typed fields. Both inflate overloads funnel into bind. bind looks up each
 * child by id in a fixed order and builds the binding only when all are found; otherwise it
 * throws, naming the missing id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView;

/**
 * Typed references to the views of R.layout.activity_stock_quote. Once bind returns, every field
 * is non-null.
 */
public final class ActivityStockQuoteBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final View stockContent;

  @NonNull public final StockTitleView stockTitle;

  private ActivityStockQuoteBinding(@NonNull LinearLayout rootView, @NonNull View stockContent,
      @NonNull StockTitleView stockTitle) {
    this.rootView = rootView;
    this.stockContent = stockContent;
    this.stockTitle = stockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false leaves the inflated root detached and
    // without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStockQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the layout's own root rather than the
    // parent, which bind needs for its cast; parent still supplies layout params. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_stock_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockQuoteBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the failing id; e.g. if
    // stock_content is found but stock_title is not, id is R.id.stock_title at the break.
    missingId: {
      id = R.id.stock_content;
      // findChildViewById searches only beneath rootView, not rootView itself, so these ids must
      // belong to descendants of the root.
      View stockContent = ViewBindings.findChildViewById(rootView, id);
      if (stockContent == null) {
        break missingId;
      }

      id = R.id.stock_title;
      StockTitleView stockTitle = ViewBindings.findChildViewById(rootView, id);
      if (stockTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout or this cast throws ClassCastException.
      return new ActivityStockQuoteBinding((LinearLayout) rootView, stockContent, stockTitle);
    }
    // getResourceName turns the numeric id into its "package:type/entry" name, so the message
    // identifies which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
