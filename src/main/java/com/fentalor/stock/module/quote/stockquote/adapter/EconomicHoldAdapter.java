/*
 * Binds a broker's daily holding rows, which EconomicDetailViewModel collects into its hold list.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.yx.basic.utils.DateUtil;

import formatter.QuoteFormatter;

import java.util.Locale;

/**
 * A broker's holding by day: date, shares held (percent of the issued shares), the day's change.
 */
public class EconomicHoldAdapter extends BaseProfileAdapter<EconomicHistoryResponse.HoldBean> {

    public EconomicHoldAdapter(Context context) {
        // Integer.MAX_VALUE means every loaded day shows in any display mode.
        super(context, Integer.MAX_VALUE);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        EconomicHistoryResponse.HoldBean bean = dataList.get(position);
        holder.col1.setText(DateUtil.formatDateStringYmd(String.valueOf(bean.getDate())));
        // Locale.US keeps a dot as the decimal mark. For example, a ratio of 1.5 shows as
        // "(1.50%)".
        holder.col2.setText(String.format(Locale.US, "%s (%.2f%%)", QuoteFormatter.formatNumber(bean.getHoldVolume()),
                bean.getHoldRatio()));
        holder.col3.setText(QuoteFormatter.formatNumber(bean.getChangeVolume()));
        holder.col3.setTextColor(QuoteFormatter.getChangeColor(bean.getChangeVolume()));
    }
}
