package com.fentalor.stock.module.trade.api;

import com.google.gson.JsonElement;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The trade server's requests. Answers arrive on the main thread.
 */
public class TradeLoader {
    interface Api {
        @GET("trade/api/get-currency-enum")
        Observable<BaseResponse<JsonElement>> getCurrencyEnum();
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
}
