/*
 * Embeds one HSMarketFragment in markets_container and passes this fragment's own arguments on to
 * it.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The market tab's first page: hosts the A-share market page.
 */
public class MarketsFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_markets;
    }

    @Override
    protected void initBaseView(View view) {
        // After recreation, the child fragment manager already holds the restored page, so adding
        // another would stack a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.markets_container) == null) {
            HSMarketFragment page = new HSMarketFragment();
            page.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.markets_container, page)
                    .commit();
        }
    }
}
