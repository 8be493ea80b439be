// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its HeaderPositionCalculator.
package stickyheaders;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.HeaderOrientationProvider;

/** Decides which items start a header group and where each header is drawn. */
public class HeaderPositioner {
    private final HeaderAdapter adapter;
    private final HeaderViewProvider headerProvider;
    private final HeaderOrientationProvider orientationProvider;
    private final HeaderMeasurer measurer;
    private final Rect rect1 = new Rect();
    private final Rect rect2 = new Rect();

    public HeaderPositioner(HeaderAdapter adapter, HeaderViewProvider headerProvider,
            HeaderOrientationProvider orientationProvider, HeaderMeasurer measurer) {
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationProvider = orientationProvider;
        this.measurer = measurer;
    }

    /** Whether the item sits at the list's start edge, where the sticky header is drawn. */
    public boolean hasStickyHeader(View itemView, int orientation, int position) {
        measurer.getMargins(rect1, itemView);
        int offset;
        int margin;
        if (orientation == LinearLayoutManager.VERTICAL) {
            offset = itemView.getTop();
            margin = rect1.top;
        } else {
            offset = itemView.getLeft();
            margin = rect1.left;
        }
        return offset <= margin && adapter.getHeaderId(position) >= 0;
    }

    /** Whether the item is the first of its header group. */
    public boolean hasNewHeader(int position, boolean isReverseLayout) {
        if (outOfBounds(position)) {
            return false;
        }
        long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        long previousHeaderId = -1;
        int previous = position + (isReverseLayout ? 1 : -1);
        if (!outOfBounds(previous)) {
            previousHeaderId = adapter.getHeaderId(previous);
        }
        int first = isReverseLayout ? adapter.getItemCount() - 1 : 0;
        return position == first || headerId != previousHeaderId;
    }

    private boolean outOfBounds(int position) {
        return position < 0 || position >= adapter.getItemCount();
    }

    public void initHeaderBounds(Rect bounds, RecyclerView recyclerView, View header, View firstView,
            boolean firstHeader) {
        int orientation = orientationProvider.getOrientation(recyclerView);
        initDefaultHeaderOffset(bounds, recyclerView, header, firstView, orientation);
        if (firstHeader && isStickyHeaderBeingPushedOffscreen(recyclerView, header)) {
            View viewAfterNextHeader = getFirstViewUnobscuredByHeader(recyclerView, header);
            int position = recyclerView.getChildAdapterPosition(viewAfterNextHeader);
            View secondHeader = headerProvider.getHeader(recyclerView, position);
            translateHeaderWithNextHeader(recyclerView, orientation, bounds, header,
                    viewAfterNextHeader, secondHeader);
        }
    }

    private void initDefaultHeaderOffset(Rect bounds, RecyclerView recyclerView, View header,
            View firstView, int orientation) {
        measurer.getMargins(rect1, header);
        ViewGroup.LayoutParams params = firstView.getLayoutParams();
        int leftMargin = 0;
        int topMargin = 0;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            leftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
            topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        int x;
        int y;
        if (orientation == LinearLayoutManager.VERTICAL) {
            x = firstView.getLeft() - leftMargin + rect1.left;
            y = Math.max(firstView.getTop() - topMargin - header.getHeight() - rect1.bottom,
                    listTop(recyclerView) + rect1.top);
        } else {
            y = firstView.getTop() - topMargin + rect1.top;
            x = Math.max(firstView.getLeft() - leftMargin - header.getWidth() - rect1.right,
                    listLeft(recyclerView) + rect1.left);
        }
        bounds.set(x, y, x + header.getWidth(), y + header.getHeight());
    }

