/*
 * Binds buyback rows: date, share count and amount.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.yx.basic.utils.DateUtil;

import java.util.Locale;

/**
 * Buyback rows: date, shares bought back, amount paid.
 */
public class RepurchaseAdapter extends BaseProfileAdapter<ProfileDetailResponse.BuybackBean> {

    public RepurchaseAdapter(Context context, int limit) {
        super(context, limit);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        ProfileDetailResponse.BuybackBean bean = dataList.get(position);
        holder.col1.setText(DateUtil.formatDateStringYmd(bean.getDate()));
        // The share count is shown as is, with no grouping or scaling.
        holder.col2.setText(String.valueOf(bean.getShares()));
        // Example: an amount of 1234.5 shows as "1234.50", with no grouping.
        holder.col3.setText(String.format(Locale.US, "%.2f", bean.getAmount()));
    }
}
