package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;

import java.util.ArrayList;
import java.util.List;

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
public class AProfileFragmentTest {
    private ActivityController<StockDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void theAShareProfileShowsHoldersDividendsAndOpensAConcept() throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", "sh").putExtra("KEY_CODE", "600519");
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        activity.findViewById(R.id.stock_tab_profile).performClick();
        waitFor(() -> activity.findViewById(R.id.company_name_tv) != null
                && "Kweichow Moutai Co., Ltd.".equals(text(activity, R.id.company_name_tv))
                && ((RecyclerView) activity.findViewById(R.id.dividend_recycler_view)).getAdapter().getItemCount() > 0);
        assertEquals("2001-08-27", text(activity, R.id.launch_date_tv));
        assertEquals("China Kweichow Moutai Distillery (Group)(54.07%)", text(activity, R.id.top_holder_tv));
        // three of the five dividends, then all of them
        RecyclerView dividends = activity.findViewById(R.id.dividend_recycler_view);
        assertEquals(3, dividends.getAdapter().getItemCount());
        activity.findViewById(R.id.dividend_more_tv).performClick();
        assertEquals(5, dividends.getAdapter().getItemCount());

        List<View> concepts = new ArrayList<>();
        ViewGroup grid = activity.findViewById(R.id.conception_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            concepts.add(grid.getChildAt(i));
        }
        assertEquals(3, concepts.size());
        TextView liquor = (TextView) ((ViewGroup) concepts.get(0)).getChildAt(0);
        assertEquals("Liquor", liquor.getText().toString());
        assertTrue(((TextView) ((ViewGroup) concepts.get(0)).getChildAt(1)).getText().toString().endsWith("%"));
        concepts.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CONCEPT_BAIJIU", opened.getStringExtra("platecode"));
        assertEquals("sh", opened.getStringExtra("market"));
    }

    private static String text(StockDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
