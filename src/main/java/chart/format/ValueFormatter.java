package chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

/**
 * Formats values into the text that is displayed for them.
 */
public interface ValueFormatter {

    /**
     * Returns the text to display for the given value.
     *
     * @param value         the value to format.
     * @param pointLabels   the data object belonging to the value.
     * @param index         an index belonging to the value.
     * @param labelRenderer the label renderer.
     * @return the formatted String.
     */
    public String format(float value, Entry pointLabels, int index, ViewPortHandler labelRenderer);
}
