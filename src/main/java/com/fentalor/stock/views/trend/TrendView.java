/*
 * Draws one security's intraday prices as a single polyline. setData stores the TrendData and
 * requests a redraw. onDraw scales the prices between their own minimum and maximum to the padded
 * height, and spaces the points evenly across the padded width.
 */
package com.fentalor.stock.views.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.quote.domainmodel.model.quote.data.SeltaLixData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.List;

/**
 * A small intraday price line: the time-share points of one security scaled into the view.
 */
public class TrendView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Null means nothing is drawn.
     */
    private TrendData data;

    /** Told while a finger presses the chart (progress 1) and when it lets go. */
    public interface onLongPressListener {
        void onLongPress(int progress, SeltaLixData drive);
    }

    public TrendView(Context context) {
        this(context, null);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(Color.parseColor("#FF2F6BFF"));
    }

    public void setData(TrendData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<SeltaLixData> points = data == null ? null : data.getPoints();
        // A line needs two points; this also keeps the x divisor points.size() - 1 above zero.
        if (points == null || points.size() < 2) {
            return;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (SeltaLixData p : points) {
            min = Math.min(min, p.getPrice());
            max = Math.max(max, p.getPrice());
        }
        // A flat series uses range 1, so max - price is 0 and every point sits on the top edge.
        double range = max - min == 0 ? 1 : max - min;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // One Path is reused and cleared on each draw.
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            // Evenly spaced: five points over 400 px land at 0, 100, 200, 300 and 400 past the
            // left padding.
            float x = getPaddingLeft() + w * i / (points.size() - 1);
            // Inverted so higher prices are higher on screen: with min 10, max 12 and h 200, a
            // price of 11 lands 100 px below the top padding.
            float y = getPaddingTop() + (float) (h * (max - points.get(i).getPrice()) / range);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
