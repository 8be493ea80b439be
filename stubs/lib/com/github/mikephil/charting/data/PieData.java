// Stand-in for MPAndroidChart's pie data (the library is not served here): one data set and its value
// formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import chart.format.ValueFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private ValueFormatter formatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public int count() {
        return dataSet.entries.size();
    }

    public float value(int i) {
        return dataSet.entries.get(i).value;
    }

    public int color(int i) {
        return dataSet.colors.isEmpty() ? Color.GRAY : dataSet.colors.get(i % dataSet.colors.size());
    }
}
