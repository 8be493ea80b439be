/*
 * Checks StallConditionPopup's list of price sources for each market, and its callback. The
 * popup's RecyclerView is found by searching its content view. Each item is rendered by creating
 * and binding a view holder directly through the adapter, so the test reads every item without a
 * layout pass. The hk list has six entries, including buy-five and market price. The us list has
 * four entries without buy-five, and clicking its market price row reports an item with code "5"
 * that is marked selected.
 */
package com.fentalor.stock.module.trade.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StallConditionPopupTest {

    /**
     * Searches depth-first and returns the first RecyclerView under the view, or null if there is
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Creates a holder of view type 0 with a throwaway FrameLayout as its parent, then binds the
     * given position. The holder is never attached to the list.
     */
    private static RecyclerView.ViewHolder bind(Activity activity, RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Binds every adapter position in turn, so items that would not be laid out are read as well.
     */
    private static List<String> labels(Activity activity, RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = bind(activity, list, i).itemView.findViewById(R.id.notice_name_tv);
            labels.add(name.getText().toString());
        }
        return labels;
    }

    @Test
    public void listsTheMarketsPriceSourcesAndReportsTheTappedOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        StallConditionPopup hk = new StallConditionPopup(activity, "hk");
        List<String> hkLabels = labels(activity, findList(hk.getContentView()));
        assertEquals(6, hkLabels.size());
        assertTrue(hkLabels.contains(activity.getString(R.string.stock_detail_buy_five)));
        assertTrue(hkLabels.contains(activity.getString(R.string.market_price)));

        StallConditionPopup us = new StallConditionPopup(activity, "us");
        RecyclerView usList = findList(us.getContentView());
        List<String> usLabels = labels(activity, usList);
        assertEquals(4, usLabels.size());
        assertFalse(usLabels.contains(activity.getString(R.string.stock_detail_buy_five)));

        List<Object> picked = new ArrayList<>();
        us.setCallback((position, item) -> picked.add(item));
        int marketRow = usLabels.indexOf(activity.getString(R.string.market_price));
        // Clicking an unattached, freshly bound holder still reaches the callback, so the adapter
        // must set the click handling when it creates or binds a holder.
        bind(activity, usList, marketRow).itemView.performClick();

        // One tap gives exactly one callback.
        assertEquals(1, picked.size());
        StallConditionPopup.ConditionItem item = (StallConditionPopup.ConditionItem) picked.get(0);
        // The reported item carries code 5 and is marked selected after the tap.
        assertEquals("5", item.getCode());
        assertTrue(item.isSelected());
    }
}
