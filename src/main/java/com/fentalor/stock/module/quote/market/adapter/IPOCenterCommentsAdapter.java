package com.fentalor.stock.module.quote.market.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The comment rows under the IPO list; a tap hands the row to the listener.
 */
public class IPOCenterCommentsAdapter extends RecyclerView.Adapter<IPOCenterCommentsAdapter.Holder> {
    private final List<IPOCenterViewModel.CommentData> comments = new ArrayList<>();
    private Function1<Object, Unit> listener;

    public void setOnItemClickListener(Function1<Object, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IPOCenterViewModel.CommentData comment = comments.get(position);
        holder.title.setText(comment.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.invoke(comment);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
