/*
 * Builds a vertical list of text items, one for each rank type constant from RankCalcUtil.ROC
 * through RankCalcUtil.LOW, and shows it in a wrap-content popup. A click on an item passes its
 * zero-based row index and its type constant to the listener, then dismisses the popup.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;

import rankutil.RankCalcUtil;

/**
 * Offers every rank type; a tap hands the chosen one (its position and type) to the listener and
 * closes the popup.
 */
public class RankIndexPopup extends PopupWindow {
    public interface OnRankIndexSelectedListener {
        void onSelected(int index, Object value);
    }

    public RankIndexPopup(Context context, OnRankIndexSelectedListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getColor(android.R.color.white));
        for (int type = RankCalcUtil.ROC; type <= RankCalcUtil.LOW; type++) {
            // index counts from ROC, so ROC is row 0. rankType is a copy made on each pass because
            // the lambda can only capture effectively final locals, and it reaches the listener
            // boxed as an Integer.
            int index = type - RankCalcUtil.ROC;
            int rankType = type;
            TextView item = new TextView(context);
            item.setPadding(24, 16, 24, 16);
            item.setText(RankCalcUtil.getName(type));
            item.setOnClickListener(v -> {
                listener.onSelected(index, rankType);
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
