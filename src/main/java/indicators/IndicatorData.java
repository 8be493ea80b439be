package indicators;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;

import java.util.List;

/**
 * The values of one K-line indicator, one per node, computed from the nodes.
 */
public abstract class IndicatorData {

    protected IndicatorData(List<KLineNode> nodes) {
        compute(nodes);
    }

    /** The nodes changed (a new or updated last bar): the values are computed again. */
    public void updateLastNode(List<KLineNode> nodes, KLineNode lastNode) {
        compute(nodes);
    }

    protected abstract void compute(List<KLineNode> nodes);

    /** Exponential moving average: the first value is the series' first, then (2v + (n-1)prev) / (n+1). */
    static double[] ema(double[] series, int period) {
        double[] out = new double[series.length];
        for (int i = 0; i < series.length; i++) {
            out[i] = i == 0 ? series[0] : (2 * series[i] + (period - 1) * out[i - 1]) / (period + 1);
        }
        return out;
    }
}
