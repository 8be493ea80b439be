/*
 * Draws the valuation history as a line over three horizontal lines for the latest day's upper
 * band, mean and lower band. setValuationData copies the response list into beans in reverse order
 * and requests a redraw. onDraw fits one vertical scale to both the band lines and every daily
 * value, so all of them stay in view.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The valuation chart of the analysis tab: the value by day as a line, with its mean and the band
 * of one standard deviation as flat lines.
 */
public class CompanyValuationView extends View {
    /**
     * Kept oldest first, so the last entry is the latest day.
     */
    private final List<ValuationResponse.ListBean> beans = new ArrayList<>();
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompanyValuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(3);
        valuePaint.setColor(ContextCompat.getColor(context, R.color.economic_line));
        levelPaint.setStrokeWidth(2);
        levelPaint.setColor(ContextCompat.getColor(context, R.color.textColorSecond));
    }

    public void setValuationData(ValuationResponse data) {
        // The list is cleared first, so a null response or a null list leaves an empty chart.
        beans.clear();
        if (data != null && data.getBeanList() != null) {
            // the response is newest first; the chart runs from the oldest day
            for (ValuationResponse.ListBean bean : data.getBeanList()) {
                // Each insert at index 0 pushes the earlier entries back, so [newest, older,
                // oldest] ends up as [oldest, older, newest].
                beans.add(0, bean);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (beans.isEmpty()) {
            return;
        }
        // The range starts from the latest day's bands and mean, so the three level lines stay
        // inside it even when no daily value reaches them.
        ValuationResponse.ListBean latest = beans.get(beans.size() - 1);
        double min = Math.min(latest.getStdDown(), latest.getMean());
        double max = Math.max(latest.getStdUp(), latest.getMean());
        for (ValuationResponse.ListBean bean : beans) {
            min = Math.min(min, bean.getValue());
            max = Math.max(max, bean.getValue());
        }
        float height = getHeight();
        // When min equals max, the span is set to 1 to keep the division finite, and every line
        // then draws at the bottom edge.
        double span = max == min ? 1 : max - min;
        for (double level : new double[]{latest.getStdUp(), latest.getMean(), latest.getStdDown()}) {
            // This maps min to y = height (bottom) and max to y = 0 (top). For example, min 10,
            // max 20 and height 200 put 15 at y = 100.
            float y = (float) (height - (level - min) / span * height);
            canvas.drawLine(0, y, getWidth(), y, levelPaint);
        }
        Path path = new Path();
        // With a single day the step is 0 and the path holds only a moveTo, so no value line
        // shows.
        float step = beans.size() == 1 ? 0 : (float) getWidth() / (beans.size() - 1);
        for (int i = 0; i < beans.size(); i++) {
            float y = (float) (height - (beans.get(i).getValue() - min) / span * height);
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        canvas.drawPath(path, valuePaint);
    }
}
