/*
 * Holds a list of days, oldest first, and draws a window of at most 30 of them ending at end. The
 * window shows bars scaled to the largest absolute bar, a line scaled to its own min and max, the
 * first and last dates and, when set, a vertical cross line. A touch-down marks the day under the
 * finger. A drag of at least half a slot shifts end by whole slots, hides the cross and reports
 * the new window to the listener. addHistory prepends older days and shifts end and crossIndex by
 * the same count, so the view doesn't jump.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A daily chart of bars with a line over them (short selling, southbound or broker holding). It
 * shows at most VISIBLE days; a drag moves the window over older days and tells the listener how
 * many days lie before it, a touch shows the cross line on the nearest day.
 */
public class EconomicView extends View {
    /**
     * This is the number of days per screen. The slot width is the view width divided by this
     * number even when fewer days are held, so a short series fills only the left part.
     */
    private static final int VISIBLE = 30;

    /** Both forms of the chart's callbacks; each screen overrides the pair it uses. */
    public interface KLineListener {
        default void onCrossDataChanged(int crossIndex, EconomicCrossData data, EconomicCrossData latestData, boolean aLeft) {
        }

        default void onKLineLoadMore(int kCount, int count, int total, boolean nextLevel) {
        }

        default void onCrossLine(int x, EconomicCrossData data, EconomicCrossData latestData, boolean isLeft) {
        }

        default void onKLineScroll(int startPos, int startIndex, int count, boolean isByUser) {
        }
    }

    /** Days, oldest first. */
    private final List<EconomicCrossData> points = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private KLineListener listener;
    private Stock stock;
    private boolean autoHideCrossLine;
    /**
     * This height is subtracted from the view for the chart area. It is 0 until set.
     */
    private int textHeight;
    /** Index after the last shown day, counted from the oldest. */
    private int end;
    /**
     * A value of -1 means no cross line; otherwise this is an index into points, not into the
     * window.
     */
    private int crossIndex = -1;
    /**
     * The touch-down x, the end at touch-down and the last slot count let a drag be measured from
     * where it began, not step by step.
     */
    private float downX;
    private int downEnd;
    private int lastMoved;

    public EconomicView(Context context) {
        this(context, null);
    }

