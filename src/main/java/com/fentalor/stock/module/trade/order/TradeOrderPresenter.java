package com.fentalor.stock.module.trade.order;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.google.gson.JsonElement;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import tradeconfig.TradeConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The order screen's requests to the trade server. The quantity loaders (showConfirm,
 * submitEntrust) answer through onQuantityLoaded; only submitEntrustWithDialog, modifyOrder and
 * modifyConditionOrder send orders, answering onEmpty when the server took them, else onError.
 */
public class TradeOrderPresenter implements OrderTradeView {
    private final TradeOrderListener listener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable quantityRequest;
    private Disposable quoteWatch;

    /** The requests end with the activity. */
    public TradeOrderPresenter(FragmentActivity activity, TradeOrderListener listener) {
        this.listener = listener;
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposables.dispose();
            }
        });
    }

    /** Stops the quantity request in flight: there is no price to work it out at. */
    @Override
    public void onCancelled() {
        if (quantityRequest != null) {
            quantityRequest.dispose();
        }
        listener.onQuantityLoaded(null);
    }

    /** The unit the stock's quantity is counted in. */
    @Override
    public String getStockCode(Stock stock) {
        if (stock.isCryptosCoin()) {
            return stock.getCode();
        }
        return ResUtils.getString(stock.isUSStockOpt() ? R.string.unit_contract : R.string.unit_share);
    }

    /** The name of the currency the market trades in. */
    @Override
    public String getOrderText(int secType, String market) {
        return CurrencyUtils.getCurrencyName("us".equals(market) ? "USD" : "hk".equals(market) ? "HKD" : "CNY");
    }

    @Override
    public void onStockSelected(Stock stock) {
        refreshStock(stock, false);
    }

    /**
     * Loads how the stock may be traded, and watches its quote (polled at the quote setting's
     * frequency); with withQuantity also what may be bought and sold at the latest price.
     */
    @Override
    public void refreshStock(Stock stock, boolean withQuantity) {
        disposables.add(TradeLoader.get().stockTradeInfo(stock.getMarket(), stock.getCode())
                .subscribe(r -> {
                    if (r.isSuccess()) {
                        listener.onStockInfoLoaded(r.getData());
                    }
                }, e -> listener.onError()));
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
        RealtimeStream stream = QuoteManager.buildRealtimeStream(new StockID(stock), 0, "ob", 0);
        quoteWatch = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, GlobalSettingManager.get().getQuoteResendFreq())
                .filter(DomainModelStream::isDataSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    QuoteInfo quote = s.getSingleInfo();
                    if (quote != null) {
                        listener.onQuoteUpdated(quote, false);
                    }
                }, e -> {
                });
        disposables.add(quoteWatch);
        if (withQuantity) {
            loadQuantity(stock, 0);
        }
    }

    /** The request names the pending order; orderId is this submission's own id. */
    @Override
    public void modifyOrder(long orderId, Stock stock, ModifyOrderRequest request, YXDialog dialog) {
        send(TradeLoader.get().modifyOrder(request), dialog, 2);
    }

    @Override
    public void modifyConditionOrder(long orderId, Stock stock, ModifyConditionOrderRequest request, YXDialog dialog) {
        send(TradeLoader.get().modifyConditionOrder(request), dialog, 3);
    }

    /** Loads the quantities at the order's price (the latest price when it has none). */
    @Override
    public void showConfirm(String price, String orderType, Stock stock, QuoteInfo quoteInfo) {
        double at = 0;
        try {
            at = price == null ? 0 : Double.parseDouble(price);
        } catch (NumberFormatException ignored) {
            // an unfinished price counts as none
        }
        loadQuantity(stock, at);
    }

    /** Loads the quantities again at the price of the order just placed. */
    @Override
    public void submitEntrust(Stock stock, String content, long entrustId, double entrustAmount, boolean inputFlag) {
        loadQuantity(stock, entrustAmount);
    }

    /**
     * The price steps below and above the price: Hong Kong's spread table, a cent in the US (a
     * hundredth of one under a dollar) and in China.
     */
    @Override
    public double[] calculateRange(double price, int secType, String market, Stock stock) {
        if ("hk".equals(market)) {
            return new double[]{hkStep(price, false), hkStep(price, true)};
        }
        if ("us".equals(market)) {
            return new double[]{price <= 1 ? 0.0001 : 0.01, price < 1 ? 0.0001 : 0.01};
        }
        return new double[]{0.01, 0.01};
    }

    private static final double[] HK_BANDS = {0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000};
    private static final double[] HK_STEPS = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};

    /** The step of the band the price lies in; at a band's edge the step down is the lower band's. */
    private static double hkStep(double price, boolean up) {
        for (int i = 0; i < HK_BANDS.length; i++) {
            if (up ? price < HK_BANDS[i] : price <= HK_BANDS[i]) {
                return HK_STEPS[i];
            }
        }
        return HK_STEPS[HK_STEPS.length - 1];
    }

    @Override
    public void dismissLoading() {
        listener.onLoadFinished();
    }

    @Override
    public void submitEntrustWithDialog(String stockCode, long price, EntrustOrderRequest param, YXDialog dialog) {
        send(TradeLoader.get().entrustOrder(param), dialog,
                param.smartTriggerPriceType != null ? 4 : param.conditionType != null ? 3 : 2);
    }

    private void loadQuantity(Stock stock, double price) {
        onCancelled();
        quantityRequest = TradeLoader.get().tradeQuantity(stock.getMarket(), stock.getCode(), price)
                .subscribe(r -> {
                    if (r.isSuccess()) {
                        listener.onQuantityLoaded(r.getData());
                    }
                }, e -> listener.onError());
        disposables.add(quantityRequest);
        long modifyOrderId = modifyOrderId();
        if (modifyOrderId > 0) {
            disposables.add(TradeLoader.get().modifyRange(modifyOrderId).subscribe(r -> {
                if (r.isSuccess()) {
                    listener.onModifyRangeLoaded(r.getData());
                }
            }, e -> listener.onError()));
        }
    }

    /** The pending order that the listening order screen's trade config modifies, or 0. */
    private long modifyOrderId() {
        Bundle args = listener instanceof Fragment ? ((Fragment) listener).getArguments() : null;
        TradeConfig config = args == null ? null : args.getParcelable("DATA_TRADE_CONFIG");
        if (config == null || !config.isModifyOrder() || config.getOrderInfo() == null
                || config.getOrderInfo().getOrderId() == null) {
            return 0;
        }
        return config.getOrderInfo().getOrderId();
    }

    /**
     * Sends an order request; the dialog closes with the answer, and the order lists refresh. A
     * taken order turns the screen to its tab (2 today's orders, 3 condition, 4 smart).
     */
    private void send(Observable<BaseResponse<JsonElement>> request, YXDialog dialog, int tab) {
        disposables.add(request.subscribe(r -> {
            dismiss(dialog);
            if (r.isSuccess()) {
                SingleManager.getRxBus().post(new OrderChangedEvent(null));
                listener.onEmpty();
                listener.onTabChanged(tab);
            } else {
                Tip.showShortToast(r.getMsg());
                listener.onError();
            }
        }, e -> {
            dismiss(dialog);
            Tip.showShortToast(ResUtils.getString(R.string.network_error));
            listener.onError();
        }));
    }

    private static void dismiss(YXDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
