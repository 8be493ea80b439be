/*
 * Computes simple moving averages of the closes, one row of values per entry of periods, and
 * recomputes every row whenever IndicatorData calls compute.
 */
package indicators;

import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;

import java.util.List;

/**
 * Moving averages of the close, one line per period; a node before a line's period has value 0.
 */
public class MaData extends IndicatorData {
    public int[] periods;
    public double[][] values;

    public MaData(List<KLineNode> nodes) {
        super(nodes);
    }

    @Override
    protected void compute(List<KLineNode> nodes) {
        // The defaults are set only while periods is unset, so periods assigned later survive the
        // recomputation in updateLastNode.
        if (periods == null) {
            periods = new int[]{5, 10, 20};
        }
        int size = nodes == null ? 0 : nodes.size();
        values = new double[periods.length][size];
        for (int line = 0; line < periods.length; line++) {
            int period = periods[line];
            double sum = 0;
            // Sliding window sum: with period 5, index 4 averages closes 0 to 4, and index 5 drops
            // close 0 and adds close 5.
            for (int i = 0; i < size; i++) {
                sum += nodes.get(i).close;
                if (i >= period) {
                    sum -= nodes.get(i - period).close;
                }
                // A period of 0 or less gives 0 rather than dividing by zero.
                values[line][i] = period > 0 && i >= period - 1 ? sum / period : 0;
            }
        }
    }

    /**
     * An index outside the nodes reads 0, like the warm-up entries.
     */
    public double getValue(int line, int index) {
        return index >= 0 && index < values[line].length ? values[line][index] : 0;
    }
}
