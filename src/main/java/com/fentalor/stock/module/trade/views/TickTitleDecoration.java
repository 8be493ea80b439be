/*
 * Reserves a 28 dp strip above each list row whose item the subclass marks as a title item, and
 * draws that item's title in the strip. Rows are matched to items by adapter position in the list
 * given to the constructor, so that list must stay in step with the adapter's data. getItemOffsets
 * makes the gap and onDraw fills it, and both use the same item lookup and the same isTitleItem
 * check.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Draws a title strip above each list item that starts a group; the subclass tells which items do
 * and their titles.
 */
public abstract class TickTitleDecoration extends RecyclerView.ItemDecoration {
    private final List<?> items;
    private final int height = UIUtil.dip2px(28);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickTitleDecoration(Context context, List<?> items) {
        this.items = items;
        paint.setColor(Color.parseColor("#FF666666"));
        paint.setTextSize(UIUtil.dip2px(12));
    }

    public abstract boolean isTitleItem(Object o);

    public abstract String getTitle(Object o);

    private Object itemOf(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A position of -1, for a row with no adapter position, or one past the list's end gives
        // null instead of throwing, and such a row gets no strip.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        Object item = itemOf(view, parent);
        outRect.top = item != null && isTitleItem(item) ? height : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Object item = itemOf(child, parent);
            if (item != null && isTitleItem(item)) {
                String title = getTitle(item);
                // The text baseline sits a third of the strip's height above the row's top and 12
                // dp from the left edge; for a strip of 84 px it is 28 px above the row. A null
                // title is drawn as an empty string.
                c.drawText(title == null ? "" : title, UIUtil.dip2px(12), child.getTop() - height / 3f, paint);
            }
        }
    }
}
