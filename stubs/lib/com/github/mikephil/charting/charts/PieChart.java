// Stand-in for MPAndroidChart's PieChart (the library is not served here): a ring of the data's slices,
// each its value's share of the total, in the data set's colours, from the rotation angle clockwise.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private int holeColor;
    private boolean drawHole = true;
    private float holeRadius = 50;
    private float rotationAngle = 270;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * This setter and the next four do nothing here, whereas MPAndroidChart uses them to draw the
     * transparent circle, allow rotating by touch, show values as percentages, draw entry labels
     * and highlight tapped slices; the data set's value texts are never drawn either.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.count() == 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        box.set(left, top, left + size, top + size);
        float total = 0;
        for (int i = 0; i < data.count(); i++) {
            total += data.value(i);
        }
        // With the hole the slices are drawn as a ring whose inner radius is the hole's.
        float ring = drawHole ? size / 2 * (1 - holeRadius / 100f) : 0;
        if (drawHole) {
            box.inset(ring / 2, ring / 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        float start = rotationAngle;
        for (int i = 0; i < data.count(); i++) {
            float sweep = total <= 0 ? 0 : 360f * data.value(i) / total;
            paint.setColor(data.color(i));
            canvas.drawArc(box, start, sweep, !drawHole, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(box.centerX(), box.centerY(), size / 2 - ring, paint);
        }
    }
}