    private boolean isStickyHeaderBeingPushedOffscreen(RecyclerView recyclerView, View stickyHeader) {
        View viewAfterHeader = getFirstViewUnobscuredByHeader(recyclerView, stickyHeader);
        if (viewAfterHeader == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(viewAfterHeader);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (position > 0 && hasNewHeader(position, orientationProvider.isReverseLayout(recyclerView))) {
            View nextHeader = headerProvider.getHeader(recyclerView, position);
            measurer.getMargins(rect1, nextHeader);
            measurer.getMargins(rect2, stickyHeader);
            if (orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
                int topOfNextHeader = viewAfterHeader.getTop() - rect1.bottom - nextHeader.getHeight() - rect1.top;
                int bottomOfThisHeader = recyclerView.getPaddingTop() + stickyHeader.getBottom() + rect2.top + rect2.bottom;
                return topOfNextHeader < bottomOfThisHeader;
            } else {
                int leftOfNextHeader = viewAfterHeader.getLeft() - rect1.right - nextHeader.getWidth() - rect1.left;
                int rightOfThisHeader = recyclerView.getPaddingLeft() + stickyHeader.getRight() + rect2.left + rect2.right;
                return leftOfNextHeader < rightOfThisHeader;
            }
        }
        return false;
    }

    private void translateHeaderWithNextHeader(RecyclerView recyclerView, int orientation, Rect bounds,
            View currentHeader, View viewAfterNextHeader, View nextHeader) {
        measurer.getMargins(rect1, nextHeader);
        measurer.getMargins(rect2, currentHeader);
        if (orientation == LinearLayoutManager.VERTICAL) {
            int topOfStickyHeader = listTop(recyclerView) + rect2.top + rect2.bottom;
            int shift = viewAfterNextHeader.getTop() - nextHeader.getHeight() - rect1.bottom - rect1.top
                    - currentHeader.getHeight() - topOfStickyHeader;
            if (shift < topOfStickyHeader) {
                bounds.top += shift;
            }
        } else {
            int leftOfStickyHeader = listLeft(recyclerView) + rect2.left + rect2.right;
            int shift = viewAfterNextHeader.getLeft() - nextHeader.getWidth() - rect1.right - rect1.left
                    - currentHeader.getWidth() - leftOfStickyHeader;
            if (shift < leftOfStickyHeader) {
                bounds.left += shift;
            }
        }
    }

    private View getFirstViewUnobscuredByHeader(RecyclerView parent, View firstHeader) {
        boolean reverse = orientationProvider.isReverseLayout(parent);
        int step = reverse ? -1 : 1;
        int from = reverse ? parent.getChildCount() - 1 : 0;
        for (int i = from; i >= 0 && i <= parent.getChildCount() - 1; i += step) {
            View child = parent.getChildAt(i);
            if (!itemIsObscuredByHeader(parent, child, firstHeader, orientationProvider.getOrientation(parent))) {
                return child;
            }
        }
        return null;
    }

    private boolean itemIsObscuredByHeader(RecyclerView parent, View item, View header, int orientation) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
        measurer.getMargins(rect1, header);
        int position = parent.getChildAdapterPosition(item);
        if (position == RecyclerView.NO_POSITION || headerProvider.getHeader(parent, position) != header) {
            // Items of another header group are never hidden by this header.
            return false;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            int itemTop = item.getTop() - params.topMargin;
            int headerBottom = listTop(parent) + header.getBottom() + rect1.bottom + rect1.top;
            return itemTop < headerBottom;
        } else {
            int itemLeft = item.getLeft() - params.leftMargin;
            int headerRight = listLeft(parent) + header.getRight() + rect1.right + rect1.left;
            return itemLeft < headerRight;
        }
    }

    /**
     * A list without a layout manager gives 0 in this stub, as if the list did not clip to its
     * padding; the library calls getClipToPadding on the layout manager with no null check, so it
     * throws there instead.
     */
    private static int listTop(RecyclerView view) {
        return view.getLayoutManager() != null && view.getLayoutManager().getClipToPadding() ? view.getPaddingTop() : 0;
    }

    /**
     * Here too a missing layout manager gives 0 in this stub, where the library throws.
     */
    private static int listLeft(RecyclerView view) {
        return view.getLayoutManager() != null && view.getLayoutManager().getClipToPadding() ? view.getPaddingLeft() : 0;
    }
}
