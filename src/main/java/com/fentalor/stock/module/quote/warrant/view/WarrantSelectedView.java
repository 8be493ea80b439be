package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.common.SingleManager;

import event.WarrantTypeEvent;

/**
 * How many calls, puts, bulls and bears the underlying has; a tap on one asks the list to show
 * that type (WarrantTypeEvent).
 */
public class WarrantSelectedView extends LinearLayout {
    private static final int[] TYPES = {1, 2, 3, 4};
    private static final int[] LABELS = {R.string.warrant_count_call, R.string.warrant_count_put,
            R.string.warrant_count_bull, R.string.warrant_count_bear};

    public WarrantSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** showCbAd would add the issuers' CBBC promotion; the stand-in serves none, so it shows nothing more. */
    public void bindData(WarrantTopResponse top, String stockId, boolean showCbAd) {
        if (top == null) {
            return;
        }
        setVisibility(VISIBLE);
        removeAllViews();
        int[] counts = {top.callCount, top.putCount, top.bullCount, top.bearCount};
        for (int i = 0; i < TYPES.length; i++) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 16, 0, 16);
            view.setText(getContext().getString(LABELS[i], counts[i]));
            final int type = TYPES[i];
            view.setOnClickListener(v -> SingleManager.getRxBus().post(new WarrantTypeEvent(type)));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
