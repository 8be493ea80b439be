// Stand-in for MPAndroidChart's legend (the library is not served here), under the minified names the
// finance tab calls; the chart draws no legend (the tab lists the slices beside it).
package rci;

public class yzp_2 {
    public enum hlj_2 { TOP, CENTER, BOTTOM }

    public enum egw_2 { LEFT, CENTER, RIGHT }

    public enum yzp_3 { HORIZONTAL, VERTICAL }

    public void grn(hlj_2 alignment) {
    }

    public void cqo(egw_2 alignment) {
    }

    public void ecs(yzp_3 orientation) {
    }

    public void ysg(boolean inside) {
    }

    public void hlj(boolean enabled) {
    }
}
