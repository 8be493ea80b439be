/*
 * Lists a day's cross data as small text rows: first the time, then each label followed by its
 * value, two spaces apart. setCrossData drops the previous rows before adding new ones, so each
 * call shows only the given day.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

/**
 * The panel beside a touched economic chart: the day and its labelled values, one a line.
 */
public class EconomicCrossView extends LinearLayout {

    public EconomicCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCrossData(EconomicCrossData data) {
        removeAllViews();
        addLine(data.time);
        // Values are read at the same index as labels, so values needs at least as many entries as
        // labels, or get throws.
        for (int i = 0; i < data.labels.size(); i++) {
            addLine(data.labels.get(i) + "  " + data.values.get(i));
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextSize(11);
        line.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorDefault));
        addView(line);
    }
}
