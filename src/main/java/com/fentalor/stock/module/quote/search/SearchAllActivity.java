package com.fentalor.stock.module.quote.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The search opened from the tab title bars: the stock search over all markets, with no pick
 * mode and no group.
 */
public class SearchAllActivity extends SearchActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchAllActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
