package chart.format;

import com.github.mikephil.charting.components.AxisBase;
import java.text.DecimalFormat;

/**
 * Formatter used to define the amount of decimal digits for the axis-labels.
 */
public class PrecisionFormatter implements ScalarFormatter {

    protected int decimals;

    protected DecimalFormat format;

    /**
     * Creates a formatter with <code>decimals</code> fraction digits.
     *
     * @param decimals the number of fraction digits to use.
     */
    public PrecisionFormatter(int decimals) {
        this.decimals = decimals;

        // Same pattern rule as DecimalFormatter. A count of 3 gives "##0.000", so 2.5 prints as
        // "2.500". A count of 0 or less drops the point.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimals; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }

        String reformatted = "###,###,###,##0" + b.toString();

        // Built once here, so the digit count cannot change after construction.
        this.format = new DecimalFormat(reformatted);
    }

    @Override
    public String format(float value, AxisBase scale) {
        return format.format(value);
    }

    public int getDecimals() {
        return decimals;
    }
}
