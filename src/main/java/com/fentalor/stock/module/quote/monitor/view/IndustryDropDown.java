/*
 * Extends the industry popup with a column of letter views. Each letter scrolls the list to the
 * row index that letterIndexMap gives for it. The letters and the map are untyped: a letter is
 * shown via String.valueOf and is also the map key, so both must use the same objects.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryPushItem;

import java.util.List;
import java.util.Map;

/**
 * The industry list of the monitor page with a column of pinyin first letters beside it: a letter
 * scrolls the list to the first industry starting with it.
 */
public class IndustryDropDown extends IndustrySelectPopup<IndustryPushItem> {
    public IndustryDropDown(Context context, IndustryPushItem selected, List items, List letters,
                            Map letterIndexMap, SelectListener<IndustryPushItem> listener) {
        super(context, selected, items, listener);
        LinearLayout lettersLayout = contentView.findViewById(R.id.industry_letters);
        for (Object letter : letters) {
            TextView letterTv = new TextView(context);
            letterTv.setText(String.valueOf(letter));
            letterTv.setGravity(Gravity.CENTER);
            letterTv.setTextColor(context.getResources().getColor(R.color.monitor_second_text_Color, null));
            // Looked up once while building. A letter missing from the map yields null, and
            // clicking it does nothing.
            Object index = letterIndexMap.get(letter);
            letterTv.setOnClickListener(v -> {
                // Ignores non-Integer values and indexes past the last row. For example, with 10
                // rows, index 12 is skipped.
                if (index instanceof Integer && (Integer) index < itemsLayout.getChildCount()) {
                    // getTop is relative to itemsLayout, so the chosen row lands at the top of the
                    // scroll view's viewport.
                    scrollView.scrollTo(0, itemsLayout.getChildAt((Integer) index).getTop());
                }
            });
            lettersLayout.addView(letterTv);
        }
    }
}
