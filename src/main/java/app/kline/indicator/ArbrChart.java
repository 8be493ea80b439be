/*
 * Draws the ARBR pane as up to two polylines, AR and BR, from the value arrays of an ArbrData
 * built over the K-line nodes. The base draw runs first: it recomputes the value range through
 * computeValueRange when the visible window or the data has changed, then draws the top labels
 * from getTopTextItems. This class's draw then plots its points with the inherited minValue and
 * valueScale. Each series is drawn only while its show flag on the data is set.
 */
package app.kline.indicator;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.fentalor.stock.module.quote.view.kline_chart.KLineUtil;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.Stock;
import indicators.ArbrData;
import indicators.IndicatorData;

import java.util.List;

/**
 * arbr技术指标
 */
public class ArbrChart extends IndicatorChart {

    /**
     * Holds the series values and show flags, built once from the nodes; the base class refreshes
     * it through getData when the last node updates.
     */
    private ArbrData data;

    public ArbrChart(Stock stock, List<KLineNode> nodes, Rect dispRect
            , Rect topTextRect, int fontSize, int topTextSize, int decimalDigits) {
        super(stock, nodes, dispRect, topTextRect, fontSize, topTextSize, decimalDigits);

        data = new ArbrData(nodes);
    }

    /**
     * 绘制
     */
    @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int nodeWidth, int nodeGap
            , int selectedIndex, int selectedOffset) {
        super.draw(canvas, offsetX, startIndex, endIndex, nodeWidth, nodeGap, selectedIndex, selectedOffset);
        KLineUtil.logOut("KLineTechChartARBR", "KLineTechChartARBR draw start");

        canvas.save();
        canvas.clipRect(dispRect);
        int x = dispRect.left + offsetX;

        final int originY = dispRect.bottom;

        // 上方折线
        Path[] paths = new Path[2];
        int index = startIndex;

        // Steps one node slot at a time from left to right, so x is the left edge of the current
        // node and xMid is its center.
        for (; index <= endIndex; ++index) {
            int xMid = x + nodeWidth / 2;

            // Skips the first period - 1 nodes. With a period of 5 the lines start at index 4, so
            // each path's moveTo falls on the first node that has a full window.
            if (index >= data.period - 1) {
                if (data.showAr) {
                    addValuePoint(paths, 0, data.arValues, index, xMid, originY);
                }

                if (data.showBr) {
                    addValuePoint(paths, 1, data.brValues, index, xMid, originY);
                }
            }

            x += nodeWidth + nodeGap;
        }

        drawPaths(canvas, paths);
        canvas.restore();
        KLineUtil.logOut("KLineTechChartARBR", "KLineTechChartARBR draw end");
    }

    @Override
    protected IndicatorData getData() {
        return data;
    }

    /**
     * 计算取值范围
     */
    @Override
    protected void computeValueRange(int startIndex, int endIndex) {
        super.computeValueRange(startIndex, endIndex);
        this.startIndex = startIndex;
        this.endIndex = endIndex;

        // Max starts at 0, so the top of the range is never below zero. Min is seeded from the
        // first shown series so that it is not pinned to 0.
        maxValue = 0F;
        if (data.showAr) {
            minValue = data.arValues[startIndex];
        } else if (data.showBr) {
            minValue = data.brValues[startIndex];
        }
        for (int index = startIndex; index <= endIndex; ++index) {
            if (data.showAr) {
                maxValue = Math.max(maxValue, data.arValues[index]);
                minValue = Math.min(minValue, data.arValues[index]);
            }

            if (data.showBr) {
                maxValue = Math.max(maxValue, data.brValues[index]);
                minValue = Math.min(minValue, data.brValues[index]);
            }
        }

        // When max equals min the scale keeps its previous value instead of dividing by zero. For
        // example, a height of 200 and a range of 50..150 give 2 px per unit.
        if (maxValue - minValue != 0) {
            valueScale = dispRect.height() / (maxValue - minValue);
        }
    }

    /**
     * 获取Top上的子项
     */
    @Override
    protected TextItem[] getTopTextItems(int nodeWidth, int selectedIndex, int selectedOffset) {
        // One slot for the period label plus one per shown line. BR always takes the last slot:
        // with a count of 2 it lands at 2 after AR at 1, and with BR alone it lands at 1.
        int totalPick = data.getShownLineCount() + 1;
        TextItem[] textList = new TextItem[totalPick];

        // With the top label margin on, the indicator name is dropped and only the period, such as
        // "(N)", is shown.
        String params = (topLabelMarginEnabled ? "" : ResUtils.getTopString(R.string.arbr_tech)) +
                "(" + data.period +
                ")";
        textList[0] = new TextItem(params, KLineUtil.getTextColorDefault());

        if (data.showAr) {
            textList[1] = new TextItem("AR:" + KLineUtil.reBuildNum(decimalDigits, data.arValues[selectedIndex])
                    , KLineUtil.getLineColor(0));
        }

        if (data.showBr) {
            textList[totalPick - 1] = new TextItem("BR:" + KLineUtil.reBuildNum(decimalDigits, data.brValues[selectedIndex])
                    , KLineUtil.getLineColor(1));
        }

        return textList;
    }
}
