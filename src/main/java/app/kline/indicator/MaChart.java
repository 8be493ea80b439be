/*
 * Overlays moving-average lines on the price area, one polyline per configured period in MaData,
 * and builds the "MA<period>:value" labels for the top row. The base draw first refreshes the
 * range and draws the labels. This class then plots each line with the minValue and valueScale it
 * inherits. At the minimum node width both the lines and the labels are suppressed, so the top row
 * falls back to the adjust-type text when that is enabled.
 */
package app.kline.indicator;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.fentalor.stock.module.quote.view.kline_chart.KLineUtil;
import com.fentalor.stock.module.quote.view.kline_chart.KLineView;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.Stock;
import indicators.MaData;
import indicators.IndicatorData;
import formatter.QuoteFormatter;
import kline.settings.KLineSettings;

import java.util.List;

/**
 * MA图模板
 */
public class MaChart extends OverlayChart {

    private MaData data;

    public MaChart(Stock stock, List<KLineNode> nodes, Rect dispRect
            , Rect topTextRect, int fontSize, int topTextSize, int decimalDigits) {
        super(stock, nodes, dispRect, topTextRect, fontSize, topTextSize, decimalDigits);

        data = new MaData(nodes);
    }

    /**
     * 绘制
     */
    @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int nodeWidth, int nodeGap
            , int selectedIndex, int selectedOffset) {
        super.draw(canvas, offsetX, startIndex, endIndex, nodeWidth, nodeGap, selectedIndex, selectedOffset);

        // At the narrowest zoom no MA lines are drawn; getTopTextItems returns null in the same
        // case.
        if (nodeWidth == KLineView.sNodeWidthMin) {
            return;
        }
        canvas.save();
        canvas.clipRect(dispRect);
        int x = dispRect.left + offsetX;
        final int originY = dispRect.bottom;

        // 上方折线
        Path[] paths = new Path[this.data.periods.length];
        int index = startIndex;

        // Paths are indexed like the periods, so getLineColor(lineIndex) in drawPaths matches the
        // label color given to the same line.
        for (; index <= endIndex; ++index) {
            int xMid = x + nodeWidth / 2;
            for (int lineIndex = 0; lineIndex < data.values.length; ++lineIndex) {
                int period = data.periods[lineIndex];

                // A period of 0 or less disables that line. Otherwise the pre-decrement turns it
                // into period - 1, so MA5 starts at index 4.
                if (period <= 0 || index < --period) {
                    continue;
                }

                // Converts the value to pixels: its distance above minValue times valueScale,
                // measured up from the bottom edge.
                float y = (float) (originY - (data.getValue(lineIndex, index) - minValue) * valueScale);
                addPathPoint(paths, lineIndex, xMid, y);
            }

            x += nodeWidth + nodeGap;
        }

        drawPaths(canvas, paths);
        canvas.restore();
    }

    @Override
    protected IndicatorData getData() {
        return data;
    }

    /**
     * 获取Top上的子项
     */
    @Override
    protected TextItem[] getTopTextItems(int nodeWidth, int selectedIndex, int selectedOffset) {
        if (nodeWidth == KLineView.sNodeWidthMin) {
            return null;
        }

        final boolean renderAdjustText = isAdjustEnabled();
        TextItem[] textList;
        // Slot layout: with the label margin, only the MA items; with adjust text, two leading
        // slots (adjust type, then the MA title); otherwise, one leading title slot.
        if (topLabelMarginEnabled) {
            textList = new TextItem[data.periods.length];
        } else if (renderAdjustText) {
            textList = new TextItem[data.periods.length + 2];
            textList[0] = new TextItem(QuoteFormatter.formatAdjustType(KLineSettings.getAdjusted().getAdjustType())
                    , KLineUtil.getTextColorDefault());
            textList[1] = new TextItem(ResUtils.getTopString(R.string.ma_tech)
                    , KLineUtil.getTextColorDefault());
        } else {
            textList = new TextItem[data.periods.length + 1];
            textList[0] = new TextItem(ResUtils.getTopString(R.string.ma_tech)
                    , KLineUtil.getTextColorDefault());
        }
        for (int i = 0; i < data.periods.length; ++i) {
            if (data.periods[i] > 0) {
                int pos;
                if (topLabelMarginEnabled) {
                    pos = i;
                } else {
                    if (renderAdjustText) {
                        pos = i + 2;
                    } else {
                        pos = i + 1;
                    }
                }
                textList[pos] = new TextItem("MA" + data.periods[i] + ":" +
                        KLineUtil.reBuildNum(decimalDigits, data.getValue(i, selectedIndex))
                        , KLineUtil.getLineColor(i));
            }
        }
        return textList;
    }
}
