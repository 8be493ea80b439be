// Stand-in for MPAndroidChart's pie data set (the library is not served here), under the minified names
// the finance tab calls: the slices and their colours. The style setters whose effect only the library's
// renderer draws are kept as calls that change nothing.
package cgy;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class vcz_2 {
    public enum yip_2 { INSIDE_SLICE, OUTSIDE_SLICE }

    final List<vuq_2> entries;
    final List<Integer> colors = new ArrayList<>();

    public vcz_2(List<vuq_2> entries, String label) {
        this.entries = entries;
    }

    /** The slices' colours, used in turn. */
    public void ytk(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void ybf(boolean enabled) {
    }

    public void oqd(float size) {
    }

    public void umi(int color) {
    }

    public void ytq(Typeface typeface) {
    }

    public void vlh(float length) {
    }

    public void deu(float length) {
    }

    public void ses(float percent) {
    }

    public void han(int color) {
    }

    public void ocm(yip_2 position) {
    }

    public void esb(boolean enabled) {
    }

    public void uou(float space) {
    }

    public void gpg(float shift) {
    }
}
