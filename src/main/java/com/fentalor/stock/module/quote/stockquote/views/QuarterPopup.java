/*
 * Builds a drop-down list of four fixed entries, with values "1" to "4" and their labels, and
 * colours the entry at the selected index blue. bind redraws every row from the data list and the
 * selected index. The constructor, select and each row tap all call it after changing the index.
 * When setAlphaBack(true) has been called and the context is an Activity, showAsDropDown fades the
 * activity window to alpha 0.6, and the dismiss listener sets it back to 1.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the fiscal quarter of the finance indicators: Q1, interim, Q3 or annual. The picked one is
 * marked; with alpha back on, the screen behind dims while it shows.
 */
public class QuarterPopup extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(int position, Object item);
    }

    public static class QuarterItem {
        private final String value;
        private final String label;

        QuarterItem(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The context is kept for building rows and for reaching the Activity window when dimming.
     */
    private final Context context;
    private final LinearLayout list;
    private final OnSelectListener listener;
    /**
     * getData returns this same list, so any change a caller makes to it appears at the next bind.
     */
    private final List<QuarterItem> data = new ArrayList<>();
    private int selected;
    /**
     * This is false by default, so the window behind is left alone unless a caller turns it on
     * before showing the popup.
     */
    private boolean alphaBack;

    public QuarterPopup(Context context, int selected, OnSelectListener listener) {
        super(context);
        this.context = context;
        this.selected = selected;
        this.listener = listener;
        data.add(new QuarterItem("1", context.getString(R.string.finance_quarter_1)));
        data.add(new QuarterItem("2", context.getString(R.string.finance_quarter_2)));
        data.add(new QuarterItem("3", context.getString(R.string.finance_quarter_3)));
        data.add(new QuarterItem("4", context.getString(R.string.finance_quarter_4)));
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        // Full alpha is restored on every dismissal, whether by a row tap, an outside tap or the
        // back key. Without alphaBack this call does nothing.
        setOnDismissListener(() -> dimBehind(1f));
        bind();
    }

    public List<QuarterItem> getData() {
        return data;
    }

    public void setAlphaBack(boolean alphaBack) {
        this.alphaBack = alphaBack;
    }

    /** Marks the quarter of that value, or the one at fallback when none has it. */
    public void select(String value, int fallback) {
        // The loop doesn't stop at the first match. A value that matches no entry leaves the
        // fallback: "5" with fallback 3 marks index 3, and a fallback outside 0..3 marks no entry.
        selected = fallback;
        for (int i = 0; i < data.size(); i++) {
            // The item's value is the receiver of equals, so a null value simply matches nothing.
            if (data.get(i).getValue().equals(value)) {
                selected = i;
            }
        }
        bind();
    }

    @Override
    public void showAsDropDown(android.view.View anchor) {
        super.showAsDropDown(anchor);
        // The window is dimmed after the popup shows. Only this one-argument form of
        // showAsDropDown is overridden here.
        dimBehind(0.6f);
    }

    private void dimBehind(float alpha) {
        if (alphaBack && context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            // Changing alpha on the attributes object takes effect only once the attributes are
            // passed back through setAttributes.
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    private void bind() {
        list.removeAllViews();
        int padding = UIUtil.dip2px(12f);
        for (int i = 0; i < data.size(); i++) {
            QuarterItem item = data.get(i);
            TextView view = new TextView(context);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setText(item.getLabel());
            view.setTextColor(i == selected ? Color.rgb(0x2F, 0x6B, 0xFF) : Color.rgb(0x1A, 0x1A, 0x1A));
            final int position = i;
            view.setOnClickListener(v -> {
                // The new index is stored and the rows are redrawn before dismissing, so the popup
                // shows the new choice when it opens again.
                selected = position;
                bind();
                dismiss();
                listener.onSelect(position, item);
            });
            list.addView(view);
        }
    }
}
