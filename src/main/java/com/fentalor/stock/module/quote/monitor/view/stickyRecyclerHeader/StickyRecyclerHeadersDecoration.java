/*
 * Reserves room in front of each list item that starts a new header group and paints header views
 * over the list once the rows are drawn. The constructors chain so that the renderer, the lookup
 * and the positioner all share one orientation provider and one measurer. getItemOffsets asks the
 * positioner whether a position opens a group and sizes the gap from the header view plus its
 * margins. onDrawOver walks the visible children, and for each child whose header is sticky or new
 * it fills that position's cached bounds and then draws the header into them.
 */
package com.fentalor.stock.module.quote.monitor.view.stickyRecyclerHeader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.DefaultHeaderHelper;
import com.fentalor.stock.utils.HeaderOrientationProvider;

import stickyheaders.HeaderAdapter;
import stickyheaders.HeaderLookup;
import stickyheaders.HeaderMeasurer;
import stickyheaders.HeaderPositioner;
import stickyheaders.HeaderRenderer;
import stickyheaders.HeaderViewProvider;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final HeaderAdapter adapter;
    private final HeaderViewProvider headerViewProvider;
    private final HeaderOrientationProvider orientationProvider;
    private final HeaderRenderer headerRenderer;
    private final HeaderMeasurer measurer;
    private final HeaderPositioner positioner;
    // Header bounds cached per adapter position
    private final SparseArray decorInsets = new SparseArray();

    /**
     * Public entry point: it only needs the adapter and builds the default orientation helper and
     * measurer, which the private constructors pass on to every other collaborator.
     */
    public StickyRecyclerHeadersDecoration(HeaderAdapter adapter) {
        this(adapter, new DefaultHeaderHelper(), new HeaderMeasurer());
    }

    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter, HeaderOrientationProvider orientationProvider, HeaderMeasurer measurer) {
        this(adapter, orientationProvider, measurer, new HeaderRenderer(orientationProvider), new HeaderLookup(adapter, orientationProvider));
    }

    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter, HeaderOrientationProvider orientationProvider, HeaderMeasurer measurer, HeaderRenderer headerRenderer, HeaderViewProvider headerViewProvider) {
        // The header view provider handed to the positioner is the HeaderLookup built one
        // constructor earlier, so positioning and drawing resolve headers the same way.
        this(adapter, headerRenderer, orientationProvider, measurer, headerViewProvider, new HeaderPositioner(adapter, headerViewProvider, orientationProvider, measurer));
    }

    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter, HeaderRenderer renderer, HeaderOrientationProvider orientationProvider, HeaderMeasurer measurer, HeaderViewProvider headerViewProvider, HeaderPositioner positioner) {
        this.adapter = adapter;
        this.headerViewProvider = headerViewProvider;
        this.orientationProvider = orientationProvider;
        this.headerRenderer = renderer;
        this.measurer = measurer;
        this.positioner = positioner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, recyclerView, state);
        // Children being removed or not yet bound report -1 (RecyclerView.NO_POSITION) and get no
        // header gap.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position != -1) {
            // Only the first item of a group gets the gap, so the header sits directly above that
            // item and not above the rest of the group.
            if (this.positioner.hasNewHeader(position, this.orientationProvider.isReverseLayout(recyclerView))) {
                this.applyHeaderOffsets(outRect, this.getHeaderView(recyclerView, position), this.orientationProvider.getOrientation(recyclerView));
            }

        }
    }

    private void applyHeaderOffsets(Rect outRect, View header, int orientation) {
        // decorInsets2 is one scratch Rect reused for every item, so its margins are valid only
        // until the next call overwrites them.
        this.measurer.getMargins(this.decorInsets2, header);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // For example, a 40px-high header with 4px top and bottom margins gives outRect.top =
            // 48; the other sides keep what super set.
            outRect.top = header.getHeight() + this.decorInsets2.top + this.decorInsets2.bottom;
        } else {
            // In a horizontal layout the gap goes on the left instead: the header width plus its
            // left and right margins.
            outRect.left = header.getWidth() + this.decorInsets2.left + this.decorInsets2.right;
        }

    }

    /**
     * The field initializer runs during construction, so this Rect exists before
     * applyHeaderOffsets first reads it, even though it is declared below that method.
     */
    private final Rect decorInsets2 = new Rect();

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(c, recyclerView, state);
        int childCount = recyclerView.getChildCount();
        // Drawing is skipped entirely when nothing is on screen or the adapter has no items.
        if (childCount > 0 && this.adapter.getItemCount() > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = recyclerView.getChildAt(i);
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != -1) {
                    // Despite its name, this flag holds the sticky check, and it is passed to
                    // initHeaderBounds as that method's sticky argument.
                    boolean hasNewHeader = this.positioner.hasStickyHeader(child, this.orientationProvider.getOrientation(recyclerView), position);
                    if (hasNewHeader || this.positioner.hasNewHeader(position, this.orientationProvider.isReverseLayout(recyclerView))) {
                        View header = this.headerViewProvider.getHeader(recyclerView, position);
                        // Bounds Rects are created on first use and then reused for the same
                        // adapter position on later frames.
                        Rect decorInsets = (Rect) this.decorInsets.get(position);
                        if (decorInsets == null) {
                            decorInsets = new Rect();
                            this.decorInsets.put(position, decorInsets);
                        }
                        // The bounds must be filled before drawHeader reads them.
                        this.positioner.initHeaderBounds(decorInsets, recyclerView, header, child, hasNewHeader);
                        this.headerRenderer.drawHeader(recyclerView, c, header, decorInsets);
                    }
                }
            }

        }
    }

    /**
     * getItemOffsets uses this to get the header view whose size sets the item gap.
     */
    public View getHeaderView(RecyclerView recyclerView, int position) {
        return this.headerViewProvider.getHeader(recyclerView, position);
    }
}
