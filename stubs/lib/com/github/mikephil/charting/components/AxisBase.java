// Stand-in for MPAndroidChart's AxisBase (not served by the registries here): the type only.
package com.github.mikephil.charting.components;

public class AxisBase {
}
