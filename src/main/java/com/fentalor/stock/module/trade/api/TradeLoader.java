package com.fentalor.stock.module.trade.api;

import com.google.gson.JsonElement;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.Collections;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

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
}
