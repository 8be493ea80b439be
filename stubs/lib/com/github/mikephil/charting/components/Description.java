// Stand-in for MPAndroidChart's chart description (the library is not served here); the chart draws no
// description text.
package com.github.mikephil.charting.components;

public class Description {
    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void vc(float offset) {
    }

    public void setEnabled(boolean enabled) {
    }
}
