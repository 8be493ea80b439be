/*
 * Computes the MACD lines from the closes. Each EMA starts from the first close, so unlike MaData
 * there are no zero warm-up entries. The show flags are not read by compute, and with no nodes
 * every array is empty.
 */
package indicators;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;

import java.util.List;

/**
 * MACD of the close: DIF = EMA(short) - EMA(long), DEA = EMA(signal) of DIF, MACD = 2 (DIF - DEA).
 */
public class MacdData extends IndicatorData {
    public int shortPeriod = 12;
    public int longPeriod = 26;
    public int signalPeriod = 9;
    public boolean showDif = true;
    public boolean showDea = true;
    public boolean showMacd = true;
    public double[] difValues;
    public double[] deaValues;
    public double[] macdValues;

    public MacdData(List<KLineNode> nodes) {
        super(nodes);
    }

    @Override
    protected void compute(List<KLineNode> nodes) {
        int size = nodes == null ? 0 : nodes.size();
        double[] closes = new double[size];
        for (int i = 0; i < size; i++) {
            closes[i] = nodes.get(i).close;
        }
        // compute first runs from the superclass constructor, before these fields' initializers
        // have run, so the periods still read 0 there and these fallbacks supply 12, 26 and 9.
        double[] shortEma = ema(closes, shortPeriod == 0 ? 12 : shortPeriod);
        double[] longEma = ema(closes, longPeriod == 0 ? 26 : longPeriod);
        difValues = new double[size];
        for (int i = 0; i < size; i++) {
            difValues[i] = shortEma[i] - longEma[i];
        }
        deaValues = ema(difValues, signalPeriod == 0 ? 9 : signalPeriod);
        macdValues = new double[size];
        for (int i = 0; i < size; i++) {
            // For example, a DIF of 0.5 and a DEA of 0.3 give a MACD value of 0.4.
            macdValues[i] = 2 * (difValues[i] - deaValues[i]);
        }
    }

    public int getEnabledLineCount() {
        return (showDif ? 1 : 0) + (showDea ? 1 : 0) + (showMacd ? 1 : 0);
    }
}
