package app.kline.indicator;

import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * An indicator drawn over the candles: its value range is the candles' low to high in the window,
 * so its lines share the candles' scale.
 */
public abstract class OverlayChart extends TechChartBase {

    protected OverlayChart(Stock stock, List<KLineNode> nodes, Rect dispRect, Rect topTextRect,
                           int commFontSize, int topTextSize, int decimalDigits) {
        super(stock, nodes, dispRect, topTextRect, commFontSize, topTextSize, decimalDigits);
    }

    @Override
    protected void computeValueRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        for (int i = startIndex; i <= endIndex; i++) {
            KLineNode node = getNode(i);
            if (node != null) {
                minValue = Math.min(minValue, node.low);
                maxValue = Math.max(maxValue, node.high);
            }
        }
        if (maxValue > minValue) {
            valueScale = dispRect.height() / (maxValue - minValue);
        }
    }

    /** The y of a price in the chart's rect, on the scale of the last draw. */
    public float valueToY(double value) {
        return (float) (dispRect.bottom - (value - minValue) * valueScale);
    }
}
