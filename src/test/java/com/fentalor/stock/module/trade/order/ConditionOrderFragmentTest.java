/*
 * Checks that a waiting condition order appears under its own tab of TradeOrderActivity, with the
 * order count in the tab title, and that its row shows the trigger price. The test enables
 * condition orders through the navigation config and places a price-up conditional buy through
 * TradeLoader. It then opens the order screen through TradeOrderScreen, waits for a tab titled
 * with a count of one, and reads that tab's list.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.TradeOrderScreen;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class ConditionOrderFragmentTest {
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
    public void waitingConditionOrderIsListedInItsTabWithTheCount() throws Exception {
        // the navigation config offers condition orders
        TestSupport.loadNavigationConfig();
        // The account must be ready to trade before the entrustOrder call below.
        TradeOrderScreen.unlockedTradeAccount("78020003");
        // a buy that waits until Tencent reaches 900, far over the walking price
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = "hk";
        request.symbol = "00700";
        request.entrustSide = "B";
        request.entrustProp = "LMT";
        request.entrustPrice = 300.0;
        request.entrustQty = "100";
        // The row later shows this conditionPrice, not the entrustPrice of 300, formatted to two
        // places as Trigger 900.00.
        request.conditionType = "PRICE_UP";
        request.conditionPrice = 900.0;
        TestObserver<?> placed = TradeLoader.get().entrustOrder(request).test();
        waitFor(() -> placed.values().size() > 0);

        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        TradeOrderActivity activity = controller.get();
        YxSlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The expected title is built from the same string resource with a count of 1, so the
        // check does not depend on the resource's wording.
        String title = activity.getString(R.string.condition_order_amount, 1);
        // The tab's position is not fixed, so it is found by title once it appears.
        waitFor(() -> indexOf(tabs, title) >= 0);

        RecyclerView list = TradeOrderScreen.tab(activity, indexOf(tabs, title), ConditionOrderFragment.class)
                .findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Trigger 900.00", ((TextView) row.findViewById(R.id.tv_order_trigger)).getText().toString());
    }

    /**
     * Returns the index of the first tab whose title equals the given text, or -1 if none does,
     * which keeps the wait above polling.
     */
    private static int indexOf(YxSlidingTabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTitleView(i).getText().toString().equals(title)) {
                return i;
            }
        }
        return -1;
    }
}
