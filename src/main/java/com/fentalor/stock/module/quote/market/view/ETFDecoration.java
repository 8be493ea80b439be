/*
 * Adds top space to each RecyclerView row whose entry in the given list is an EtfTitleBean. The
 * list is read at every layout, so it has to match the adapter's rows in order.
 */
package com.fentalor.stock.module.quote.market.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.market.bean.EtfTitleBean;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Leaves a gap above each category title of the ETF home.
 */
public class ETFDecoration extends RecyclerView.ItemDecoration {
    private final List<?> items;

    public ETFDecoration(List<?> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // position > 0 leaves the first row flush and also rules out NO_POSITION; the size check
        // stops reads past a list shorter than the adapter.
        if (position > 0 && position < items.size() && items.get(position) instanceof EtfTitleBean) {
            outRect.top = UIUtil.dip2px(8.0F);
        }
    }
}
