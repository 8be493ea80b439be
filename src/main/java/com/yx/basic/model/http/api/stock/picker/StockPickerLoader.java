package com.yx.basic.model.http.api.stock.picker;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest;
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse;
import com.yx.basic.model.http.api.stock.picker.response.StockPickerParameterResponse;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The stock screener's requests to the quote server: the parameter groups of a market and the
 * stocks (or their count) that meet the chosen values. Answers arrive on the main thread.
 */
public class StockPickerLoader {
    interface Api {
        @GET("quotes-selector/api/v1/items")
        Observable<BaseResponse<StockPickerParameterResponse>> queryItems(@Query("market") String market);

        @POST("quotes-selector/api/v1/query")
        Observable<BaseResponse<QueryResponse>> query(@Body StockPickerQueryRequest request);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    public Observable<BaseResponse<StockPickerParameterResponse>> queryItems(String market) {
        return api.queryItems(market).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<QueryResponse>> query(StockPickerQueryRequest request) {
        return api.query(request).compose(RxSchedulers.io_main());
    }
}
