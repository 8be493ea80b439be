/*
 * A Builder creates the popup and its two buttons, styles them, registers row types on the shared
 * adapter, and in build lays out the list above the button row; setItems then fills the list. Each
 * bound filter-item row gets a tap handler that calls check, which keeps one checked choice per
 * key by setting the flag on the item objects themselves. confirm collects the checked ones in
 * list order, closes the popup and passes them on.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A drop-down list of filter choices under headers, with cancel and confirm buttons. A tap checks
 * one choice of its key; confirm hands the checked choices to the listener.
 */
public class OrderFilterPop extends PopupWindow {
    private final SlimAdapter adapter = SlimAdapter.create();
    /**
     * Holds the caller's objects, not copies, so the checked flags set here are seen by whoever
     * built the list.
     */
    private final List<Object> items = new ArrayList<>();
    private Function1<List, Unit> onSelect;

    private OrderFilterPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the back key closes the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public OrderFilterPop setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        // The adapter is given this same list, so later flag changes show once it is notified.
        adapter.updateData(this.items);
        return this;
    }

    /**
     * Every filter item sharing the picked item's key is unchecked except the picked instance
     * itself, compared by reference, and other keys are untouched. With A and B under "status" and
     * C under "type", tapping B unchecks A and leaves C. Tapping a checked choice leaves it
     * checked.
     */
    private void check(AllOrderActivity.OrderFilterItem picked) {
        for (Object o : items) {
            if (o instanceof AllOrderActivity.OrderFilterItem
                    && ((AllOrderActivity.OrderFilterItem) o).getKey().equals(picked.getKey())) {
                ((AllOrderActivity.OrderFilterItem) o).setSelected(o == picked);
            }
        }
        // The whole list is redrawn, since one tap can change several rows.
        adapter.notifyDataSetChanged();
    }

    private void confirm() {
        List<Object> checked = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof AllOrderActivity.OrderFilterItem && ((AllOrderActivity.OrderFilterItem) o).isSelected()) {
                checked.add(o);
            }
        }
        // Closed before the listener runs; with nothing checked, the listener still gets an empty
        // list.
        dismiss();
        if (onSelect != null) {
            onSelect.invoke(checked);
        }
    }

    public static class Builder {
        private final Context context;
        private final OrderFilterPop pop;
        private final Button cancel;
        private final Button confirm;

        public Builder(Context context) {
            this.context = context;
            pop = new OrderFilterPop(context);
            cancel = new Button(context);
            confirm = new Button(context);
        }

        /**
         * Returns the builder it was given so the two button setters can chain.
         */
        private static Builder style(Builder b, Button button, String text, int color, int sp) {
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(sp);
            return b;
        }

        public Builder setCancelButton(String text, int color, int sp) {
            return style(this, cancel, text, color, sp);
        }

        public Builder setConfirmButton(String text, int color, int sp) {
            return style(this, confirm, text, color, sp);
        }

        public Builder setCancelBackground(Drawable background) {
            cancel.setBackground(background);
            return this;
        }

        public Builder setConfirmBackground(Drawable background) {
            confirm.setBackground(background);
            return this;
        }

        public <T> Builder addViewType(int layout, Class<T> type, SlimInjector<T> injector) {
            pop.adapter.register(layout, type, (T data, com.fentalor.stock.views.recycler.inject.IViewInjector v) -> {
                injector.onInject(data, v);
                if (data instanceof AllOrderActivity.OrderFilterItem) {
                    // Set after the caller's injector ran, so this replaces any click listener the
                    // injector put on the row view.
                    v.itemView().setOnClickListener(view -> pop.check((AllOrderActivity.OrderFilterItem) data));
                }
            });
            return this;
        }

        public Builder setOnSelectListener(Function1<List, Unit> listener) {
            pop.onSelect = listener;
            return this;
        }

        /**
         * Call once: each button can have only one parent, and a second build would add them
         * again.
         */
        public OrderFilterPop build() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            RecyclerView list = new RecyclerView(context);
            pop.adapter.attachTo(list);
            root.addView(list);
            LinearLayout buttons = new LinearLayout(context);
            // Zero width with weight 1 gives each button half the row.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            // Cancel only closes; choices already tapped stay checked on the items, and the
            // listener is not called.
            cancel.setOnClickListener(v -> pop.dismiss());
            confirm.setOnClickListener(v -> pop.confirm());
            pop.setContentView(root);
            return pop;
        }
    }
}
