/*
 * Adds the same gap on all four sides of each hot-pick cell, looking up each view's item in the
 * list it was given and skipping title items.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.api.bean.TitleItem;
import com.fentalor.stock.utils.DensityUtil;

import java.util.List;

/**
 * Spacing of the hot picks: a gap around each cell, none beside a category's title.
 */
public class HotStockDecoration extends RecyclerView.ItemDecoration {
    private final List<Object> items;

    public HotStockDecoration(List<Object> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has position -1; that, a position past the list or a title item
        // gets no offsets.
        if (position < 0 || position >= items.size() || items.get(position) instanceof TitleItem) {
            return;
        }
        int gap = DensityUtil.dp2px(4.0F);
        // Neighbouring cells end up two gaps, 8dp, apart.
        outRect.set(gap, gap, gap, gap);
    }
}
