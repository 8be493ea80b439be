/*
 * Opens the stock rank list for a whole market by naming that market's all-stocks plate, with a
 * title and sort type 1.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;

import java.util.Locale;

/**
 * The whole market ranked by change rate, gainers first.
 */
public class RangeRankActivity extends StockRankListActivity {

    public static void start(Activity activity, String market) {
        Intent intent = new Intent(activity, RangeRankActivity.class);
        intent.putExtra("market", market);
        // Locale.ROOT keeps the upper-casing independent of the device locale; market hk gives
        // plate code HK_ALL.
        intent.putExtra("platecode", market.toUpperCase(Locale.ROOT) + "_ALL");
        intent.putExtra("title", activity.getString(R.string.market_entrance_range_roc));
        intent.putExtra("SORT_TYPE", 1);
        activity.startActivity(intent);
    }
}
