/*
 * Binds southbound holding-change rows. setData takes the whole response and lists its entries
 * without a cap.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;

import formatter.QuoteFormatter;

import java.util.Locale;

/**
 * The southbound holding's change over the last days: period, shares (with their value), points of
 * the issued shares.
 */
public class GGTHoldChangeAdapter extends BaseProfileAdapter<GGTHoldChangeResponse.ListBean> {

    public GGTHoldChangeAdapter(Context context) {
        super(context, Integer.MAX_VALUE);
    }

    public void setData(GGTHoldChangeResponse response) {
        // A null response clears the list instead of keeping old rows.
        setDataList(response == null ? null : response.getList());
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        GGTHoldChangeResponse.ListBean bean = dataList.get(position);
        holder.col1.setText(context.getString(R.string.ggt_change_days, bean.getDays()));
        holder.col2.setText(String.format(Locale.US, "%s (%s)", QuoteFormatter.formatNumber(bean.getChangeVolume()),
                QuoteFormatter.formatNumber(bean.getChangeAmount())));
        holder.col2.setTextColor(QuoteFormatter.getChangeColor(bean.getChangeVolume()));
        // The "+" flag signs every value. For example, 0.5 shows as "+0.50%" and -1.234 as
        // "-1.23%".
        holder.col3.setText(String.format(Locale.US, "%+.2f%%", bean.getChangeRatio()));
        // Shares and ratio are coloured separately, each by the sign of its own value through
        // QuoteFormatter.
        holder.col3.setTextColor(QuoteFormatter.getChangeColor(bean.getChangeRatio()));
    }
}
