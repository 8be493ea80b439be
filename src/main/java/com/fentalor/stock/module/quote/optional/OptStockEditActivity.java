/*
 * Hosts two pages in one container, the stock editor of a group and the group manager, each opened
 * by tapping its tab. start puts the group id, the stock to preselect and a group name in the
 * intent; the short form passes group 0 and no stock.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Hosts the edit page of a watchlist group (extras "key_group_id", "key_stock_id" the stock that
 * starts selected) and, on its second tab, the management of the groups.
 */
public class OptStockEditActivity extends BaseActivity {

    public static void start(Context context) {
        start(context, null, null, 0);
    }

    public static void start(Context context, String stockId, String groupName, int groupId) {
        context.startActivity(new Intent(context, OptStockEditActivity.class)
                .putExtra("key_group_id", groupId)
                .putExtra("key_stock_id", stockId)
                .putExtra("group_name", groupName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_stock_edit);
        // Each tap builds a new page from the intent's extras and replaces the shown one.
        findViewById(R.id.tv_edit_stocks).setOnClickListener(v -> show(OptStockEditFragment.newInstance(
                getIntent().getIntExtra("key_group_id", 0), getIntent().getStringExtra("key_stock_id"))));
        findViewById(R.id.tv_edit_groups).setOnClickListener(v -> show(new OptStockGroupEditFragment()));
        // On a fresh start the stock editor opens; after recreation the fragment manager restores
        // whichever page was shown.
        if (savedInstanceState == null) {
            findViewById(R.id.tv_edit_stocks).performClick();
        }
    }

    private void show(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
    }
}
