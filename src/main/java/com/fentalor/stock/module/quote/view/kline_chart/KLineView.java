/*
 * A View that builds an MaChart over the candles and an ArbrChart or MacdChart under them, both
 * from the same stock and nodes. It lays both out within its own height and draws only the newest
 * bars that fit its width. setData and setTechChartType rebuild the charts through refreshCharts,
 * which then lays them out; onSizeChanged only lays out the existing charts again. Candle bodies
 * are drawn between the two chart draws using the MA chart's valueToY, so the candles share its
 * price scale.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.yx.quote.domainmodel.model.Stock;

import java.util.Collections;
import java.util.List;

import app.kline.indicator.ArbrChart;
import app.kline.indicator.MaChart;
import app.kline.indicator.MacdChart;
import app.kline.indicator.TechChartBase;
import kline.settings.KLineSettings;

/**
 * Daily candles with the MA lines over them and, under them, the indicator of the K-line settings'
 * tech chart type (ARBR for "arbr", MACD for any other type). The newest bars that fit are shown.
 */
public class KLineView extends View {
    /** The narrowest bar; the MA chart draws no lines at this width. */
    public static int sNodeWidthMin = KLineUtil.dip2px(1);

    /**
     * Each bar takes nodeWidth plus nodeGap; at a density of 2 that is 14px, so a 700px view fits
     * 50 bars.
     */
    private final int nodeWidth = KLineUtil.dip2px(5);
    private final int nodeGap = KLineUtil.dip2px(2);
    private final int textHeight = KLineUtil.dip2px(16);
    private final int fontSize = KLineUtil.dip2px(10);
    private final Paint candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Stock stock;
    /**
     * Starts empty so onDraw can check isEmpty before any data arrives.
     */
    private List<KLineNode> nodes = Collections.emptyList();
    private MaChart mainChart;
    private TechChartBase subChart;

    public KLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Stock stock, List<KLineNode> nodes) {
        this.stock = stock;
        this.nodes = nodes;
        refreshCharts();
    }

    /** Builds the charts again from the nodes and the K-line settings of the moment. */
    public void refreshCharts() {
        // The charts need the stock, so with no stock any earlier charts stay as they were.
        if (stock == null) {
            return;
        }
        Rect rect = new Rect();
        // The Rects passed in are empty; layoutCharts then sets each chart's top-text and display
        // rects from the view's size.
        mainChart = new MaChart(stock, nodes, rect, new Rect(), fontSize, fontSize, 2);
        // The type is read from the shared K-line settings on every rebuild, so a change made
        // there shows after the next refreshCharts.
        if ("arbr".equals(KLineSettings.getKLine().getTechChartType())) {
            subChart = new ArbrChart(stock, nodes, new Rect(), new Rect(), fontSize, fontSize, 2);
        } else {
            subChart = new MacdChart(stock, nodes, new Rect(), new Rect(), fontSize, fontSize, 3);
        }
        layoutCharts();
        invalidate();
    }

    /** Shows the indicator of the given type under the candles and keeps it in the K-line settings. */
    public void setTechChartType(String type) {
        // The type is saved before the rebuild so that refreshCharts reads the new type.
        KLineSettings.getKLine().setTechChartType(type);
        KLineSettings.getKLine().saveIfDirty();
        refreshCharts();
    }

    public MaChart getMainChart() {
        return mainChart;
    }

    public TechChartBase getSubChart() {
        return subChart;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only lays out again; the charts are not rebuilt on resize.
        layoutCharts();
    }

    /** Top text, candles (two thirds), top text, indicator. */
    private void layoutCharts() {
        // Before the first refreshCharts there are no charts to place; subChart is set together
        // with mainChart, so checking one covers both.
        if (mainChart == null) {
            return;
        }
        int w = getWidth();
        // Two text strips come off first and the candles get two thirds of the rest. A 332px view
        // with 16px strips leaves 300px, so the candles span 16 to 216, the second strip 216 to
        // 232 and the indicator 232 to 332.
        int chartsHeight = Math.max(0, getHeight() - 2 * textHeight);
        int mainBottom = textHeight + chartsHeight * 2 / 3;
        mainChart.setTopTextRect(new Rect(0, 0, w, textHeight));
        mainChart.setDispRect(new Rect(0, textHeight, w, mainBottom));
        subChart.setTopTextRect(new Rect(0, mainBottom, w, mainBottom + textHeight));
        subChart.setDispRect(new Rect(0, mainBottom + textHeight, w, getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mainChart == null || nodes.isEmpty() || getWidth() == 0) {
            return;
        }
        // At least one bar is drawn, even when the view is narrower than one bar plus its gap.
        int fit = Math.max(1, getWidth() / (nodeWidth + nodeGap));
        int endIndex = nodes.size() - 1;
        // The window ends at the newest node: with 120 nodes and 50 that fit, indices 70 to 119
        // are drawn.
        int startIndex = Math.max(0, nodes.size() - fit);
        // Drawn before the candles, so the candle bodies paint over the MA lines.
        mainChart.draw(canvas, 0, startIndex, endIndex, nodeWidth, nodeGap, -1, 0);
        drawCandles(canvas, startIndex, endIndex);
        subChart.draw(canvas, 0, startIndex, endIndex, nodeWidth, nodeGap, -1, 0);
    }

    private void drawCandles(Canvas canvas, int startIndex, int endIndex) {
        int x = 0;
        // x starts at 0 for startIndex, so the first bar shown sits at the left edge whatever its
        // index.
        for (int i = startIndex; i <= endIndex; i++) {
            KLineNode node = nodes.get(i);
            // The colour follows the sign of close minus open; a close equal to the open counts as
            // a rise.
            candlePaint.setColor(KLineUtil.getCandleColor(node.close - node.open));
            float mid = x + nodeWidth / 2f;
            canvas.drawLine(mid, mainChart.valueToY(node.high), mid, mainChart.valueToY(node.low), candlePaint);
            float top = mainChart.valueToY(Math.max(node.open, node.close));
            // At least 1px tall, so a bar whose open equals its close still shows a body.
            float bottom = Math.max(top + 1, mainChart.valueToY(Math.min(node.open, node.close)));
            canvas.drawRect(x, top, x + nodeWidth, bottom, candlePaint);
            x += nodeWidth + nodeGap;
        }
    }
}
