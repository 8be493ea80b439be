/*
 * Binds the fund allot layout's views under a LinearLayout root: an input field, a confirm button,
 * a swap image view, and text views for records, currency selection, out and in accounts, amount,
 * balance, their units and currency. inflate gives the inflated root to bind. bind looks up the
 * twelve views in a fixed order and stops at the first one not found. The private constructor only
 * stores the views that bind passes it.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.activity_fund_allot. Once bind returns, every field
 * is non-null.
 */
public final class ActivityFundAllotBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final EditText etInput;

  @NonNull public final Button btnConfirm;

  @NonNull public final TextView tvRecords;

  @NonNull public final TextView tvCurrencySelect;

  @NonNull public final TextView tvOutAccount;

  @NonNull public final TextView tvInAccount;

  @NonNull public final ImageView ivSwap;

  @NonNull public final TextView tvAmount;

  @NonNull public final TextView tvBalance;

  @NonNull public final TextView tvBalanceUnit;

  @NonNull public final TextView tvAmountUnit;

  @NonNull public final TextView tvCurrency;

  private ActivityFundAllotBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etInput,
      @NonNull Button btnConfirm,
      @NonNull TextView tvRecords,
      @NonNull TextView tvCurrencySelect,
      @NonNull TextView tvOutAccount,
      @NonNull TextView tvInAccount,
      @NonNull ImageView ivSwap,
      @NonNull TextView tvAmount,
      @NonNull TextView tvBalance,
      @NonNull TextView tvBalanceUnit,
      @NonNull TextView tvAmountUnit,
      @NonNull TextView tvCurrency) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.btnConfirm = btnConfirm;
    this.tvRecords = tvRecords;
    this.tvCurrencySelect = tvCurrencySelect;
    this.tvOutAccount = tvOutAccount;
    this.tvInAccount = tvInAccount;
    this.ivSwap = ivSwap;
    this.tvAmount = tvAmount;
    this.tvBalance = tvBalance;
    this.tvBalanceUnit = tvBalanceUnit;
    this.tvAmountUnit = tvAmountUnit;
    this.tvCurrency = tvCurrency;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFundAllotBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and takes no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFundAllotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the view can be bound before it is added. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_fund_allot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFundAllotBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it still holds the id of the view that
    // failed.
    int id;
    // Leaving this labeled block by break means a lookup failed. Only the return at its end skips
    // the throw below.
    missingId: {
      id = R.id.et_input;
      // findChildViewById searches rootView's children and their descendants, so an id carried by
      // rootView itself would not match.
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.tv_records;
      TextView tvRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvRecords == null) {
        break missingId;
      }

      id = R.id.tv_currency_select;
      TextView tvCurrencySelect = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencySelect == null) {
        break missingId;
      }

      id = R.id.tv_out_account;
      TextView tvOutAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvOutAccount == null) {
        break missingId;
      }

      id = R.id.tv_in_account;
      TextView tvInAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvInAccount == null) {
        break missingId;
      }

      id = R.id.iv_swap;
      ImageView ivSwap = ViewBindings.findChildViewById(rootView, id);
      if (ivSwap == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_balance_unit;
      TextView tvBalanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceUnit == null) {
        break missingId;
      }

      id = R.id.tv_amount_unit;
      TextView tvAmountUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountUnit == null) {
        break missingId;
      }

      id = R.id.tv_currency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded, so every argument is non-null. The root
      // must also be a LinearLayout or the cast throws.
      return new ActivityFundAllotBinding((LinearLayout) rootView, etInput, btnConfirm, tvRecords, tvCurrencySelect, tvOutAccount, tvInAccount, ivSwap, tvAmount, tvBalance, tvBalanceUnit, tvAmountUnit, tvCurrency);
    }
    // Example: if tv_balance is absent, the first eight lookups succeed and id is R.id.tv_balance
    // at the break. The exception then names that view's resource, ending in id/tv_balance.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException carrying its name, so the failure
    // comes at bind time rather than at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
