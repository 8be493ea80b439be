package indicators;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;

import java.util.List;

import kline.settings.KLineSettings;

/**
 * AR and BR over the period of the ARBR settings:
 * AR = sum(high - open) / sum(open - low) * 100,
 * BR = sum(max(0, high - previous close)) / sum(max(0, previous close - low)) * 100.
 * A node before the period, or a zero denominator, has value 0.
 */
public class ArbrData extends IndicatorData {
    public int period;
    public boolean showAr;
    public boolean showBr;
    public double[] arValues;
    public double[] brValues;

    public ArbrData(List<KLineNode> nodes) {
        super(nodes);
    }

    @Override
    protected void compute(List<KLineNode> nodes) {
        period = KLineSettings.getArbr().getCycle();
        showAr = KLineSettings.getArbr().isArEnabled();
        showBr = KLineSettings.getArbr().isBrEnabled();
        int size = nodes == null ? 0 : nodes.size();
        arValues = new double[size];
        brValues = new double[size];
        for (int i = period - 1; i < size; i++) {
            double arUp = 0, arDown = 0, brUp = 0, brDown = 0;
            for (int j = i - period + 1; j <= i; j++) {
                KLineNode node = nodes.get(j);
                double pclose = j > 0 ? nodes.get(j - 1).close : node.pclose;
                arUp += node.high - node.open;
                arDown += node.open - node.low;
                brUp += Math.max(0, node.high - pclose);
                brDown += Math.max(0, pclose - node.low);
            }
            arValues[i] = arDown == 0 ? 0 : arUp / arDown * 100;
            brValues[i] = brDown == 0 ? 0 : brUp / brDown * 100;
        }
    }

    public int getShownLineCount() {
        return (showAr ? 1 : 0) + (showBr ? 1 : 0);
    }
}
