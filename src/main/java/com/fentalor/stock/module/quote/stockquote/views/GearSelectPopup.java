/*
 * Shows a white drop-down list of whole numbers, one text row each, and colours the row equal to
 * the current value blue and the rest dark. setData and setSelectValue each store their input and
 * rebuild every row through bind, so they may be called in either order and each later change
 * redraws at once. A tap on a row closes the popup, then hands that row's position and value to
 * the listener.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Picks how many order-book levels to show; the current choice is marked.
 */
public class GearSelectPopup extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(int position, Object value);
    }

    private final LinearLayout list;
    private final OnSelectListener listener;
    private List<Integer> data;
    private int selectValue;

    public GearSelectPopup(Context context, int selectValue, OnSelectListener listener) {
        super(context);
        this.selectValue = selectValue;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable lets the back key close the popup.
        setFocusable(true);
        // Together with the background drawable set above, this lets a tap outside the popup close
        // it.
        setOutsideTouchable(true);
    }

    public void setData(List<Integer> data) {
        this.data = data;
        bind();
    }

    public void setSelectValue(int selectValue) {
        this.selectValue = selectValue;
        bind();
    }

    private void bind() {
        list.removeAllViews();
        // Until setData is called there are no rows, so calling setSelectValue alone leaves the
        // list empty.
        if (data == null) {
            return;
        }
        int padding = UIUtil.dip2px(12f);
        for (int i = 0; i < data.size(); i++) {
            Integer value = data.get(i);
            TextView item = new TextView(list.getContext());
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setText(String.valueOf(value));
            // The boxed value is unboxed here, so the match is by number. For example, data [5,
            // 10] with selectValue 10 colours only the second row blue.
            item.setTextColor(value == selectValue ? Color.rgb(0x2F, 0x6B, 0xFF) : Color.rgb(0x1A, 0x1A, 0x1A));
            // Each row captures its own copy of the index, so every click reports the position of
            // that row.
            final int position = i;
            item.setOnClickListener(v -> {
                // The popup is dismissed first, so the listener runs with it already closed.
                dismiss();
                listener.onSelect(position, value);
            });
            list.addView(item);
        }
    }
}
