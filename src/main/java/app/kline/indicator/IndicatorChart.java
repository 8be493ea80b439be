package app.kline.indicator;

import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * An indicator drawn in its own rect under the candles, on its own value range.
 */
public abstract class IndicatorChart extends TechChartBase {

    protected IndicatorChart(Stock stock, List<KLineNode> nodes, Rect dispRect, Rect topTextRect,
                             int commFontSize, int topTextSize, int decimalDigits) {
        super(stock, nodes, dispRect, topTextRect, commFontSize, topTextSize, decimalDigits);
    }
}
