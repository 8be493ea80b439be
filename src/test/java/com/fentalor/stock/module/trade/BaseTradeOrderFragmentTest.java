/*
 * Drives the trade order screen against the backend server: an HK buy through the trade password
 * and confirm sheet, refusal of a zero quantity or a price off the tick, modifying a pending order
 * from today's list, a smart breakout buy, and switching stocks through search. Each test signs in
 * with its own account and opens the screen through TradeOrderScreen, keeping the controller in a
 * field so close can destroy it, and the modify screen's as well, after the test. Results are
 * checked from the form's bound views, the latest dialog and the trade server's own lists read
 * through TradeLoader, so an order counts only once the server reports it.
 */
package com.fentalor.stock.module.trade;

import static com.fentalor.stock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestSupport;
import com.fentalor.stock.databinding.IncludeTradeOrderBinding;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.order.SmartOrderFragment;
import com.fentalor.stock.module.trade.order.TodayOrderFragment;
import com.fentalor.stock.module.trade.views.OrderTypePopup;
import com.fentalor.stock.views.DialogAuthInputView;
import com.yx.basic.common.SingleManager;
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
import java.util.function.Predicate;

import io.reactivex.rxjava3.observers.TestObserver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseTradeOrderFragmentTest {
    /**
     * Set by the test that opens it; close skips a null one, since only one test opens a modify
     * screen.
     */
    private ActivityController<TradeOrderActivity> controller;
    private ActivityController<TradeOrderActivity> modifyController;

    @Before
    public void pointAtStandIn() throws Exception {
        TestSupport.pointAtStandIn();
    }

    @After
    public void close() {
        // The modify screen is destroyed before the screen it was opened from.
        if (modifyController != null) {
            modifyController.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void buyOrderGoesOutAfterTheTradePasswordAndTheConfirmSheet() throws Exception {
        TestSupport.logInWithTradeAccount("78010001");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        IncludeTradeOrderBinding form = TradeOrderScreen.form(controller.get());
        // the quote fills the price, on the tick grid, and the stock's lot the quantity
        waitFor(() -> !form.priceInput.getText().isEmpty() && form.quantityInput.getCount() > 0);
        // The price text may hold thousands separators, so commas are removed before parsing the
        // quoted price the order must carry.
        double quoted = Double.parseDouble(form.priceInput.getText().replace(",", ""));

        // a locked trade account asks for the trade password first
        form.btnBuy.performClick();
        // getLatestDialog returns the last dialog shown, here the password prompt from the first
        // buy tap.
        Dialog password = ShadowDialog.getLatestDialog();
        ((DialogAuthInputView) password.findViewById(R.id.password_et)).getEditText().setText(TestSupport.TRADE_PASSWORD);
        password.findViewById(R.id.tv_confirm).performClick();
        // Once the trade login holds, the second buy tap gets the confirm sheet instead of the
        // password prompt.
        waitFor(() -> SingleManager.getUserInfo().isTradeLogin());

        form.btnBuy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.confirm_btn).performClick();

        // Waits until the server lists an order for 00700, then checks it carries the form's
        // quantity and the quoted price within 0.0001.
        TodayOrderListBean order = todaysOrder(placed -> "00700".equals(placed.getSymbol()));
        assertEquals(form.quantityInput.getCount(), order.getEntrustQty(), 0.0001);
        assertEquals(quoted, Double.parseDouble(order.getEntrustPrice()), 0.0001);
    }

    @Test
    public void zeroQuantityOrPriceOffTheTickSendsNothing() throws Exception {
        TradeOrderScreen.unlockedTradeAccount("78010002");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        IncludeTradeOrderBinding form = TradeOrderScreen.form(controller.get());
        waitFor(() -> !form.priceInput.getText().isEmpty() && form.quantityInput.getCount() > 0);

        // A quantity of 0 must disable the buy button.
        form.quantityInput.setText("0");
        waitFor(() -> !form.btnBuy.isEnabled());

        // HK prices from 200 to 500 move in steps of 0.2
        form.quantityInput.setText("100");
        // With steps of 0.2 from 200 to 500, 300.1 lies between 300.0 and 300.2; the button still
        // enables, but the tap must show a dialog naming the 0.2 step instead of sending.
        form.priceInput.setText("300.1");
        waitFor(form.btnBuy::isEnabled);
        form.btnBuy.performClick();
        Dialog offTick = ShadowDialog.getLatestDialog();
        assertTrue(offTick.isShowing());
        assertTrue(((TextView) offTick.findViewById(R.id.tv_message)).getText().toString().contains("0.2"));
        offTick.findViewById(R.id.tv_cancel).performClick();

        // After cancelling that dialog the server must list no orders for the day.
        assertTrue(todaysOrders().isEmpty());
    }

    @Test
    public void buyWithTheJustEmptiedPriceStillAsksForTheTradePassword() throws Exception {
        TestSupport.logInWithTradeAccount("78010005");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        IncludeTradeOrderBinding form = TradeOrderScreen.form(controller.get());
        waitFor(() -> !form.priceInput.getText().isEmpty() && form.quantityInput.getCount() > 0);

        // An empty price still leaves buy enabled, and on this account, not yet unlocked, the tap
        // must still ask for the trade password.
        form.priceInput.setText("");
        assertTrue(form.btnBuy.isEnabled());
        form.btnBuy.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.password_et));
    }

    @Test
    public void pendingOrderIsModifiedFromItsTodayRow() throws Exception {
        TradeOrderScreen.unlockedTradeAccount("78010003");
        // The pending order is placed before the screen opens; the checks below expect it at 100
        // shares, price 200 and type LMT.
        TradeOrderScreen.placePendingBuy();

        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        // Tab 2 holds today's orders; the first row is used only once it is bound with its status
        // view.
        RecyclerView list = TradeOrderScreen.tab(controller.get(), 2, TodayOrderFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_order_status) != null);
        // Tapping the row shows its modify button, which is clicked only once shown.
        list.getChildAt(0).performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_order_modify).isShown());
        list.getChildAt(0).findViewById(R.id.tv_order_modify).performClick();

        Intent modify = shadowOf(controller.get()).getNextStartedActivity();
        // The recorded intent is built into a second TradeOrderActivity, kept in modifyController
        // so close destroys it.
        modifyController = Robolectric.buildActivity(TradeOrderActivity.class, modify).setup();
        IncludeTradeOrderBinding form = TradeOrderScreen.form(modifyController.get());
        // the form starts from the pending order: its type, price and quantity
        waitFor(() -> form.quantityInput.getCount() == 100 && !form.priceInput.getText().isEmpty());
        assertEquals(200.0, Double.parseDouble(form.priceInput.getText()), 0.0001);
        assertEquals(OrderTypePopup.OrderType.ofKey("LMT").getTitle(), form.tvOrderType.getText().toString());
        assertTrue(form.layoutEtPrice.isShown());

        form.priceInput.setText("210");
        form.quantityInput.setText("200");
        waitFor(form.btnBuy::isEnabled);
        form.btnBuy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        // The modified order is found by its new quantity of 200; the day's list must still hold
        // one order, so the change replaced the pending one rather than adding another.
        TodayOrderListBean modified = todaysOrder(order -> order.getEntrustQty() == 200);
        assertEquals(210.0, Double.parseDouble(modified.getEntrustPrice()), 0.0001);
        assertEquals(1, todaysOrders().size());
    }

    @Test
    public void smartBreakoutBuyOnTheDefaultPriceTypeWaitsForItsTriggerInTheSmartAndTodayTabs() throws Exception {
        TestSupport.loadNavigationConfig();
        TradeOrderScreen.unlockedTradeAccount("78010004");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        IncludeTradeOrderBinding form = TradeOrderScreen.form(controller.get());
        waitFor(() -> !form.priceInput.getText().isEmpty() && form.quantityInput.getCount() > 0);
        form.priceInput.setText("300");

        // the order types offer the smart breakout buy
        form.tvOrderType.performClick();
        // The breakout type's title is looked up from its key and then searched for among the rows
        // of the order type popup.
        String breakout = OrderTypePopup.OrderType.ofKey(OrderTypePopup.OrderType.KEY_SMART_NEW_HIGH).getTitle();
        RecyclerView types = TradeOrderScreen.popupList();
        waitFor(() -> TradeOrderScreen.rowWithText(types, breakout) != null);
        TradeOrderScreen.rowWithText(types, breakout).performClick();
        waitFor(form.layoutSmart::isShown);
        // the default price type shows on the form
        assertEquals("Trigger price", form.tvSmartEntrustPriceType.getText().toString());

        // a trigger price above the walking price: the order waits until the price breaks out
        form.rbPriceTrigger.performClick();
        // The trigger and limit of 500 lie above the 300 set earlier, so the order must wait
        // rather than fill.
        form.triggerValueInput.setText("500");
        form.smartLimitPriceInput.setText("500");
        form.quantityInput.setText("100");
        waitFor(form.btnBuy::isEnabled);
        form.btnBuy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The confirm sheet shows the same default price type, "Trigger price", as the form.
        assertEquals("Trigger price", ((TextView) sheet.findViewById(R.id.dialog_entrust_price_tv)).getText().toString());
        sheet.findViewById(R.id.confirm_btn).performClick();

        // A one-element array lets the lambda hand the found card out, since a lambda can capture
        // only effectively final locals.
        AssetsResponse.HoldAssetRespVO[] hk = new AssetsResponse.HoldAssetRespVO[1];
        waitFor(() -> {
            // Each poll starts a new getAssets request and waits for its first value, an interrupt
            // counting as not yet; the card with app card type 1 is kept, and the wait ends once
            // it lists a smart order.
            TestObserver<BaseResponse<AssetsResponse>> assets = TradeLoader.get().getAssets(null).test();
            try {
                waitFor(() -> assets.values().size() > 0);
            } catch (InterruptedException e) {
                return false;
            }
            hk[0] = assets.values().get(0).getData().getHoldAssetRespVOS().stream()
                    .filter(card -> card.getAppCardType() == 1).findFirst().orElse(null);
            return hk[0] != null && !hk[0].getSmartOrders().isEmpty();
        });
        // Exactly one smart order with trigger 500 and quantity "100", and the card's first order
        // of the day shows as waiting for its trigger.
        assertEquals(1, hk[0].getSmartOrders().size());
        assertEquals(500.0, Double.parseDouble(hk[0].getSmartOrders().get(0).getTriggerPrice()), 0.0001);
        assertEquals("100", hk[0].getSmartOrders().get(0).getEntrustQty());
        assertEquals("Waiting for trigger", hk[0].getTodayOrders().get(0).getStatusName());
        // the screen turns to its smart tab, which lists it
        ViewPager pages = controller.get().findViewById(R.id.view_pager);
        // The screen turns to page 4 by itself after the order goes out.
        waitFor(() -> pages.getCurrentItem() == 4);
        RecyclerView smart = TradeOrderScreen.page(controller.get(), SmartOrderFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> smart.getChildCount() == 1);
        // today's orders list it as waiting for its trigger too
        RecyclerView today = TradeOrderScreen.tab(controller.get(), 2, TodayOrderFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> today.getChildCount() == 1 && today.getChildAt(0).findViewById(R.id.tv_order_status) != null);
        assertEquals("Waiting for trigger", ((TextView) today.getChildAt(0).findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void stockPickedOnTheSearchTurnsTheScreenToIt() throws Exception {
        TradeOrderScreen.unlockedTradeAccount("81010001");
        controller = TradeOrderScreen.open(Stock.newStock("hk", "00700"), 1);
        IncludeTradeOrderBinding first = TradeOrderScreen.form(controller.get());
        // the screen starts from a market and code; the stock's quote names it
        waitFor(() -> "Tencent Holdings (00700)".contentEquals(first.tvStock.getText()));

        first.tvStock.performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        // The order screen is paused and stopped while search runs in front, then restarted and
        // resumed after search finishes, the order Android uses when returning to it.
        controller.pause().stop();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, pick).setup();
        ((EditText) search.get().findViewById(R.id.search_key_et)).setText("HSBC");
        RecyclerView results = search.get().findViewById(R.id.recycler_view);
        waitFor(() -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        // The tap on a result must finish the search.
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
        controller.restart().resume();

        // the screen turns to the picked stock with a new form
        waitFor(() -> "HSBC Holdings (00005)".contentEquals(TradeOrderScreen.form(controller.get()).tvStock.getText()));
        IncludeTradeOrderBinding form = TradeOrderScreen.form(controller.get());
        waitFor(() -> !form.priceInput.getText().isEmpty() && form.quantityInput.getCount() > 0);
        form.priceInput.setText("64");
        // With the price set to 64, the buy tap must show a sheet that names HSBC.
        form.btnBuy.performClick();
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stock_name_tv);
        assertEquals("HSBC Holdings (00005)", name.getText().toString());
    }

    /** The account's orders of the day as the trade server lists them. */
    private static List<TodayOrderListBean> todaysOrders() throws InterruptedException {
        // test() subscribes a TestObserver; the wait lasts until the first response arrives, whose
        // data is the day's list.
        TestObserver<BaseResponse<List<TodayOrderListBean>>> today = TradeLoader.get().queryTodayOrderRecord("hk").test();
        waitFor(() -> today.values().size() > 0);
        return today.values().get(0).getData();
    }

    /** The first of the day's orders that matches, once the trade server lists one. */
    private static TodayOrderListBean todaysOrder(Predicate<TodayOrderListBean> match) throws InterruptedException {
        // Each poll reloads the whole list, so an order placed just before shows up once the
        // server has it; an interrupt counts as not yet.
        TodayOrderListBean[] found = new TodayOrderListBean[1];
        waitFor(() -> {
            try {
                todaysOrders().stream().filter(match).findFirst().ifPresent(order -> found[0] = order);
            } catch (InterruptedException e) {
                return false;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
