// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its calculation.DimensionCalculator.
package stickyheaders;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class HeaderMeasurer {
    /** Fills margins with the view's layout margins, or zeros when it has none. */
    public void getMargins(Rect margins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            margins.set(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        } else {
            margins.set(0, 0, 0, 0);
        }
    }
}
