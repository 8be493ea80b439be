/*
 * A PopupWindow listing push items by name in a scrollable column, one inflated row per item in
 * list order. The row equal to the selected item is marked. Tapping a row closes the popup and
 * reports its position and item. Subclasses reach contentView, scrollView and itemsLayout to add
 * controls beside the rows.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.PushItem;

import java.util.List;

/**
 * A drop-down list of push items by name; the selected one is marked, a tap selects an item and
 * closes the list.
 */
public class IndustrySelectPopup<T extends PushItem> extends PopupWindow {
    /**
     * position is the item's index in the list passed to the constructor.
     */
    public interface SelectListener<T> {
        void onSelect(int position, T item);
    }

    protected final View contentView;
    protected final ScrollView scrollView;
    protected final LinearLayout itemsLayout;

    public IndustrySelectPopup(Context context, T selected, List<T> items, SelectListener<T> listener) {
        super(context);
        // Inflated without a parent, so the XML root's layout params are dropped and the popup's
        // own sizes apply.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_monitor_industry, null);
        scrollView = contentView.findViewById(R.id.industry_scroll);
        itemsLayout = contentView.findViewById(R.id.industry_items);
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_monitor_industry, itemsLayout, false);
            row.setText(item.getName());
            // Uses T's equals. For IndustryPushItem that compares codes, so selected need not be
            // the same instance.
            row.setSelected(item.equals(selected));
            // Each click listener captures its own copy of the index.
            final int position = i;
            row.setOnClickListener(v -> {
                // The popup is closed before the listener runs.
                dismiss();
                listener.onSelect(position, item);
            });
            itemsLayout.addView(row);
        }
        setContentView(contentView);
        // Only the height is set here; the width comes from setPopupWidth.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.monitor_popup_bg, null)));
        // With a background set and outside touch enabled, a tap outside closes the popup.
        // Focusability lets it take key events such as back.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setPopupWidth(int width) {
        setWidth(width);
    }
}
