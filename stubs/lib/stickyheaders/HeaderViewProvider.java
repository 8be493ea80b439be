// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its caching.HeaderProvider.
package stickyheaders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderViewProvider {
    /** The measured header view for the item at position. */
    View getHeader(RecyclerView parent, int position);
}
