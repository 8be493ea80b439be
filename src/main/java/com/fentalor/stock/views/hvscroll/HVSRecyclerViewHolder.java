package com.fentalor.stock.views.hvscroll;

import android.view.View;

import androidx.annotation.NonNull;

import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView;
import com.fentalor.stock.views.linkscroll.LinkRecyclerAdapter;

/**
 * The holder of one row of an {@link HVSRecyclerAdapter}.
 */
public class HVSRecyclerViewHolder extends LinkRecyclerAdapter.LinkViewHolder {
    /** The row's part named by its adapter's scrollLayoutId, when that is a linked scroll. */
    LinkHorizontalScrollView scrollLayout;

    public HVSRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public LinkHorizontalScrollView getLinkScrollView() {
        return scrollLayout;
    }
}
