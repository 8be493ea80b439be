package com.fentalor.stock.module.trade.api;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.ApplyAllocateResponse;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.google.gson.JsonElement;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The trade server's requests. Answers arrive on the main thread.
 */
public class TradeLoader {
    interface Api {
        @GET("trade/api/get-currency-enum")
        Observable<BaseResponse<JsonElement>> getCurrencyEnum();

        @POST("trade/api/open-account")
        Observable<BaseResponse<JsonElement>> openAccount(@Body Map<String, String> body);

        @POST("trade/api/trade-login")
        Observable<BaseResponse<JsonElement>> tradeLogin(@Body Map<String, String> body);

        @GET("trade/api/get-assets")
        Observable<BaseResponse<AssetsResponse>> getAssets(@Query("currency") String currency);

        @GET("trade/api/get-fund-allocate-info")
        Observable<BaseResponse<FundAllocateInfoResponse>> getFundAllocateInfo(@Query("currency") String currency);

        @POST("trade/api/apply-fund-allocate")
        Observable<BaseResponse<ApplyAllocateResponse>> applyFundAllocate(@Body ApplyAllocateRequest body);

        @GET("trade/api/today-order")
        Observable<BaseResponse<List<TodayOrderListBean>>> todayOrders(@Query("market") String market);

        @POST("trade/api/order-records")
        Observable<BaseResponse<TradeOrderResponse>> orderRecords(@Body TradeOrderRequest body);

        @POST("trade/api/entrust-order")
        Observable<BaseResponse<JsonElement>> entrustOrder(@Body EntrustOrderRequest body);

        @POST("trade/api/modify-order")
        Observable<BaseResponse<JsonElement>> modifyOrder(@Body ModifyOrderRequest body);

        @POST("trade/api/modify-condition-order")
        Observable<BaseResponse<JsonElement>> modifyConditionOrder(@Body ModifyConditionOrderRequest body);

        @POST("trade/api/cancel-order")
        Observable<BaseResponse<JsonElement>> cancelOrder(@Body Map<String, Long> body);

        @GET("trade/api/trade-quantity")
        Observable<BaseResponse<TradeQuantityResponse>> tradeQuantity(@Query("market") String market,
                                                                      @Query("symbol") String symbol,
                                                                      @Query("price") double price);

        @GET("trade/api/stock-trade-info")
        Observable<BaseResponse<StockTradeInfo>> stockTradeInfo(@Query("market") String market,
                                                                @Query("symbol") String symbol);

        @GET("trade/api/modify-range")
        Observable<BaseResponse<ModifyRangeResponse>> modifyRange(@Query("orderId") long orderId);
    }

    private static final TradeLoader INSTANCE = new TradeLoader();

    public static TradeLoader get() {
        return INSTANCE;
    }

    private Api api() {
        return HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class);
    }

    /** The currencies the trade server deals in. */
    public Observable<BaseResponse<JsonElement>> getCurrencyEnum() {
        return api().getCurrencyEnum().compose(RxSchedulers.io_main());
    }

    /** Opens the user's trade account with its trade password (encrypted). */
    public Observable<BaseResponse<JsonElement>> openAccount(String encryptedPassword) {
        return api().openAccount(Collections.singletonMap("password", encryptedPassword)).compose(RxSchedulers.io_main());
    }

    /** Logs in to the user's trade account with the trade password (encrypted). */
    public Observable<BaseResponse<JsonElement>> tradeLogin(String encryptedPassword) {
        return api().tradeLogin(Collections.singletonMap("password", encryptedPassword)).compose(RxSchedulers.io_main());
    }

    /** The account summary in the given currency (the server's default when null). */
    public Observable<BaseResponse<AssetsResponse>> getAssets(String currency) {
        return api().getAssets(currency).compose(RxSchedulers.io_main());
    }

    /** The user's fund accounts and what each may give in the currency. */
    public Observable<BaseResponse<FundAllocateInfoResponse>> requestFundAllocateInfo(String currency) {
        return api().getFundAllocateInfo(currency).compose(RxSchedulers.io_main());
    }

    /** The account's orders of the day in the market ("HK", "US", "HS"), newest first. */
    public Observable<BaseResponse<List<TodayOrderListBean>>> queryTodayOrderRecord(String market) {
        return api().todayOrders(market).compose(RxSchedulers.io_main());
    }

    /** A page of the account's orders that match the request's dates, market, status and stock, newest first. */
    public Observable<BaseResponse<TradeOrderResponse>> queryAllOrderRecord(TradeOrderRequest request) {
        return api().orderRecords(request).compose(RxSchedulers.io_main());
    }

    /** Places an order; the answer carries its orderId. */
    public Observable<BaseResponse<JsonElement>> entrustOrder(EntrustOrderRequest request) {
        return api().entrustOrder(request).compose(RxSchedulers.io_main());
    }

    /** Changes a pending order's price and quantity. */
    public Observable<BaseResponse<JsonElement>> modifyOrder(ModifyOrderRequest request) {
        return api().modifyOrder(request).compose(RxSchedulers.io_main());
    }

    /** Changes a waiting condition order's trigger and quantity. */
    public Observable<BaseResponse<JsonElement>> modifyConditionOrder(ModifyConditionOrderRequest request) {
        return api().modifyConditionOrder(request).compose(RxSchedulers.io_main());
    }

    /** Cancels what of a pending order has not filled. */
    public Observable<BaseResponse<JsonElement>> cancelOrder(long orderId) {
        return api().cancelOrder(Collections.singletonMap("orderId", orderId)).compose(RxSchedulers.io_main());
    }

    /** What the account may buy at the price (the latest price when 0) and sell of the stock. */
    public Observable<BaseResponse<TradeQuantityResponse>> tradeQuantity(String market, String symbol, double price) {
        return api().tradeQuantity(market, symbol, price).compose(RxSchedulers.io_main());
    }

    /** How the stock may be traded (fractional shares, night session, daily margin). */
    public Observable<BaseResponse<StockTradeInfo>> stockTradeInfo(String market, String symbol) {
        return api().stockTradeInfo(market, symbol).compose(RxSchedulers.io_main());
    }

    /** The quantities a pending order may be changed to. */
    public Observable<BaseResponse<ModifyRangeResponse>> modifyRange(long orderId) {
        return api().modifyRange(orderId).compose(RxSchedulers.io_main());
    }

    /** Moves money between two of the user's fund accounts. */
    public Observable<BaseResponse<ApplyAllocateResponse>> applyFundAllocate(ApplyAllocateRequest request) {
        return api().applyFundAllocate(request).compose(RxSchedulers.io_main());
    }
}
