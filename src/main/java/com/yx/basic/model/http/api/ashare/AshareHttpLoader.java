/*
 * Wraps three GET requests to the A-share server behind Retrofit. The Api interface declares the
 * paths and query parameters, and HttpEngine builds it once per loader against the Hz domain URL.
 * Each public method passes its arguments straight through and composes RxSchedulers.io_main,
 * which gives the main-thread answers. Retrofit observables are cold, so nothing is sent until the
 * result is subscribed.
 */
package com.yx.basic.model.http.api.ashare;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareNoticeResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The A-share (Shanghai and Shenzhen) server's requests. Answers arrive on the main thread.
 */
public class AshareHttpLoader {
    interface Api {
        @GET("ashare/api/get-stock-profile")
        Observable<BaseResponse<AshareProfileResponse>> getStockProfile(@Query("stock_id") String stockId);

        @GET("ashare/api/get-stock-dividend")
        Observable<BaseResponse<AshareDividendResponse>> getStockDividend(@Query("stock_id") String stockId);

        @GET("ashare/api/get-stock-notice")
        Observable<BaseResponse<AshareNoticeResponse>> getStockNotice(@Query("stock_id") String stockId,
                @Query("page") int page, @Query("min_id") int minId, @Query("size") int size);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /** The company's facts, concepts, main business and holders. */
    public Observable<BaseResponse<AshareProfileResponse>> getStockProfile(String stockId) {
        return api.getStockProfile(stockId).compose(RxSchedulers.io_main());
    }

    /** The company's dividends. */
    public Observable<BaseResponse<AshareDividendResponse>> getStockDividend(String stockId) {
        return api.getStockDividend(stockId).compose(RxSchedulers.io_main());
    }

    /** A page of the stock's notices, after the minId notices already held. */
    public Observable<BaseResponse<AshareNoticeResponse>> getStockNotice(String stockId, int page, int minId, int size) {
        return api.getStockNotice(stockId, page, minId, size).compose(RxSchedulers.io_main());
    }
}
