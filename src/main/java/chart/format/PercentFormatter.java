/*
 * Adds a space and a percent sign to a number written by a DecimalFormat that the caller supplies.
 * It does this the same way for axis labels and for per-entry value labels.
 */
package chart.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter, ScalarFormatter {

    /**
     * This format alone sets the digits and grouping. The value is not multiplied by 100, so 0.25
     * with the pattern "0.00" prints as "0.25 %".
     */
    protected DecimalFormat format;

    public PercentFormatter(DecimalFormat mFormat) {
        this.format = mFormat;
    }

    @Override
    public String format(float value, AxisBase scale) {
        return this.format.format(value) + " %";
    }

    @Override
    public String format(float value, Entry pointLabels, int index, ViewPortHandler labelRenderer) {
        return this.format.format(value) + " %";
    }
}
