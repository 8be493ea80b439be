package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.stockquote.EconomicActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.views.state.StateLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AnalyzeFragmentTest {
    private ActivityController<StockDetailActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void closeTheDetailScreen() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private StockDetailActivity openAnalysis(String market, String code) throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code);
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stock_tab_analyze).getVisibility());
        activity.findViewById(R.id.stock_tab_analyze).performClick();
        waitFor(() -> activity.findViewById(R.id.content_layout) != null);
        return activity;
    }

    private static int rows(StockDetailActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void anHkStockShowsItsBrokersShortSellingSouthboundAndValuation() throws Exception {
        StockDetailActivity activity = openAnalysis("hk", "00700");
        waitFor(() -> rows(activity, R.id.economic_recycler) == 5);
        EconomicView selling = activity.findViewById(R.id.selling_ratio_chart);
        EconomicView southbound = activity.findViewById(R.id.ggt_hold_chart);
        // the first page of each daily chart, and the holding's change over 1, 5 and 20 days
        waitFor(() -> selling.getData().size() == 20 && southbound.getData().size() == 20);
        waitFor(() -> rows(activity, R.id.ggt_recycler_view) == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ggt_group_list).getVisibility());
        TextView range = activity.findViewById(R.id.tv_valuation_rational_value);
        waitFor(() -> range.getText().toString().matches("[0-9.]+~[0-9.]+"));
        assertEquals("Current PE", ((TextView) activity.findViewById(R.id.tv_currency_valuation_label)).getText().toString());

        activity.findViewById(R.id.arrow_economic).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EconomicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("key_tab_index", -1));
    }

    @Test
    public void aUsStockShowsItsOwnShortSellingAndNoBrokersOrSouthbound() throws Exception {
        StockDetailActivity activity = openAnalysis("us", "AAPL");
        View chart = activity.findViewById(R.id.selling_ratio_chart);
        assertTrue(chart instanceof UsSellingEconomicView);
        waitFor(() -> ((EconomicView) chart).getData().size() == 20);
        assertNull(activity.findViewById(R.id.economic_recycler));
        assertNull(activity.findViewById(R.id.ggt_hold_chart));
    }

    @Test
    public void aStockWithoutAnalysisDataShowsItsSectionsEmpty() throws Exception {
        StockDetailActivity activity = openAnalysis("hk", "00388");
        StateLayout brokers = activity.findViewById(R.id.economic_state);
        StateLayout valuation = activity.findViewById(R.id.valuation_state_layout);
        waitFor(() -> brokers.getEmptyView().getVisibility() == View.VISIBLE
                && valuation.getEmptyView().getVisibility() == View.VISIBLE);
        // a first page without days hides the short-selling section
        waitFor(() -> ((View) activity.findViewById(R.id.selling_ratio_chart).getParent().getParent().getParent())
                .getVisibility() == View.GONE);
    }
}
