/*
 * Exercises TradeOrderPresenter through a listener that keeps only the quantity response and
 * whether each order was taken or refused. One test checks that an order needs whole lots and
 * enough cash, and that a pending buy lowers the maximum buyable quantity. The other test checks
 * the price steps calculateRange returns for the hk market. The presenter runs inside a plain
 * FragmentActivity, which the After method destroys.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.TestSupport;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class TradeOrderPresenterTest {
    private ActivityController<FragmentActivity> controller;
    /**
     * Collects "taken" from onEmpty and "refused" from onError in call order, so a single list
     * checks several submissions.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by onQuantityLoaded; the test clears it before asking again, so the wait sees only the
     * new response.
     */
    private TradeQuantityResponse quantity;

    /** Records what the presenter tells the order screen. */
    private final TradeOrderListener screen = new TradeOrderListener() {
        public void onTabChanged(int index) { }
        public void onQuoteLoaded(QuoteInfo quoteData) { }
        public void onQuoteUpdated(QuoteInfo quoteData, boolean delay) { }
        public void onQuoteRefresh(QuoteInfo quoteInfo) { }
        public void onRefresh() { }
        public void onStockInfoLoaded(StockTradeInfo stockTradeInfo) { }
        public void onQuantityLoaded(TradeQuantityResponse response) {
            quantity = response;
        }
        public void onModifyRangeLoaded(ModifyRangeResponse modifyRangeResponse) { }
        public void onOrdersLoaded(List internationalOrders) { }
        public void onEmpty() {
            heard.add("taken");
        }
        public void onError() {
            heard.add("refused");
        }
        public void onLoadStart() { }
        public void onLoadFinished() { }
    };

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
     * Builds a hk 00700 limit buy with the given quantity string and price.
     */
    private static EntrustOrderRequest buy(String qty, double price) {
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = "hk";
        request.symbol = "00700";
        request.entrustSide = "B";
        request.entrustProp = "LMT";
        request.entrustPrice = price;
        request.entrustQty = qty;
        return request;
    }

    @Test
    public void anOrderNeedsWholeLotsAndTheCashForIt() throws Exception {
        TestSupport.logInWithTradeAccount("78020001");
        TestObserver<?> login = TradeLoader.get().tradeLogin(PasswordEncryptor.encrypt(TestSupport.TRADE_PASSWORD)).test();
        waitFor(() -> login.values().size() > 0);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TradeOrderPresenter presenter = new TradeOrderPresenter(controller.get(), screen);
        Stock stock = Stock.newStock("hk", "00700");

        // showConfirm leads to onQuantityLoaded, and the maxBuyQty it carries is the baseline for
        // the cash check.
        presenter.showConfirm("1", "LMT", stock, null);
        waitFor(() -> quantity != null);
        double maxBuy = quantity.maxBuyQty;

        // 150 is not a whole number of 100-share lots, so this order is refused.
        presenter.submitEntrustWithDialog("B", 1, buy("150", 1.0), null);
        waitFor(() -> heard.size() == 1);
        // This asks for one lot more than the cash allows, so it is refused too; with maxBuy at
        // 5000, for instance, it would request 5100 shares.
        presenter.submitEntrustWithDialog("B", 2, buy(String.valueOf((long) maxBuy + 100), 1.0), null);
        waitFor(() -> heard.size() == 2);
        // One lot at 1.0 is accepted and stays pending.
        presenter.submitEntrustWithDialog("B", 3, buy("100", 1.0), null);
        // Each wait is for the list to reach the next size, so every reply is matched to its
        // submission in order.
        waitFor(() -> heard.size() == 3);
        assertEquals(List.of("refused", "refused", "taken"), heard);

        // the pending buy holds its cash back: a lot less may be bought at that price
        quantity = null;
        presenter.showConfirm("1", "LMT", stock, null);
        waitFor(() -> quantity != null);
        // The maximum is exactly 100 shares lower, because one pending lot at 1.0 holds back 100
        // of cash; for instance, 5000 becomes 4900.
        assertEquals(maxBuy - 100, quantity.maxBuyQty, 0);
    }

    @Test
    public void hongKongPriceStepsFollowTheSpreadTable() {
        // calculateRange returns its result directly, so this test needs no login and no wait.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TradeOrderPresenter presenter = new TradeOrderPresenter(controller.get(), screen);
        Stock stock = Stock.newStock("hk", "00700");
        // at a band's edge the step down is the lower band's
        assertArrayEquals(new double[]{0.01, 0.02}, presenter.calculateRange(10, 0, "hk", stock), 0);
        // 350 lies inside a single band, so both steps are 0.2.
        assertArrayEquals(new double[]{0.2, 0.2}, presenter.calculateRange(350, 0, "hk", stock), 0);
        // 0.25 is another band edge: the step is 0.001 below it and 0.005 above it.
        assertArrayEquals(new double[]{0.001, 0.005}, presenter.calculateRange(0.25, 0, "hk", stock), 0);
    }
}
