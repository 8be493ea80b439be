/*
 * Holds the latest Stock Connect answer and writes it into a row: bind fills the Shanghai and
 * Shenzhen blocks, each found by market code in the answer's list. Before any data, or when a
 * market has no entry, both numbers of that block show "--".
 */
package com.fentalor.stock.bean.market;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.utils.ResUtils;

import java.util.Locale;

/**
 * The Stock Connect row: today's net buy and remaining quota of the Shanghai and Shenzhen
 * channels.
 */
public class ScmInfoItem {
    private ScmResponse scmData;

    public void setScmData(ScmResponse scmData) {
        this.scmData = scmData;
    }

    /** Fills the channel blocks (layout_sh, layout_sz) of the row's content. */
    public void bind(View content) {
        bindChannel(content.findViewById(R.id.layout_sh), "sh", R.string.market_scm_sh);
        bindChannel(content.findViewById(R.id.layout_sz), "sz", R.string.market_scm_sz);
    }

    private void bindChannel(View layout, String market, int title) {
        ((TextView) layout.findViewById(R.id.tv_title)).setText(ResUtils.getTopString(title));
        TextView netBuy = layout.findViewById(R.id.tv_net_buy);
        TextView balance = layout.findViewById(R.id.tv_balance);
        ScmResponse.Item item = findItem(market);
        if (item == null) {
            netBuy.setText("--");
            balance.setText("--");
            return;
        }
        // Net buy is shown as the bare number in hundreds of millions, while the balance is placed
        // into a formatted string.
        netBuy.setText(toYi(item.getNetBuy()));
        balance.setText(ResUtils.getTopFormattedString(R.string.market_scm_balance, toYi(item.getBalance())));
    }

    private ScmResponse.Item findItem(String market) {
        if (scmData == null || scmData.getList() == null) {
            return null;
        }
        for (ScmResponse.Item item : scmData.getList()) {
            // The first item whose market matches wins; an item with a null market never matches.
            if (market.equals(item.getMarket())) {
                return item;
            }
        }
        return null;
    }

    /** Yuan as hundreds of millions, two decimals. */
    private static String toYi(double yuan) {
        // For example, 1,520,000,000 yuan gives "15.20". The US locale keeps the decimal separator
        // a dot whatever the device language.
        return String.format(Locale.US, "%.2f", yuan / 100_000_000d);
    }
}
