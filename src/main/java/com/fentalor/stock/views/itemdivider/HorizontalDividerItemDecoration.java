/*
 * Reserves size px under every row of a vertical list except the last and paints a rectangle of
 * one colour there, inset by margin on both sides. Builder collects the colour, size and margin,
 * starting from a fixed default colour, 1 px and no inset, and build() passes itself to the
 * constructor, which copies them. getItemOffsets and onDraw share hasDivider, so the reserved
 * space and the painted bar stay in step.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal line under every row of a vertical list but the last, built with {@link Builder}.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final int margin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    HorizontalDividerItemDecoration(Builder builder) {
        size = builder.size;
        margin = builder.margin;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * With 3 items, rows 0 and 1 get a line and row 2 does not.
     */
    private boolean hasDivider(int position, int count) {
        return position != RecyclerView.NO_POSITION && position < count - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, hasDivider(position, state.getItemCount()) ? size : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = state.getItemCount();
        // The horizontal span is the same for every row, e.g. width 1080, no padding and margin 16
        // give 16 to 1064.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), count)) {
                int top = child.getBottom();
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {
        /**
         * Defaults used when the setters are not called.
         */
        private int color = 0xFFE5E5E5;
        private int size = 1;
        private int margin;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /**
         * The same inset on the left and the right, in px.
         */
        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
