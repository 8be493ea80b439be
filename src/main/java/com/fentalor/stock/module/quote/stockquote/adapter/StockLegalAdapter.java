/*
 * Binds shareholder rows: name, percentage held and signed change.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.fentalor.stock.utils.AdJumpHandler;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Locale;

/**
 * Shareholder rows: name, share of the company, change of the holding (signed, coloured).
 */
public class StockLegalAdapter extends BaseProfileAdapter<StockProfileResponse.TopTenShareholdersBean> {

    public StockLegalAdapter(Context context, int limit, Stock stock) {
        super(context, limit);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        StockProfileResponse.TopTenShareholdersBean bean = dataList.get(position);
        holder.col1.setText(bean.getName());
        // Example: an ownership of 5.5 shows as "5.50%".
        holder.col2.setText(String.format(Locale.US, "%.2f%%", bean.getOwnershipNumber()));
        // The change is shown with zero decimals and its sign.
        holder.col3.setText(Utils.reBuildNumWidthSign(0, bean.getChange()));
        // Colour follows the change value through AdJumpHandler.
        holder.col3.setTextColor(AdJumpHandler.getPriceColor(bean.getChange()));
    }
}
