/*
 * Draws a horizontal bar whose left part, in the buy colour, is as wide as buy's share of buy +
 * sell; the rest of the width is filled in the sell colour. Each setter stores its value and
 * invalidates, so onDraw always paints from the latest state. Both colours stay 0, which is
 * transparent, until they are set.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar split in two parts by the shares of two amounts: buy (left) and sell (right). */
public class PercentRatioBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int buyColor;
    private int sellColor;
    private double buy;
    private double sell;

    public PercentRatioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuyColor(int buyColor) {
        this.buyColor = buyColor;
        invalidate();
    }

    public void setSellColor(int sellColor) {
        this.sellColor = sellColor;
        invalidate();
    }

    public void setData(double buy, double sell) {
        this.buy = buy;
        this.sell = sell;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double sum = buy + sell;
        // A sum of zero or less draws nothing, which also keeps the division below from dividing
        // by zero.
        if (sum <= 0) {
            return;
        }
        // For a width of 200 px with buy 30 and sell 10, split = 200 * 30 / 40 = 150.
        float split = (float) (getWidth() * buy / sum);
        paint.setColor(buyColor);
        canvas.drawRect(0, 0, split, getHeight(), paint);
        paint.setColor(sellColor);
        canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
    }
}
