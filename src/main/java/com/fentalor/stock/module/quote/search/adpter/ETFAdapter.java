/*
 * Lists multi-asset blocks using the platform's one-line list item layout, one text row per block
 * showing its title. The constructor and setData copy the given blocks into the adapter's own list
 * and treat null as empty, so later changes to the caller's list do not show here. A tap passes
 * the block's title and jump link to the web page screen.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.module.web.CommonWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of a multi-asset column, side by side; a tap opens the block's page.
 */
public class ETFAdapter extends RecyclerView.Adapter<ETFAdapter.Holder> {
    private final Context context;
    private final List<MultiassetBean.BlockBean> blocks = new ArrayList<>();
    private String columnId;

    public ETFAdapter(List<MultiassetBean.BlockBean> blocks, Context context) {
        this.context = context;
        if (blocks != null) {
            this.blocks.addAll(blocks);
        }
    }

    public void setData(List<MultiassetBean.BlockBean> data) {
        blocks.clear();
        if (data != null) {
            blocks.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The column the blocks belong to. */
    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // android.R.layout.simple_list_item_1 holds a single TextView with id text1, which Holder
        // looks up.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MultiassetBean.BlockBean block = blocks.get(position);
        holder.title.setText(block.title);
        // The block is captured at bind time, so a tap opens the block this row showed when it was
        // last bound.
        holder.itemView.setOnClickListener(v -> CommonWebViewActivity.start(context, block.title, block.jumpUrl));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
