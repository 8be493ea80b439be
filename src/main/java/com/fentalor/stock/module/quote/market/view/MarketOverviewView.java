/*
 * Draws three adjoining rectangles across the full width, each as wide as its count's share of the
 * total. updateData keeps the caller's array and redraws. The array must therefore hold at least
 * three counts, in the same order as colors.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;

/**
 * One bar split in the shares of rising, flat and falling stocks.
 */
public class MarketOverviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private int[] counts = new int[3];

    public MarketOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = new int[]{context.getColor(R.color.rise), context.getColor(R.color.flat), context.getColor(R.color.fall)};
    }

    /** The rise, flat and fall counts. */
    public void updateData(int[] counts) {
        this.counts = counts;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = counts[0] + counts[1] + counts[2];
        // With no stocks there is nothing to split, and returning here also avoids dividing by
        // zero.
        if (total == 0) {
            return;
        }
        float left = 0;
        for (int i = 0; i < 3; i++) {
            // With width 300 and counts 5, 2 and 3, the bars are 150, 60 and 90 pixels wide, each
            // starting where the last one ended.
            float right = left + getWidth() * counts[i] / (float) total;
            paint.setColor(colors[i]);
            canvas.drawRect(left, 0, right, getHeight(), paint);
            left = right;
        }
    }
}
