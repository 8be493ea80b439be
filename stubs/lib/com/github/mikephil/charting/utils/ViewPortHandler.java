// Stand-in for MPAndroidChart's ViewPortHandler (not served by the registries here): the type only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