    public EconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(ContextCompat.getColor(context, R.color.economic_bar));
        linePaint.setColor(ContextCompat.getColor(context, R.color.economic_line));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        textPaint.setColor(ContextCompat.getColor(context, R.color.textColorSecond));
        textPaint.setTextSize(28);
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    public void setAutoHideCrossLine(boolean autoHide) {
        this.autoHideCrossLine = autoHide;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** Room under the chart for the dates. */
    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setOnKLineListener(KLineListener listener) {
        this.listener = listener;
    }

    /** Forgets the days and the stock. */
    public void clear() {
        stock = null;
        clearData();
    }

    /** Forgets the days, keeping the stock. */
    public void clearData() {
        points.clear();
        end = 0;
        // hideCross also tells the listener that the cross is gone, if one was showing.
        hideCross();
        invalidate();
    }

    /** Adds days older than those held (given oldest first); the window stays on the days it shows. */
    public void addHistory(List<EconomicCrossData> older) {
        // In either branch, end moves by the number of days added, so the same days stay on
        // screen. For example, with 100 held, end 70 and 50 older days added, end becomes 120.
        boolean atLatest = end == points.size();
        points.addAll(0, older);
        end = atLatest ? points.size() : end + older.size();
        if (crossIndex >= 0) {
            // This keeps the cross pointing at the same day.
            crossIndex += older.size();
        }
        invalidate();
    }

    public List<EconomicCrossData> getData() {
        return points;
    }

    private int start() {
        // The start never goes below 0, so when fewer than 30 days lie before end, the window
        // starts at the oldest day.
        return Math.max(0, end - VISIBLE);
    }

    private float slot() {
        return (float) getWidth() / VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int start = start();
        // With end at 0, nothing is drawn.
        if (end <= start) {
            return;
        }
        float chartHeight = getHeight() - textHeight;
        // Bars scale by the largest magnitude on either side of zero.
        double maxBar = 0;
        double minLine = Double.MAX_VALUE;
        double maxLine = -Double.MAX_VALUE;
        for (int i = start; i < end; i++) {
            maxBar = Math.max(maxBar, Math.abs(points.get(i).bar));
            minLine = Math.min(minLine, points.get(i).line);
            maxLine = Math.max(maxLine, points.get(i).line);
        }
        // A single negative bar in the window moves the zero line to mid-height so bars can hang
        // below it; otherwise zero sits at the bottom.
        boolean signed = false;
        for (int i = start; i < end; i++) {
            signed |= points.get(i).bar < 0;
        }
        float zero = signed ? chartHeight / 2 : chartHeight;
        float slot = slot();
        Path path = new Path();
        for (int i = start; i < end; i++) {
            EconomicCrossData p = points.get(i);
            float x = (i - start) * slot;
            // For example, with chartHeight 200, a signed window and maxBar 50, a bar of -25 gives
            // h = -50.
            float h = maxBar == 0 ? 0 : (float) (p.bar / maxBar) * (signed ? chartHeight / 2 : chartHeight);
            // Taking the min and max of zero and zero - h keeps the top above the bottom for
            // negative bars, so the -50 bar spans 100 to 150. Each bar fills the middle 70% of its
            // slot.
            canvas.drawRect(x + slot * 0.15f, Math.min(zero, zero - h), x + slot * 0.85f, Math.max(zero, zero - h), barPaint);
            // A flat line sits at mid-height; otherwise minLine maps to the bottom of the chart
            // area and maxLine to the top.
            float y = maxLine == minLine ? chartHeight / 2
                    : (float) (chartHeight - (p.line - minLine) / (maxLine - minLine) * chartHeight);
            if (i == start) {
                path.moveTo(x + slot / 2, y);
            } else {
                path.lineTo(x + slot / 2, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // Dates are drawn 4 px above the view's bottom edge.
        canvas.drawText(points.get(start).time, 0, getHeight() - 4, textPaint);
        String last = points.get(end - 1).time;
        canvas.drawText(last, getWidth() - textPaint.measureText(last), getHeight() - 4, textPaint);
        // The cross line is drawn only when its day lies inside the window.
        if (crossIndex >= start && crossIndex < end) {
            float x = (crossIndex - start) * slot + slot / 2;
            canvas.drawLine(x, 0, x, chartHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no days held, the view declines the gesture.
        if (points.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downEnd = end;
                lastMoved = 0;
                showCross(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag to the right gives a positive count and moves end back toward older days.
                // For example, with a 12 px slot, a 30 px drag rounds to 3, so end drops by 3.
                int moved = Math.round((event.getX() - downX) / slot());
                // Until the finger has moved half a slot, the gesture moves the cross line instead
                // of panning.
                if (moved == 0 && lastMoved == 0) {
                    showCross(event.getX());
                    return true;
                }
                // end is clamped between a full first window (the smaller of 30 and the day count)
                // and the newest day.
                end = Math.max(Math.min(VISIBLE, points.size()), Math.min(points.size(), downEnd - moved));
                hideCross();
                invalidate();
                // each further day dragged tells how many days lie before the window, even once
                // the window has reached the oldest day held
                if (moved != lastMoved && listener != null) {
                    listener.onKLineScroll(0, start(), end - start(), true);
                    // The arguments are the day count, the window start (the days before the
                    // window) and the day count again.
                    listener.onKLineLoadMore(points.size(), start(), points.size(), false);
                }
                lastMoved = moved;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without autoHideCrossLine, the cross stays after the finger lifts.
                if (autoHideCrossLine) {
                    hideCross();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showCross(float x) {
        // x is mapped to a slot in the window and capped at the last day shown, so a touch to the
        // right of a short series picks its newest day.
        int index = Math.min(end - 1, start() + (int) (x / slot()));
        // Touching the same day again sends nothing, so a scrub reports only changes of day.
        if (index < start() || index == crossIndex) {
            return;
        }
        crossIndex = index;
        boolean left = x < getWidth() / 2f;
        if (listener != null) {
            // latest is the newest day held, not the newest day shown.
            EconomicCrossData latest = points.get(points.size() - 1);
            listener.onCrossDataChanged(index, points.get(index), latest, left);
            listener.onCrossLine((int) x, points.get(index), latest, left);
        }
        invalidate();
    }

    private void hideCross() {
        // When the cross is already hidden, no callbacks run, so listeners aren't told twice.
        if (crossIndex < 0) {
            return;
        }
        crossIndex = -1;
        if (listener != null) {
            listener.onCrossDataChanged(-1, null, null, false);
            listener.onCrossLine(0, null, null, false);
        }
        invalidate();
    }
}
