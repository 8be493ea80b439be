/*
 * Keeps one flat list of mixed rows and picks a view type by each row's class, so empty notes and
 * dividers share a plain text layout while anything else is bound as an order. Only one order at a
 * time has its actions open, tracked by id in expanded. A tap toggles it, redraws the whole list
 * and, when opening, reports the row's position to the scroll listener. setItems replaces the rows
 * without touching expanded, so an open order stays open if its id returns.
 */
package com.fentalor.stock.module.trade.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import orderitem.DividerItem;
import orderitem.EmptyOrderItem;
import orderitem.OrderItem;

/**
 * The rows of an order list: orders, the no-order note and the divider before finished orders. A
 * tap on a working order opens its actions (modify, cancel) and asks to scroll it into view.
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_DIVIDER = 2;

    /**
     * Replaced in place by setItems, so the list handed out by getItems follows every update.
     */
    private final List<Object> items = new ArrayList<>();
    /** The order whose actions are open, by id, so that it stays open across refreshes. */
    private Long expanded;
    /**
     * Optional; without it, opening an order does not scroll.
     */
    private Function1<Integer, Unit> scrollRequestListener;

    public void setScrollRequestListener(Function1<Integer, Unit> listener) {
        this.scrollRequestListener = listener;
    }

    /** Off when the list's owner draws the date titles itself; this adapter draws none either way. */
    public void setTitleEnabled(boolean enabled) {
    }

    /** The rows shown, live. */
    public List<Object> getItems() {
        return items;
    }

    public void setData(List items) {
        setItems(items);
    }

    public void setItems(List items) {
        this.items.clear();
        // A null list clears all rows.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Shows the new rows; a row still present keeps its open actions when keepExpanded. */
    public void refreshItems(List items, boolean keepExpanded) {
        if (!keepExpanded) {
            expanded = null;
        }
        setItems(items);
    }

    /** Closes any open actions. */
    public void reset() {
        expanded = null;
    }

    /** The order rows by name: 1 ascending, -1 descending, 0 as given. */
    public List sortOrders(List orders, int sortOrder) {
        // Works on a copy, so the caller's list is untouched.
        List sorted = new ArrayList<>(orders);
        if (sortOrder != 0) {
            Collections.sort(sorted, (a, b) -> {
                // Rows that are not orders sort as an empty name, so they come first ascending and
                // last descending. The sort is stable, so equal names keep their order.
                String x = a instanceof OrderItem ? ((OrderItem) a).name : "";
                String y = b instanceof OrderItem ? ((OrderItem) b).name : "";
                return sortOrder * x.compareTo(y);
            });
        }
        return sorted;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any row that is neither an empty note nor a divider is treated as an order and later
        // cast to OrderItem.
        return item instanceof EmptyOrderItem ? TYPE_EMPTY : item instanceof DividerItem ? TYPE_DIVIDER : TYPE_ORDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Note and divider rows inflate item_order_note, whose root must be a TextView for the
        // casts in onBindViewHolder.
        View view = inflater.inflate(viewType == TYPE_ORDER ? R.layout.item_order_list : R.layout.item_order_note, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof EmptyOrderItem) {
            ((TextView) view).setText(R.string.not_order);
            return;
        }
        if (item instanceof DividerItem) {
            ((TextView) view).setText(R.string.order_inactive_divider);
            return;
        }
        OrderItem order = (OrderItem) item;
        ((TextView) view.findViewById(R.id.tv_order_name)).setText(order.name);
        ((TextView) view.findViewById(R.id.tv_order_side)).setText(order.side);
        ((TextView) view.findViewById(R.id.tv_order_price_qty)).setText(order.priceQty);
        ((TextView) view.findViewById(R.id.tv_order_status)).setText(order.state);
        View actions = view.findViewById(R.id.layout_actions);
        // An order opens only when its id matches and it is flagged, so an unflagged order never
        // shows actions, even after a tap.
        boolean open = Long.valueOf(order.id).equals(expanded) && order.isFlagged();
        actions.setVisibility(open ? View.VISIBLE : View.GONE);
        View modify = view.findViewById(R.id.tv_order_modify);
        // Each action button shows only when the order supplies that action.
        modify.setVisibility(order.getModifyAction() != null ? View.VISIBLE : View.GONE);
        modify.setOnClickListener(v -> order.getModifyAction().invoke());
        View cancel = view.findViewById(R.id.tv_order_cancel);
        cancel.setVisibility(order.getCancelAction() != null ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> order.getCancelAction().invoke());
        view.setOnClickListener(v -> {
            // An order with its own click action runs it instead of toggling the actions.
            if (order.getItemClick() != null) {
                order.getItemClick().invoke();
                return;
            }
            expanded = Long.valueOf(order.id).equals(expanded) ? null : order.id;
            // The position is taken before the redraw, and a scroll is requested only when an
            // order was opened, not closed.
            int adapterPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (expanded != null && scrollRequestListener != null) {
                scrollRequestListener.invoke(adapterPosition);
            }
        });
    }
}
