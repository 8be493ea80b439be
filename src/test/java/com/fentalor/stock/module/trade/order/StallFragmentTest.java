/*
 * Checks the order screen's bid and ask book: tapping the bid side of the best level copies its
 * price into the order form's price input. The test opens TradeOrderActivity for hk 00700 through
 * TradeOrderScreen. It waits for the streamed quote to replace the "--" placeholder in the first
 * level row, then clicks that row's left side.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.TradeOrderScreen;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StallFragmentTest {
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
    public void tappedBidLevelBecomesTheOrderPrice() throws Exception {
        TestSupport.logInWithTradeAccount("71010201");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        TradeOrderActivity activity = controller.get();
        RecyclerView book = activity.findViewById(R.id.recycler_view);
        // the header, then the best level from the quote book's stream
        waitFor(() -> book.getChildCount() > 1
                && !"--".contentEquals(((TextView) book.getChildAt(1).findViewById(R.id.buy_price_tv)).getText()));
        // Child 0 is the header, so child 1 is the best level that the wait above saw filled in.
        View level = book.getChildAt(1);
        String bid = ((TextView) level.findViewById(R.id.buy_price_tv)).getText().toString();
        double ask = Double.parseDouble(((TextView) level.findViewById(R.id.sell_price_tv)).getText().toString());
        // A bid below the ask shows that the two sides are not swapped.
        assertTrue(Double.parseDouble(bid) < ask);

        level.findViewById(R.id.left_layout).performClick();
        // The prices are compared as doubles with a small tolerance, so a difference in formatted
        // digits between the book row and the input does not fail the test.
        assertEquals(Double.parseDouble(bid), Double.parseDouble(TradeOrderScreen.form(activity).priceInput.getText()), 0.0001);
    }
}
