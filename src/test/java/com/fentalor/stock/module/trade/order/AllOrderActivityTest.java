/*
 * Checks AllOrderActivity, the order-records screen, against orders placed through TradeLoader.
 * The test logs in to trading, places two pending limit buys and cancels the first. It then opens
 * the activity with the Intent that AllOrderActivity.start builds and reads the rows of its
 * RecyclerView. Finally it uses the status popup to filter the list down to cancelled orders. The
 * controller field lets the After method destroy whatever activity a test opened.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.google.gson.JsonElement;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AllOrderActivityTest {
    /**
     * This stays null if a test fails before building the activity, which is why the After method
     * checks it.
     */
    private ActivityController<AllOrderActivity> controller;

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

    /**
     * Places a 100-share limit buy of hk 00700 at the given price and blocks with waitFor until
     * the response arrives. It returns the orderId read from the response's JSON data.
     */
    private static long place(double price) throws Exception {
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = "hk";
        request.symbol = "00700";
        request.entrustSide = "B";
        request.entrustProp = "LMT";
        request.entrustPrice = price;
        request.entrustQty = "100";
        TestObserver<BaseResponse<JsonElement>> placed = TradeLoader.get().entrustOrder(request).test();
        waitFor(() -> placed.values().size() > 0);
        return placed.values().get(0).getData().getAsJsonObject().get("orderId").getAsLong();
    }

    /**
     * Renders each row as "price × qty status" so a whole list can be compared as one string. Only
     * child views that are laid out count, not every adapter item.
     */
    private static List<String> states(RecyclerView list) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView priceQty = list.getChildAt(i).findViewById(R.id.tv_order_price_qty);
            TextView state = list.getChildAt(i).findViewById(R.id.tv_order_status);
            states.add(priceQty.getText() + " " + state.getText());
        }
        return states;
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string, which finds
     * popup entries by their label. It returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordsListNewestFirstAndTheStatusFilterNarrowsThem() throws Exception {
        TestSupport.logInWithTradeAccount("72020001");
        // Placing and cancelling orders need the trade session that this login opens.
        TestObserver<?> login = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> login.values().size() > 0);
        // two buy limits far under the walking price stay pending; the first is then cancelled
        long first = place(200);
        place(210);
        // Cancelling the first order leaves one pending record and one cancelled record to tell
        // apart.
        TestObserver<?> cancelled = TradeLoader.get().cancelOrder(first).test();
        waitFor(() -> cancelled.values().size() > 0);

        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        AllOrderActivity.start(opener, "hk");
        // Replaying the Intent recorded from start keeps the extras that start sets, here the hk
        // market.
        Intent intent = shadowOf(opener).getNextStartedActivity();
        controller = Robolectric.buildActivity(AllOrderActivity.class, intent).setup();
        assertEquals("Order records", ((TextView) controller.get().findViewById(R.id.title_bar).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Rows fill in after the records load, so the wait is on the count reaching two.
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: the 210 order, placed second, leads, and the 200 order shows as Cancelled.
        assertEquals("[210.00 × 100 Pending, 200.00 × 100 Cancelled]", states(list).toString());

        controller.get().findViewById(R.id.status_layout).performClick();
        // The status layout opens its filter as a PopupWindow, taken as the latest popup from the
        // application shadow.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's options may fill in after it opens, so the search repeats until the entry
        // appears.
        waitFor(() -> withText(filter.getContentView(), "Cancelled") != null);
        withText(filter.getContentView(), "Cancelled").performClick();
        // Picking an option alone does not filter; OK applies it. After that the list shrinks to
        // the one cancelled order and the status label shows the choice.
        withText(filter.getContentView(), "OK").performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("[200.00 × 100 Cancelled]", states(list).toString());
        assertEquals("Cancelled", ((TextView) controller.get().findViewById(R.id.tv_status)).getText().toString());
    }
}
