// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its StickyRecyclerHeadersAdapter.
package stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Gives each item position a header id (negative: no header) and makes the header views. */
public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
