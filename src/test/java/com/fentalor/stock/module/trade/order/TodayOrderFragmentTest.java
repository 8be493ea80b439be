/*
 * Checks cancelling a pending order from the today's-orders tab of TradeOrderActivity. A pending
 * buy is placed through TradeOrderScreen and the screen is opened at tab 2. The test expands the
 * order row, taps its cancel button and confirms in the dialog. It then waits for a Cancelled row
 * and checks through TradeLoader that the server's first HK record for today is no longer active.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.TradeOrderScreen;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class TodayOrderFragmentTest {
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
    public void todaysPendingOrderIsCancelledFromItsRow() throws Exception {
        TradeOrderScreen.unlockedTradeAccount("71010001");
        TradeOrderScreen.placePendingBuy();

        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        // TradeOrderScreen.tab returns the fragment at index 2 as a TodayOrderFragment, and the
        // list is read from its view.
        RecyclerView list = TradeOrderScreen.tab(controller.get(), 2, TodayOrderFragment.class).findViewById(R.id.recycler_view);
        // The row must carry a status view, not merely exist, before its text is read.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_order_status) != null);
        View row = list.getChildAt(0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());

        // Clicking the row reveals its cancel button, and the wait covers the time until it is
        // shown.
        row.performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_order_cancel).isShown());
        list.getChildAt(0).findViewById(R.id.tv_order_cancel).performClick();
        // Cancelling asks for confirmation in a dialog, taken as the latest one shown; the order
        // is cancelled only once its confirm button is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        // the tab lists the order again, now among the finished ones, as the trade server keeps it
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView state = list.getChildAt(i).findViewById(R.id.tv_order_status);
                if (state != null && state.getText().toString().equals("Cancelled")) {
                    return true;
                }
            }
            return false;
        });
        TestObserver<BaseResponse<List<TodayOrderListBean>>> today = TradeLoader.get().queryTodayOrderRecord("HK").test();
        waitFor(() -> today.values().size() > 0);
        // Read straight from the server, the first of today's HK records must be inactive, which
        // shows the cancel reached the server and not just the list.
        assertFalse(today.values().get(0).getData().get(0).isActive());
    }
}
