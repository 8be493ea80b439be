package com.fentalor.stock.module.trade.hold;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HoldRecordFragmentTest {
    private ActivityController<TradeOrderActivity> controller;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void holdingRowOpensTheStockAndTurnsTheScreenToSellIt() throws Exception {
        TestSupport.logInWithTradeAccount("71010101");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.start(opener, Stock.newStock("hk", "09988"), 1);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        controller = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup();
        TradeOrderActivity activity = controller.get();
        // the opening lot of the market's first stock
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_hold_name)).getText().toString().contains("00700"));

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());

        row.findViewById(R.id.tv_hold_sell).performClick();
        String title = ((TextView) activity.findViewById(R.id.tv_trade_title)).getText().toString();
        assertTrue(title, title.startsWith("Sell") && title.endsWith("00700"));
    }
}
