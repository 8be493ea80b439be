/*
 * Binds the more-functions layout: one title bar and seven recycler views under a LinearLayout
 * root. bind looks up the seven grids in the order of its ids array and throws on the first one
 * missing. It then checks the title bar and passes the grid array to the private constructor,
 * which spreads it into the seven fields by index.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/**
 * Typed references to the views of R.layout.activity_more_functions: the title bar, the home grid
 * and the trade, fund, stock, account, equity and more-functions grids.
 */
public final class ActivityMoreFunctionsBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TitleBar sci;
  @NonNull public final RecyclerView vuq;
  @NonNull public final RecyclerView cdo;
  @NonNull public final RecyclerView vcz;
  @NonNull public final RecyclerView vjv;
  @NonNull public final RecyclerView suk;
  @NonNull public final RecyclerView ose;
  @NonNull public final RecyclerView uay;

  /**
   * grids must hold at least seven entries in the order bind builds them: index 0 is
   * rv_home_functions and goes into vuq, through index 6, rv_more_functions, which goes into uay.
   */
  private ActivityMoreFunctionsBinding(@NonNull LinearLayout rootView, @NonNull TitleBar sci,
      @NonNull RecyclerView[] grids) {
    this.rootView = rootView;
    this.sci = sci;
    this.vuq = grids[0];
    this.cdo = grids[1];
    this.vcz = grids[2];
    this.vjv = grids[3];
    this.suk = grids[4];
    this.ose = grids[5];
    this.uay = grids[6];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMoreFunctionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_more_functions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMoreFunctionsBinding bind(@NonNull View rootView) {
    // The position of each id here decides which field its view ends up in, so reordering this
    // array reassigns the fields.
    int[] ids = {R.id.rv_home_functions, R.id.rv_trade_functions, R.id.rv_fund_functions,
        R.id.rv_stock_functions, R.id.rv_account_functions, R.id.rv_equity_functions,
        R.id.rv_more_functions};
    RecyclerView[] grids = new RecyclerView[ids.length];
    for (int i = 0; i < ids.length; i++) {
      grids[i] = rootView.findViewById(ids[i]);
      // Stops at the first missing grid. For example, if rv_fund_functions is absent, the loop
      // throws at i = 2 and names that id.
      if (grids[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    // The title bar is checked only after all seven grids, so when both kinds are missing the
    // error names a grid.
    TitleBar sci = rootView.findViewById(R.id.title_bar);
    if (sci == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.title_bar)));
    }
    return new ActivityMoreFunctionsBinding((LinearLayout) rootView, sci, grids);
  }
}
