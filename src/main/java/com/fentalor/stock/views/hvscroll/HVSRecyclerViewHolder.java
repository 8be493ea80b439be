package com.fentalor.stock.views.hvscroll;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of one row of an {@link HVSRecyclerAdapter}.
 */
public class HVSRecyclerViewHolder extends RecyclerView.ViewHolder {
    public HVSRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
