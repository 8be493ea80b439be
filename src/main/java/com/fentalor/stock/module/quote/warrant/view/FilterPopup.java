/*
 * Each time the popup drops down, showAsDropDown rebuilds one TextView per item and colours it by
 * whether its index is chosen. Changes made through setSelectedItems or clearSelection therefore
 * show at the next opening. A row tap calls toggle, which flips that index, recolours only that
 * row and sends the listener a copy of the chosen indices with notifyServerRefresh true.
 * Subclasses supply the row text and the dismiss handling.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

import java.util.List;
import java.util.TreeSet;

/**
 * A drop-down list of which several rows can be chosen: a tap chooses or unchooses a row and tells
 * the listener the rows chosen now.
 */
public abstract class FilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    public interface OnSelectListener {
        void onSelectionChanged(TreeSet selected, FilterPopup popup, boolean notifyServerRefresh);
    }

    private final Context context;
    private final List items;
    private final OnSelectListener listener;
    private final LinearLayout rows;
    /**
     * Holds row indices into items, kept sorted by the TreeSet. The set itself is never handed
     * out.
     */
    private TreeSet<Integer> selectedItems = new TreeSet<>();

    public FilterPopup(Context context, List items, OnSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        setContentView(rows);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
        setOnDismissListener(this);
    }

    public abstract String getItemText(Object item);

    @Override
    public abstract void onDismiss();

    public TreeSet getSelectedItems() {
        // Returns a copy, so callers cannot change the selection behind the popup.
        return new TreeSet<>(selectedItems);
    }

    public void setSelectedItems(TreeSet selectedItems) {
        this.selectedItems = new TreeSet<Integer>(selectedItems);
    }

    public void clearSelection() {
        // Rows already on screen keep their colour until the next showAsDropDown.
        selectedItems.clear();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Clears old rows first, so repeated openings do not stack duplicate rows.
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView row = new TextView(context);
            row.setPadding(48, 32, 48, 32);
            row.setText(getItemText(items.get(i)));
            // Whether a row is chosen is decided by its index in items, not by the item itself.
            boolean chosen = selectedItems.contains(i);
            row.setTextColor(ContextCompat.getColor(context, chosen ? R.color.guide_button_color : R.color.textColorSecond));
            final int index = i;
            row.setOnClickListener(v -> toggle(index));
            rows.addView(row);
        }
        super.showAsDropDown(anchor);
    }

    private void toggle(int index) {
        // remove returns false when the index was absent, and only then is it added: tapping row 2
        // with {0, 2} gives {0}, and with {0} gives {0, 2}.
        if (!selectedItems.remove(index)) {
            selectedItems.add(index);
        }
        ((TextView) rows.getChildAt(index)).setTextColor(ContextCompat.getColor(context, selectedItems.contains(index) ? R.color.guide_button_color : R.color.textColorSecond));
        // Sent after every tap, including one that empties the selection.
        listener.onSelectionChanged(getSelectedItems(), this, true);
    }
}
