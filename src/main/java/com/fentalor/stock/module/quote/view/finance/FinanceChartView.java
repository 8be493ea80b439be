/*
 * Draws an IndicatorChartData on a plain View. onDraw takes the slot count from the x labels in
 * entries 0. It scales the left series' bars between leftMin and leftMax, which are always widened
 * to include zero, and the right series' lines between the right series' own extremes. The left
 * and right axis labels go through the same yOf scale, so they line up with the data. One shared
 * Paint is changed step by step, so the order of colour, alignment and style settings inside
 * onDraw matters; setData and setQuarterName each invalidate to redraw.
 */
package com.fentalor.stock.module.quote.view.finance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * The finance tab's indicator chart: the left series as bars from zero and the right series as
 * lines, one slot per x label, with the axes' labels at their values and the quarter's name above.
 */
public class FinanceChartView extends View {
    /**
     * Shared by every drawing step: each step sets the colour, alignment or stroke it needs, and
     * later steps inherit whatever earlier ones left.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorChartData data;
    private String quarterName;

    public FinanceChartView(Context context) {
        super(context);
    }

    public FinanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuarterName(String quarterName) {
        this.quarterName = quarterName;
        invalidate();
    }

    public void setData(IndicatorChartData data) {
        this.data = data;
        invalidate();
    }

    public IndicatorChartData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without x labels there is no slot layout, so nothing is drawn, not even the quarter
        // name.
        if (data == null || data.getEntries(0) == null) {
            return;
        }
        // The axis labels get 44dp at each side, and the plot keeps two text heights above and
        // below for the quarter name and the x labels; with 10dp text the plot starts 20dp below
        // the top.
        float text = UIUtil.dip2px(10f);
        float axisWidth = UIUtil.dip2px(44f);
        float left = axisWidth;
        float right = getWidth() - axisWidth;
        float top = text * 2;
        float bottom = getHeight() - text * 2;
        paint.setTextSize(text);
        paint.setColor(Color.GRAY);
        if (quarterName != null) {
            canvas.drawText(quarterName, left, text, paint);
        }
        List<EntryItem> xLabels = data.getEntries(0).getItems();
        // The max with 1 keeps slot finite when there are no x labels; the series then get one
        // slot. With 4 labels on a 400px plot each slot is 100px and the centres sit at 50, 150,
        // 250 and 350 past left.
        int slots = Math.max(xLabels.size(), 1);
        float slot = (right - left) / slots;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.size(); i++) {
            canvas.drawText(xLabels.get(i).getLabel(), left + slot * (i + 0.5f), getHeight() - text / 2, paint);
        }
        // The left scale always includes zero so bars grow from a baseline: values 5 to 20 give a
        // 0 to 20 scale, and values -3 to 8 give -3 to 8.
        double leftMax = Math.max(0, data.getLeftMax());
        double leftMin = Math.min(0, data.getLeftMin());
        // The right scale is not clamped to zero, so lines use the full height between their own
        // lowest and highest values.
        double rightMax = data.getRightMax();
        double rightMin = data.getRightMin();
        drawAxis(canvas, data.getEntries(1), leftMin, leftMax, top, bottom, left - text / 2, Paint.Align.RIGHT);
        drawAxis(canvas, data.getEntries(2), rightMin, rightMax, top, bottom, right + text / 2, Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        // This is the bar baseline; min and max order the rect's edges so negative values hang
        // below it.
        float zero = yOf(0, leftMin, leftMax, top, bottom);
        for (IndicatorSeries series : data.getLeftSeries()) {
            paint.setColor(series.getColor());
            List<Double> values = series.getValues();
            // Values past the slot count are not drawn, so a series longer than the x labels is
            // cut.
            for (int i = 0; i < values.size() && i < slots; i++) {
                float x = left + slot * (i + 0.5f);
                float y = yOf(values.get(i), leftMin, leftMax, top, bottom);
                // Each bar is half a slot wide and centred in its slot.
                canvas.drawRect(x - slot / 4, Math.min(y, zero), x + slot / 4, Math.max(y, zero), paint);
            }
        }
        paint.setStrokeWidth(UIUtil.dip2px(1.5f));
        for (IndicatorSeries series : data.getRightSeries()) {
            paint.setColor(series.getColor());
            List<Double> values = series.getValues();
            for (int i = 0; i < values.size() && i < slots; i++) {
                float x = left + slot * (i + 0.5f);
                float y = yOf(values.get(i), rightMin, rightMax, top, bottom);
                // Each segment joins the previous slot's centre to this one, so a one-value series
                // draws no line, only its point when points are shown.
                if (i > 0) {
                    canvas.drawLine(left + slot * (i - 0.5f), yOf(values.get(i - 1), rightMin, rightMax, top, bottom), x, y, paint);
                }
                if (series.isShowPoints()) {
                    canvas.drawCircle(x, y, UIUtil.dip2px(3f), paint);
                }
            }
        }
    }

    private void drawAxis(Canvas canvas, IndicatorEntries entries, double min, double max, float top, float bottom,
            float x, Paint.Align align) {
        // A missing left or right label axis only skips its labels; the data is still scaled.
        if (entries == null) {
            return;
        }
        paint.setColor(Color.GRAY);
        paint.setTextAlign(align);
        for (EntryItem item : entries.getItems()) {
            canvas.drawText(item.getLabel(), x, yOf(item.getValue(), min, max, top, bottom), paint);
        }
    }

    /** The height of value on a scale from min (bottom) to max (top); the middle when they are equal. */
    private static float yOf(double value, double min, double max, float top, float bottom) {
        // Equal extremes, such as a single value or series that are all the same, would divide by
        // zero, so everything sits at mid-height.
        if (max <= min) {
            return (top + bottom) / 2;
        }
        // This is a linear map: with min 0, max 20, top 20 and bottom 220, the value 5 gives 220 -
        // 0.25 * 200 = 170.
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
