// Stand-in for MPAndroidChart's pie entry (the library is not served here): a slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry {
    final float value;
    final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
