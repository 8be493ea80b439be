/*
 * Builds a dialog holding a number wheel over the given texts with a confirm text below it; both
 * views are built anew on each call to show(items, checked). The wheel's values are the indexes 0
 * to size-1, displayed as the texts. Confirming dismisses the dialog and passes the chosen index
 * to the listener.
 */
package com.fentalor.stock.module.quote.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Picks one of a list of texts on a wheel; confirming hands the picked index to the listener.
 */
public class WheelSelectDialog extends Dialog {
    private final Consumer<Integer> listener;

    public WheelSelectDialog(Context context, Consumer<Integer> listener) {
        super(context);
        this.listener = listener;
    }

    /** Shows the items with the checked one on the wheel; an empty list shows nothing. */
    public void show(List<String> items, int checked) {
        // The method returns before building anything, so a null or empty list never shows the
        // dialog.
        if (items == null || items.isEmpty()) {
            return;
        }
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        // The displayed texts cover exactly the range min..max, one text per index.
        wheel.setDisplayedValues(items.toArray(new String[0]));
        // checked is clamped into range: -2 gives 0, and 9 with five items gives 4.
        wheel.setValue(Math.max(0, Math.min(checked, items.size() - 1)));
        // Wrapping is off, so the wheel stops at the first and last items.
        wheel.setWrapSelectorWheel(false);
        TextView confirm = new TextView(getContext());
        confirm.setId(R.id.tv_confirm);
        confirm.setText(R.string.finance_confirm);
        confirm.setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(12f);
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setOnClickListener(v -> {
            dismiss();
            listener.accept(wheel.getValue());
        });
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheel);
        content.addView(confirm);
        // The new content replaces whatever an earlier show call put in the dialog.
        setContentView(content);
        show();
    }
}
