/*
 * Shows one watchlist group's list page in landscape, with the group id and name from the intent;
 * a missing id gives group 0 and a missing name null.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * A watchlist group in landscape: the group's list page, extras "group_id" and "group_name".
 */
public class OptStockListLandActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before the base setup runs and before any content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fixed id lets the fragment manager put the restored list back into this container
        // after recreation.
        container.setId(R.id.layout_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, OptStockFragment.newInstance(
                            getIntent().getIntExtra("group_id", 0), getIntent().getStringExtra("group_name")))
                    .commitAllowingStateLoss();
        }
    }
}
