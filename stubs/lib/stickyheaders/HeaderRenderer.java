// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its rendering.HeaderRenderer.
package stickyheaders;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.HeaderOrientationProvider;

/** Draws a header at its bounds, clipped to the list's padding when the list clips to it. */
public class HeaderRenderer {
    private final HeaderOrientationProvider orientationProvider;
    private final HeaderMeasurer measurer = new HeaderMeasurer();
    private final Rect margins = new Rect();
    private final Rect clip = new Rect();

    public HeaderRenderer(HeaderOrientationProvider orientationProvider) {
        this.orientationProvider = orientationProvider;
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View header, Rect offset) {
        canvas.save();
        // Without a layout manager this stub skips the clipping and draws the header unclipped;
        // the library calls getClipToPadding on the layout manager directly, so a null one throws.
        if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().getClipToPadding()) {
            measurer.getMargins(margins, header);
            if (orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
                clip.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getWidth() - recyclerView.getPaddingRight() - margins.right,
                        recyclerView.getHeight() - recyclerView.getPaddingBottom());
            } else {
                clip.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getWidth() - recyclerView.getPaddingRight(),
                        recyclerView.getHeight() - recyclerView.getPaddingBottom() - margins.bottom);
            }
            canvas.clipRect(clip);
        }
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }
}
