package chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Formatter that shows values with grouping separators and a fixed number of decimal digits.
 */
public class DecimalFormatter implements ValueFormatter {

    protected int decimals;

    protected DecimalFormat format;

    /**
     * Creates a formatter with the given number of decimal digits.
     *
     * @param decimals the number of decimal digits to show.
     */
    public DecimalFormatter(int decimals) {
        setDecimals(decimals);
    }

    /**
     * Replaces the DecimalFormat, so every later format call uses the new digit count.
     */
    public void setDecimals(int decimals) {
        this.decimals = decimals;

        // Builds the fraction part of the pattern. A count of 2 gives ".00", so 1234.5 prints as
        // "1,234.50". A count of 0 or less adds nothing, and only whole numbers are shown.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimals; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }

        String reformatted = "###,###,###,##0" + b.toString();

        this.format = new DecimalFormat(reformatted);
    }

    @Override
    public String format(float value, Entry pointLabels, int index, ViewPortHandler labelRenderer) {

        return format.format(value);
    }
}
