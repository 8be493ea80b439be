/*
 * Models one order of the day and turns it into what the order list needs. buildOrderItem makes
 * its display row, and buildCancelMarketAction and buildModifyAction make its click actions. The
 * row's state comes from getStatusText, and the row counts as active only while the status is 2 or
 * 3. Cancelling asks for confirmation before calling TradeLoader, and modifying opens
 * TradeOrderActivity preset with this order's values.
 */
package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.utils.NumberUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.google.gson.JsonElement;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import orderitem.OrderItem;
import tradeconfig.TradeConfig;

/**
 * One order of the day (TradeLoader.queryTodayOrderRecord). Status: 2 pending, 3 partly filled,
 * 0 filled, 6 cancelled, 7 partly cancelled.
 */
public class TodayOrderListBean {
    public long orderId;
    public String market;
    private String symbol;
    private String symbolName;
    /**
     * entrustSide is compared against "S"; any other value, null included, is treated as a buy in
     * the row, the cancel prompt and the modify screen.
     */
    private String entrustSide;
    private String entrustProp;
    private String entrustPrice;
    private double entrustQty;
    private double businessQty;
    private int status;
    private String conditionType;
    private boolean triggered;

    public long getOrderId() {
        return orderId;
    }

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getEntrustSide() {
        return entrustSide;
    }

    public String getEntrustPrice() {
        return entrustPrice;
    }

    public double getEntrustQty() {
        return entrustQty;
    }

    /**
     * Only 2 and 3 count as working; filled, cancelled, partly cancelled and any unlisted code
     * give false.
     */
    public boolean isActive() {
        return status == 2 || status == 3;
    }

    /** A working order whose price or quantity may still change. */
    public boolean isSupportModify() {
        return isActive();
    }

    /**
     * Returns a string resource id, not text. Status 2 and any unlisted code reach the default,
     * which reads waiting for trigger when conditionType is set and triggered is false, and
     * pending otherwise.
     */
    public int getStatusText() {
        switch (status) {
            case 0:
                return R.string.today_order_state_filled;
            case 3:
                return R.string.today_order_state_part_filled;
            case 6:
                return R.string.today_order_state_cancelled;
            case 7:
                return R.string.today_order_state_part_cancelled;
            default:
                return conditionType != null && !triggered
                        ? R.string.today_order_state_waiting_trigger : R.string.today_order_state_pending;
        }
    }

    /**
     * Whole numbers lose their decimal part: 100.0 gives "100", while 100.5 stays "100.5".
     */
    private static String qty(double qty) {
        return qty == Math.rint(qty) ? String.valueOf((long) qty) : String.valueOf(qty);
    }

    /** The rows of this order: the order itself, with its filled quantity once something filled. */
    public List<OrderItem> buildOrderItem(Activity activity) {
        List<OrderItem> items = new ArrayList<>();
        String side = activity.getString("S".equals(entrustSide) ? R.string.order_side_sell : R.string.order_side_buy);
        String state = activity.getString(getStatusText());
        // The filled quantity is added for every status but 0. For example, 300 filled of a
        // pending order reads as its state, then " · ", then the filled text with "300".
        if (businessQty > 0 && status != 0) {
            state += " · " + activity.getString(R.string.order_filled_qty, qty(businessQty));
        }
        items.add(new OrderItem(orderId, this, symbolName + " " + symbol, side,
                entrustPrice + " × " + qty(entrustQty), state, isActive()));
        return items;
    }

    /** Asks, then cancels the order at the trade server and runs onDone; a refused cancel runs onFail. */
    public Function0<Unit> buildCancelMarketAction(Activity activity, List<TodayOrderListBean> orders,
                                                   Function0<Unit> onDone, Function0<Unit> onFail) {
        // Nothing is cancelled when the action is built. Each time the lambda is invoked it shows
        // the confirm prompt, and the server call runs only from the prompt's confirm callback.
        return () -> {
            String side = activity.getString("S".equals(entrustSide) ? R.string.order_side_sell : R.string.order_side_buy);
            Tip.showCancelableConfirm(activity,
                    activity.getString(R.string.order_cancel_confirm, side, symbolName, entrustPrice + " × " + qty(entrustQty)),
                    () -> TradeLoader.get().cancelOrder(orderId).subscribe(new NextObserver<BaseResponse<JsonElement>>() {
                        @Override
                        public void onNext(BaseResponse<JsonElement> response) {
                            super.onNext(response);
                            // A refused cancel shows the server's message before onFail runs.
                            if (response.isSuccess()) {
                                onDone.invoke();
                            } else {
                                Tip.showTipDialog(activity, response.getMsg());
                                onFail.invoke();
                            }
                        }
                    }), null);
            return Unit.INSTANCE;
        };
    }

    /**
     * Opens the order screen on this order to modify it: its stock, side, price and quantity;
     * onChanged runs after.
     */
    public Function0<Unit> buildModifyAction(Activity activity, boolean supportModify, Function0<Unit> onChanged) {
        // Returns null rather than an action when modifying is not allowed, so callers must check
        // before invoking.
        if (!supportModify) {
            return null;
        }
        return () -> {
            TradeConfig config = new TradeConfig();
            config.setModifyOrder(true);
            config.setMarket(market);
            config.setStockCode(symbol);
            config.setPreset(true);
            config.setKey(entrustProp);
            // The screen starts at the order's own price, parsed from its string. Side "S" opens
            // the screen as 2, and anything else opens it as 1.
            config.setQuoteValue(NumberUtils.parseDouble(entrustPrice));
            config.setCount(entrustQty);
            config.setOrderInfo(new TradeConfig.OrderInfo(orderId, entrustSide, false, entrustProp));
            TradeOrderActivity.Companion.start(activity, Stock.newStock(market, symbol), "S".equals(entrustSide) ? 2 : 1, config);
            // onChanged runs right after the screen is started, not after the user finishes
            // modifying.
            onChanged.invoke();
            return Unit.INSTANCE;
        };
    }
}
