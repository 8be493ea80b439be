/*
 * Builds a popup holding one horizontal row of text options, one per entry of OPTIONS, and reports
 * a tap as that option's index in the array. A tap closes the popup before the listener runs.
 * setDismissCallback hears every dismissal, whether it comes from a tap, a touch outside or the
 * back key.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * The long-press menu of a watchlist row: 0 move to top, 1 delete, 2 add to group, 3 edit.
 */
public class OptStockPopupMenu extends PopupWindow {

    public interface OnOptionSelected {
        void onSelected(int optionId);
    }

    private static final int[] OPTIONS = {R.string.opt_menu_top, R.string.opt_menu_delete,
            R.string.opt_menu_add_group, R.string.opt_menu_edit};

    /** isHold is false for a group list; it is the only form the lists open. */
    public OptStockPopupMenu(Activity activity, OnOptionSelected listener, boolean isHold) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.opt_popup_bg));
        int padding = UIUtil.dip2px(10f);
        for (int i = 0; i < OPTIONS.length; i++) {
            // The listener gets this index, not the string id, so reordering OPTIONS changes the
            // ids callers see.
            final int optionId = i;
            TextView option = new TextView(activity);
            option.setText(OPTIONS[i]);
            option.setTextColor(ContextCompat.getColor(activity, R.color.opt_popup_text));
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(v -> {
                dismiss();
                listener.onSelected(optionId);
            });
            content.addView(option);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable. Together with the outside-touchable and focusable
        // settings it lets a touch outside or the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setDismissCallback(Consumer<Object> callback) {
        // The dismiss callback always receives null.
        setOnDismissListener(() -> callback.accept(null));
    }
}
