/*
 * Hosts one MonitorOptStockFrag in the fragment container and hands it the market string optional
 * and group 0 through its initialization arguments.
 */
package com.fentalor.stock.module.quote.monitor;

import android.os.Bundle;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorOptStockFrag;
import com.yx.basic.base.BaseActivity;

/**
 * The signals pushed to the user: those of the watchlist's stocks.
 */
public class MyMonitorPushActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_monitor_push;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putString("market", "optional");
        args.putInt("group", 0);
        // After a recreation the fragment manager restores the earlier fragment, so adding it only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new MonitorOptStockFrag().initialization(args))
                    .commitAllowingStateLoss();
        }
    }
}
