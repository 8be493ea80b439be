/*
 * Declares the search endpoint as a Retrofit interface and builds it once per loader against the
 * domain from HttpDomainPath. search returns the call's Observable with RxSchedulers.io_main
 * applied, so the answer is delivered on the main thread.
 */
package com.fentalor.stock.module.quote.search.api;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The search over everything (stocks, news, strategies, ...). Answers arrive on the main thread.
 */
public class SearchLoader {
    interface Api {
        /**
         * The keyword goes into the keyword query parameter, which Retrofit URL-encodes.
         */
        @GET("search-api/v1/search")
        Observable<BaseResponse<SearchResponse>> search(@Query("keyword") String keyword);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    public Observable<BaseResponse<SearchResponse>> search(String keyword) {
        return api.search(keyword).compose(RxSchedulers.io_main());
    }
}
