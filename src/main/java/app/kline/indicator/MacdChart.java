/*
 * Draws the MACD pane: DIF and DEA as polylines, and the MACD values as bars centered on the
 * pane's vertical midpoint, each switched by a show flag on MacdData. computeValueRange, run by
 * the base draw before this class plots, sets two scales. valueScale serves the lines and comes
 * from the min and max of every shown series. barScale serves the bars and comes from the largest
 * absolute MACD value. The top labels list the three periods, followed by the values at the
 * selected node.
 */
package app.kline.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.fentalor.stock.module.quote.view.kline_chart.KLineUtil;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.Stock;
import indicators.MacdData;
import indicators.IndicatorData;

import java.util.List;

/**
 * MACD图模板
 */
public class MacdChart extends IndicatorChart {

    /**
     * 缩放比例
     */
    private double barScale;

    /**
     * 最大绝对值
     */
    private double maxAbsValue;

    private MacdData data;

    public MacdChart(Stock stock, List<KLineNode> nodes, Rect dispRect
            , Rect topTextRect, int commFontSize, int topTextSize, int decimalDigits) {
        super(stock, nodes, dispRect, topTextRect, commFontSize, topTextSize, decimalDigits);

        this.data = new MacdData(nodes);
    }


    /**
     * 绘制Bar图
     */
    private void drawBar(Canvas canvas, double value, int x, int originY, int width
            , double valueScale) {
        // The paint is shared with the text and line drawing, which leave other styles or path
        // effects on it, so it is reset to a plain fill here.
        textPaint.setPathEffect(null);
        textPaint.setStyle(Paint.Style.FILL);

        // Positive values rise above originY and negative ones drop below it; for example, value 2
        // with scale 25 puts y 50 px above the origin.
        int y = originY - (int) (valueScale * value);
        textPaint.setColor(KLineUtil.getCandleColor(value));
        // Wider nodes get a filled rectangle with top and bottom put in order, since y lies below
        // originY for negative values. Nodes one pixel wide get a line instead.
        if (width > 1) {
            int top = y > originY ? originY : y;
            int dowm = y > originY ? y : originY;
            canvas.drawRect(x, top, x + width, dowm, textPaint);
        } else {
            canvas.drawLine(x, y, x, originY, textPaint);
        }

    }

    /**
     * 绘制
     */
    @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int nodeWidth, int nodeGap,
                     int selectedIndex, int selectedOffset) {
        // Runs computeValueRange and the top labels first, so barScale and valueScale are current
        // for this frame before any point or bar is placed.
        super.draw(canvas, offsetX, startIndex, endIndex, nodeWidth, nodeGap, selectedIndex, selectedOffset);
        KLineUtil.logOut("KLineTechChartMACD", "KTechChartMACD draw start");

        canvas.save();
        canvas.clipRect(dispRect);
        int x = dispRect.left + offsetX;

        final int originY = dispRect.bottom;

        // 上方折线
        Path[] paths = new Path[2];
        int index = startIndex;

        for (; index <= endIndex; ++index) {
            int xMid = x + nodeWidth / 2;

            if (data.showDif) {
                addValuePoint(paths, 0, data.difValues, index, xMid, originY);
            }
            if (data.showDea) {
                addValuePoint(paths, 1, data.deaValues, index, xMid, originY);
            }
            if (data.showMacd) {
                // Bars use the pane's vertical center as zero together with barScale, not the
                // bottom edge and valueScale that the lines use.
                drawBar(canvas, data.macdValues[index], x, dispRect.top + dispRect.height() / 2, nodeWidth, barScale);
            }
            x += nodeWidth + nodeGap;
        }

        drawPaths(canvas, paths);
        canvas.restore();
        KLineUtil.logOut("KLineTechChartMACD", "KTechChartMACD draw end");
    }

    /**
     * 计算取值范围
     */
    @Override
    protected void computeValueRange(int startIndex, int endIndex) {
        super.computeValueRange(startIndex, endIndex);
        this.startIndex = startIndex;
        this.endIndex = endIndex;

        // Max starts at 0, so the line range never tops out below zero. Min is seeded from the
        // first shown series.
        maxValue = 0F;
        if (data.showDif) {
            minValue = data.difValues[startIndex];
        } else if (data.showDea) {
            minValue = data.deaValues[startIndex];
        } else if (data.showMacd) {
            minValue = data.macdValues[startIndex];
        }
        maxAbsValue = 0F;

        int index = startIndex;
        for (; index <= endIndex; ++index) {
            if (data.showDif) {
                maxValue = Math.max(maxValue, data.difValues[index]);
                minValue = Math.min(minValue, data.difValues[index]);
            }
            if (data.showDea) {
                maxValue = Math.max(maxValue, data.deaValues[index]);
                minValue = Math.min(minValue, data.deaValues[index]);
            }
            if (data.showMacd) {
                maxAbsValue = Math.max(maxAbsValue, Math.abs(data.macdValues[index]));
                maxValue = Math.max(maxValue, data.macdValues[index]);
                minValue = Math.min(minValue, data.macdValues[index]);
            }
        }

        if (maxValue - minValue != 0) {
            valueScale = dispRect.height() / (maxValue - minValue);
        }
        // Maps the largest absolute MACD value to half the pane height, so the tallest bar reaches
        // the top or bottom edge. For example, height 200 and a largest absolute value of 4 give
        // 25 px per unit. When all MACD values are zero, the previous scale is kept.
        if (maxAbsValue > 0) {
            barScale = dispRect.height() / 2.f / maxAbsValue;
        }
    }

    /**
     * 获取Top上的子项
     */
    @Override
    public TextItem[] getTopTextItems(int nodeWidth, int selectedIndex, int selectedOffset) {
        // One slot for the period label plus one per enabled line.
        int totalPick = data.getEnabledLineCount() + 1;
        TextItem[] textList = new TextItem[totalPick];

        String params = (topLabelMarginEnabled ? "" : (ResUtils.getTopString(R.string.macd_tech))) +
                "(" + data.shortPeriod +
                "," + data.longPeriod +
                "," + data.signalPeriod +
                ")";
        textList[0] = new TextItem(params, KLineUtil.getTextColorDefault());

        // DIF and DEA fill the slots after the label in order, while MACD always takes the last
        // slot.
        int index = 1;
        if (data.showDif) {
            textList[index++] = new TextItem("DIF:" + KLineUtil.reBuildNum(decimalDigits, data.difValues[selectedIndex])
                    , KLineUtil.getLineColor(0));
        }
        if (data.showDea) {
            textList[index++] = new TextItem("DEA:" + KLineUtil.reBuildNum(decimalDigits, data.deaValues[selectedIndex])
                    , KLineUtil.getLineColor(1));
        }

        if (data.showMacd) {
            textList[totalPick - 1] = new TextItem("MACD:" + KLineUtil.reBuildNum(decimalDigits, data.macdValues[selectedIndex])
                    , KLineUtil.getLineColor(2));
        }

        return textList;
    }

    @Override
    protected IndicatorData getData() {
        return data;
    }
}
