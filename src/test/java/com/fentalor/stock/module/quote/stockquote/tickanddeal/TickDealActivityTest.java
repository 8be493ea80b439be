package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class TickDealActivityTest {
    private ActivityController<StockDetailActivity> detail;
    private ActivityController<TickDealActivity> deals;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void tearDown() {
        deals.destroy();
        detail.destroy();
    }

    @Test
    public void theDetailScreenOpensTheDealsByPriceAndByExchange() throws Exception {
        Intent intent = new Intent().putExtra("KEY_MARKET", "us").putExtra("KEY_CODE", "AAPL");
        detail = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = detail.get();
        // a few steps of the stand-in's walk (3 s each) make the deals
        Thread.sleep(7000);
        activity.findViewById(R.id.stock_detail_deals).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TickDealActivity.class.getName(), opened.getComponent().getClassName());

        deals = Robolectric.buildActivity(TickDealActivity.class, opened).setup();
        TickDealActivity page = deals.get();
        RecyclerView byPrice = page.findViewById(R.id.deal_price_list);
        RecyclerView byExchange = page.findViewById(R.id.deal_exchange_list);
        waitFor(() -> byPrice.getAdapter().getItemCount() > 1 && byExchange.getAdapter().getItemCount() > 0);
        // the four US exchanges, their volume ratios adding up to the whole day
        assertEquals(4, byExchange.getAdapter().getItemCount());
        DealStaticsExchangeAdapter exchanges = (DealStaticsExchangeAdapter) byExchange.getAdapter();
        double ratios = 0;
        long byExchangeVolume = 0;
        for (int i = 0; i < 4; i++) {
            ratios += exchanges.getExchangeList().get(i).getVolumeRatio();
            byExchangeVolume += exchanges.getExchangeList().get(i).getVolume();
        }
        assertEquals(100, ratios, 0.05);
        // the same deals by price, and the "no more" row last
        DealStaticsAdapter prices = (DealStaticsAdapter) byPrice.getAdapter();
        long byPriceVolume = 0;
        for (int i = 0; i < prices.getPriceList().size(); i++) {
            byPriceVolume += prices.getPriceList().get(i).getVolume();
        }
        assertEquals(byExchangeVolume, byPriceVolume);
        byPrice.measure(0, 0);
        byPrice.layout(0, 0, 1000, 4000);
        int last = prices.getItemCount() - 1;
        RecyclerView.ViewHolder footer = byPrice.findViewHolderForAdapterPosition(last);
        assertTrue(footer == null || page.getString(R.string.deal_no_more).equals(((TextView) footer.itemView).getText().toString()));
    }
}
