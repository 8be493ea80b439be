// Stand-in for MPAndroidChart's Entry (not served by the registries here): the type only.
package com.github.mikephil.charting.data;

public class Entry {
}
