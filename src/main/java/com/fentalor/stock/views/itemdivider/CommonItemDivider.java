/*
 * Reserves space after chosen items of a RecyclerView and paints a filled rectangle of one colour
 * in it: below each item for a vertical orientation, to its right otherwise. Both getItemOffsets,
 * which reserves the space, and onDraw, which paints it, ask hasDivider, so the space and the
 * paint always match. Either every item but the last gets a divider of the given size, or only the
 * listed positions get a 1 px one.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of one colour between the rows (vertical lists) or columns (horizontal lists) of a
 * RecyclerView.
 */
public class CommonItemDivider extends RecyclerView.ItemDecoration {
    /**
     * Compared with LinearLayout.VERTICAL only; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    /**
     * Null means every item but the last; otherwise exactly these adapter positions, which may
     * include the last.
     */
    private final int[] positions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A divider of the given size after every item but the last.
     */
    public CommonItemDivider(Context context, int orientation, int size, int color) {
        this(orientation, size, null, color);
    }

    /**
     * A 1 px divider only after the items at the given positions.
     */
    public CommonItemDivider(Context context, int orientation, int[] positions, int color) {
        this(orientation, 1, positions, color);
    }

    private CommonItemDivider(int orientation, int size, int[] positions, int color) {
        this.orientation = orientation;
        this.size = size;
        this.positions = positions;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * NO_POSITION (a view with no current adapter position) never gets a divider. Without
     * positions, a count of 5 gives dividers after positions 0 to 3.
     */
    private boolean hasDivider(int position, int count) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (positions == null) {
            return position < count - 1;
        }
        for (int p : positions) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(position, state.getItemCount())) {
            // The rect must be cleared explicitly, so that an item without a divider reserves no
            // space.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), count)) {
                continue;
            }
            if (orientation == LinearLayout.VERTICAL) {
                // The bar fills the gap that getItemOffsets reserved below the child, spanning the
                // list's width inside its padding.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
