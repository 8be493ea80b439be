// Stand-in for MPAndroidChart's pie entry (the library is not served here), under the minified name the
// finance tab calls: a slice's value and label.
package cgy;

public class vuq_2 {
    final float value;
    final String label;

    public vuq_2(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
