package com.fentalor.stock.module.quote.warrant.api;

import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingRangeResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The warrant and CBBC requests to the quote server. Answers arrive on the main thread.
 */
public class WarrantLoader {
    interface Api {
        @POST("quote-api/v1/warrant-list")
        Observable<BaseResponse<WarrantResponse>> getWarrant(@Body WarrantRequest request);

        @GET("quote-api/v1/warrant-issuers")
        Observable<BaseResponse<IssuesResponse>> getIssuesList();

        @GET("quote-api/v1/warrant-top")
        Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(@Query("market") String market,
                @Query("code") String code, @Query("type") int type);

        @GET("quote-api/v1/cbbc-outstanding-range")
        Observable<BaseResponse<OutStandingRangeResponse>> getOutStandingRange(@Query("code") String code,
                @Query("market") String market);

        @GET("quote-api/v1/cbbc-outstanding")
        Observable<BaseResponse<OutStandingResponse>> getOutStanding(@Query("code") String code,
                @Query("market") String market, @Query("price") double price, @Query("date") long date);

        @GET("quote-api/v1/warrant-terms")
        Observable<BaseResponse<WarrantStock>> getWarrantTerms(@Query("market") String market, @Query("code") String code);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /** One window of the list (from, count), filtered and sorted as the request says. */
    public Observable<BaseResponse<WarrantResponse>> getWarrant(WarrantRequest request) {
        return api.getWarrant(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<IssuesResponse>> getIssuesList() {
        return api.getIssuesList().compose(RxSchedulers.io_main());
    }

    /** How many warrants and CBBCs of each type the underlying has. */
    public Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(String market, String code, int type) {
        return api.queryWarrantTopInfo(market, code, type).compose(RxSchedulers.io_main());
    }

    /** The call-price cell widths and the days the CBBC outstanding chart offers. */
    public Observable<BaseResponse<OutStandingRangeResponse>> getOutStandingRange(String code, String market) {
        return api.getOutStandingRange(code, market).compose(RxSchedulers.io_main());
    }

    /** The CBBCs outstanding on a day, in call-price cells of the given width. */
    public Observable<BaseResponse<OutStandingResponse>> getOutStanding(String code, String market, double price, long date) {
        return api.getOutStanding(code, market, price, date).compose(RxSchedulers.io_main());
    }

    /** The terms of one warrant or CBBC, with its price now. */
    public Observable<BaseResponse<WarrantStock>> getWarrantTerms(String market, String code) {
        return api.getWarrantTerms(market, code).compose(RxSchedulers.io_main());
    }
}
