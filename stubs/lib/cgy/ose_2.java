// Stand-in for MPAndroidChart's pie data (the library is not served here), under the minified names the
// finance tab calls: one data set and its value formatter.
package cgy;

import android.graphics.Color;

import chart.format.ValueFormatter;

public class ose_2 {
    private final vcz_2 dataSet;
    private ValueFormatter formatter;

    public ose_2(vcz_2 dataSet) {
        this.dataSet = dataSet;
    }

    public void uay(ValueFormatter formatter) {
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
