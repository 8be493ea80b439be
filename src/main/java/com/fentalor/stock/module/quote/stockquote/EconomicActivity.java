/*
 * Shows a stock's brokers on two radio tabs, each tab swapping in its own fragment. launch puts
 * the stock and the starting tab into the intent. initBaseView reads them back, titles the page
 * and wires the tabs.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.EconomicBuySellFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.EconomicPercentFragment;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * The brokers holding a stock, on two tabs: by the day's change (0) and by holding (1).
 */
public class EconomicActivity extends BaseActivity {
    private static final String KEY_STOCK = "KEY_STOCK";
    private static final String KEY_TAB = "key_tab_index";

    public static void launch(Context context, Stock stock, int tabIndex) {
        context.startActivity(new Intent(context, EconomicActivity.class)
                .putExtra(KEY_STOCK, stock).putExtra(KEY_TAB, tabIndex));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_economic;
    }

    @Override
    protected void initBaseView() {
        Stock stock = getIntent().getParcelableExtra(KEY_STOCK);
        // Without a stock there is nothing to show, so the screen closes.
        if (stock == null) {
            finish();
            return;
        }
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(stock.getName() == null ? stock.getCode() : stock.getName());
        RadioGroup tabs = findViewById(R.id.economic_tab_group);
        // Each check builds a new fragment with the stock in its arguments and replaces whatever
        // the container holds.
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            Bundle args = new Bundle();
            args.putParcelable(KEY_STOCK, stock);
            getSupportFragmentManager().beginTransaction().replace(R.id.economic_container,
                    (checkedId == R.id.economic_tab_percent ? new EconomicPercentFragment() : new EconomicBuySellFragment())
                            .initialization(args)).commit();
        });
        // Runs after the listener is set, so the initial check loads the first fragment. A tab
        // value of 0 selects the buy-sell tab, and any other value selects the percent tab.
        tabs.check(getIntent().getIntExtra(KEY_TAB, 0) == 0 ? R.id.economic_tab_buy_sell : R.id.economic_tab_percent);
    }
}
