package chart.format;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Used to format the scalar-labels of an axis.
 */
public interface ScalarFormatter {

    /**
     * Returns the text to display for the given axis value.
     *
     * @param value the current value that would be shown along the axis.
     * @param axis  the axis the value belongs to.
     * @return the formatted String.
     */
    String format(float value, AxisBase axis);
}
