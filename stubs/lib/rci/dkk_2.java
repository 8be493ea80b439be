// Stand-in for MPAndroidChart's chart description (the library is not served here), under the minified
// names the finance tab calls; the chart draws no description text.
package rci;

public class dkk_2 {
    public void vkw(int color) {
    }

    public void yel(float size) {
    }

    public void vc(float offset) {
    }

    public void hlj(boolean enabled) {
    }
}
