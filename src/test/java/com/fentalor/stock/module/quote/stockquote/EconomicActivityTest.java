/*
 * Opens StockDetailActivity for hk 00700, picks the percent view on its analysis tab and follows
 * the arrow to EconomicActivity, which must open on its percent tab. There the five brokers must
 * rank by the third column's ratio, highest first. After a switch to the buy and sell tab, tapping
 * row 2 must open EconomicDetailActivity with index 2 and all five brokers.
 */
package com.fentalor.stock.module.quote.stockquote;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EconomicActivityTest {
    private ActivityController<StockDetailActivity> detail;
    /**
     * Both controllers are kept so that closeTheBrokerPage destroys the broker page first and then
     * the detail page.
     */
    private ActivityController<EconomicActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void closeTheBrokerPage() {
        if (controller != null) {
            controller.destroy();
        }
        if (detail != null) {
            detail.destroy();
        }
    }

    private static double ratio(RecyclerView list, int row) {
        // Measures with a zero spec and lays out at 1000 by 3000 px so the holders for the rows
        // exist. The ratio text loses its percent sign before parsing, so 12.5% gives 12.5.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        TextView cell = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_profile_col3);
        return Double.parseDouble(cell.getText().toString().replace("%", ""));
    }

    @Test
    public void theBrokersRankByHoldingOrByChangeAndARowOpensItsHolding() throws Exception {
        // the analysis tab's arrow opens the page on the tab its broker section shows
        detail = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent().putExtra("KEY_MARKET", "hk").putExtra("KEY_CODE", "00700")).setup();
        detail.get().findViewById(R.id.stock_tab_analyze).performClick();
        // The analysis tab's views appear some time after the click, so radio_percent is null
        // until then.
        waitFor(() -> detail.get().findViewById(R.id.radio_percent) != null);
        detail.get().findViewById(R.id.radio_percent).performClick();
        detail.get().findViewById(R.id.arrow_economic).performClick();
        controller = Robolectric.buildActivity(EconomicActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        EconomicActivity activity = controller.get();
        assertEquals(R.id.economic_tab_percent, ((RadioGroup) activity.findViewById(R.id.economic_tab_group)).getCheckedRadioButtonId());
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.economic_recycler);
            return list != null && list.getAdapter().getItemCount() == 5;
        });
        RecyclerView byHolding = activity.findViewById(R.id.economic_recycler);
        for (int row = 1; row < 5; row++) {
            // Compares each row with the one above it, so the ratios must never rise down the
            // list.
            assertTrue(ratio(byHolding, row - 1) >= ratio(byHolding, row));
        }

        activity.findViewById(R.id.economic_tab_buy_sell).performClick();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.economic_recycler);
            // The new tab brings a new RecyclerView. Requiring it to differ from byHolding stops
            // the old list's five rows from passing the check.
            return list != null && list != byHolding && list.getAdapter().getItemCount() == 5;
        });
        RecyclerView byChange = activity.findViewById(R.id.economic_recycler);
        byChange.measure(0, 0);
        // Without this layout, findViewHolderForAdapterPosition returns null for row 2.
        byChange.layout(0, 0, 1000, 3000);
        byChange.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EconomicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("KEY_BROKER_INDEX", -1));
        assertEquals(5, opened.getParcelableArrayListExtra("KEY_ECONOMIC_LIST").size());
    }
}
