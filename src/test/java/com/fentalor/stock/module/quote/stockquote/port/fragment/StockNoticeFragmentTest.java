package com.fentalor.stock.module.quote.stockquote.port.fragment;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;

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
public class StockNoticeFragmentTest {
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
    public void theNoticesTabPagesThroughTheStocksNotices() throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", "hk").putExtra("KEY_CODE", "00700");
        controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        activity.findViewById(R.id.stock_tab_notice).performClick();
        waitFor(() -> activity.findViewById(R.id.notice_recycler_view) != null
                && adapterOf(activity).getItemCount() > 1);
        RecyclerView.Adapter<?> adapter = adapterOf(activity);
        // the header, a page of 30 notices (newest first) and "load more"
        assertEquals(32, adapter.getItemCount());
        assertEquals(activity.getString(R.string.stock_notice_title), textAt(activity, 0));
        assertTrue(textAt(activity, 1).startsWith("Monthly return of equity issuer on movements in securities for the month ended 2025-12"));
        assertEquals(activity.getString(R.string.stock_notice_more), textAt(activity, 31));

        rowAt(activity, 31).performClick();
        // the other 4 of the stand-in's 34 notices; an empty next page ends the list
        waitFor(() -> adapterOf(activity).getItemCount() == 36);
        rowAt(activity, 35).performClick();
        waitFor(() -> adapterOf(activity).getItemCount() == 35);
        assertFalse(textAt(activity, 34).equals(activity.getString(R.string.stock_notice_more)));
    }

    private static RecyclerView.Adapter<?> adapterOf(StockDetailActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.notice_recycler_view)).getAdapter();
    }

    private static View rowAt(StockDetailActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.notice_recycler_view);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String textAt(StockDetailActivity activity, int position) {
        return ((TextView) rowAt(activity, position)).getText().toString();
    }
}
