/*
 * Wraps a single GET for the hot stock list in a Retrofit proxy created by HttpEngine for the
 * domain from getHzDomainUrl, and returns it composed with io_main.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.response.HotStockDtoResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The hot picks offered at a first sign-in. Answers arrive on the main thread.
 */
public class HotStockLoader {
    interface Api {
        @GET("quote-api/v1/hot-stock")
        Observable<BaseResponse<HotStockDtoResponse>> queryHotStock();
    }

    /**
     * The proxy is created once, when the loader is constructed.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    public Observable<BaseResponse<HotStockDtoResponse>> queryHotStock() {
        // Each call returns a new Observable; the request is sent when it is subscribed to.
        return api.queryHotStock().compose(RxSchedulers.io_main());
    }
}
