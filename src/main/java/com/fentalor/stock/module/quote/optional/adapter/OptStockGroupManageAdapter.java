/*
 * Binds the groups of the management screen, a list shared with its caller, to rows with rename
 * and delete buttons and a drag handle. Taps reach the listener as positions; a drag run by the
 * advrecyclerview drag manager reorders the shared list in place, so the caller reads the new
 * order from that same list.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

/**
 * Rows of the group management screen: each group's name, rename and (for the user's own groups,
 * ids from 11) delete, and a handle that drags it to another place of the list handed in.
 */
public class OptStockGroupManageAdapter extends RecyclerView.Adapter<OptStockGroupManageAdapter.Holder>
        implements DraggableItemAdapter<OptStockGroupManageAdapter.Holder> {

    public interface OnGroupActionListener {
        void onDeleteClick(int position);

        void onRenameClick(int position);
    }

    private final Context context;
    private final List<OptGroup> groups;
    private final OnGroupActionListener listener;

    public OptStockGroupManageAdapter(Context context, List<OptGroup> groups, OnGroupActionListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        // The drag manager needs stable ids.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The group's id is its stable id, so group ids must differ; the drag manager follows a
        // row by it.
        return groups.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_opt_group_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OptGroup group = groups.get(position);
        String name = group.getName();
        // A group without a name shows the default-group label for id 0 and otherwise
        // opt_group_name filled with its id, e.g. 12.
        if (name == null) {
            name = group.getId() == 0 ? context.getString(R.string.opt_group_all)
                    : context.getString(R.string.opt_group_name, group.getId());
        }
        holder.name.setText(name);
        // Only ids of 11 and up get a delete button; e.g. id 4 hides it, id 11 shows it.
        holder.delete.setVisibility(group.getId() >= 11 ? View.VISIBLE : View.GONE);
        // The position is read at tap time, so a row moved by a drag reports its current place; a
        // row being removed gives NO_POSITION (-1).
        holder.rename.setOnClickListener(v -> listener.onRenameClick(holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(holder.getAdapterPosition()));
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View handle = holder.drag;
        // Only an x within the handle's left and right starts a drag; y is not checked.
        return x >= handle.getLeft() && x <= handle.getRight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        // No range limit; with onCheckCanDrop always true, a row can be dropped anywhere.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Remove then insert shifts the rows between; e.g. [A, B, C, D] moved from 0 to 2 becomes
        // [B, C, A, D].
        groups.add(toPosition, groups.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Every row is rebound when a drag starts and when it ends.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    static class Holder extends AbstractDraggableItemViewHolder {
        final TextView name;
        final TextView rename;
        final TextView delete;
        final View drag;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_group_name);
            rename = view.findViewById(R.id.tv_rename);
            delete = view.findViewById(R.id.tv_delete);
            drag = view.findViewById(R.id.iv_drag);
        }
    }
}
