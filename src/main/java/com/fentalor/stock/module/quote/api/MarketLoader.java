/*
 * Retrofit requests to quote-api for the market pages, all sent to the domain from getHzDomainUrl.
 * Each public method passes its arguments unchanged to the Api proxy and composes io_main. GET
 * endpoints take their inputs as query parameters, while the POST endpoints send a request object
 * as body. The two capital-flow top lists share one path and differ only in the direction fixed in
 * their annotation. Apart from the proxy, nothing is kept between calls.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.RankByTurnOverRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.module.quote.api.response.DailyMarginStockResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse;
import com.fentalor.stock.module.quote.api.response.RankByTurnOverResponse;
import com.fentalor.stock.module.quote.api.response.ScmCapitalFlowsResponse;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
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
 * The market pages' requests to the quote server. Answers arrive on the main thread.
 */
public class MarketLoader {
    interface Api {
        @GET("quote-api/v1/scm-finance-info")
        Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(@Query("type") String type);

        @GET("quote-api/v1/scm-capital-flow")
        Observable<BaseResponse<ScmCapitalFlowsResponse>> queryScmCapitalFlow(@Query("north") boolean north);

        /**
         * The POST endpoints here take their whole input as a request object in the body.
         */
        @POST("quote-api/v1/capital-flow-kline")
        Observable<BaseResponse<CapitalFlowKlineResponse>> queryCapitalFlowKline(@Body CapitalFlowKlineRequest request);

        @POST("quote-api/v1/trade-day")
        Observable<BaseResponse<TradeDayResponse>> queryTradeDay(@Body TradeDayRequest request);

        @POST("quote-api/v1/flow-rank")
        Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(@Body RankByCapitolFlowsRequest request);

        @POST("quote-api/v1/turnover-rank")
        Observable<BaseResponse<RankByTurnOverResponse>> queryRankByTurnOver(@Body RankByTurnOverRequest request);

        /**
         * sortType and order are primitive ints, so they are always sent.
         */
        @GET("quote-api/v1/asset-list")
        Observable<BaseResponse<AssetListResponse>> queryAssetList(@Query("type") String type,
                @Query("sortType") int sortType, @Query("order") int order);

        @GET("quote-api/v1/asset-top")
        Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(@Query("type") String type,
                @Query("market") String market, @Query("symbol") String symbol);

        /**
         * The date is sent as its decimal number.
         */
        @GET("quote-api/v1/cbbc-top")
        Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(@Query("market") String market,
                @Query("symbol") String symbol, @Query("date") long date);

        @GET("quote-api/v1/finance-top")
        Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(@Query("type") String type,
                @Query("from") int from, @Query("count") int count);

        /**
         * The fixed direction stays in the URL, and Retrofit appends type after it:
         * queryCapFlowInTop("x") requests capflow-top?direction=in&type=x.
         */
        @GET("quote-api/v1/capflow-top?direction=in")
        Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(@Query("type") String type);

        @GET("quote-api/v1/capflow-top?direction=out")
        Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(@Query("type") String type);

        /**
         * All five values are sent, in the order declared; a null type or market is left out of
         * the query.
         */
        @GET("quote-api/v1/pb-signal-list")
        Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(@Query("type") String type,
                @Query("unixTime") long unixTime, @Query("seqNum") long seqNum, @Query("count") int count,
                @Query("market") String market);

        @GET("quote-api/v1/daily-margin-stocks")
        Observable<BaseResponse<DailyMarginStockResponse>> queryDailyMarginStocks(@Query("market") String market);
    }

    /**
     * The proxy is created once for each loader instance and used by every method below.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * The Stock Connect quota of the day for one direction ("2": northbound).
     */
    public Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(String type) {
        // The type string is forwarded as is; a null type leaves the parameter out.
        return api.queryScmFinanceInfo(type).compose(RxSchedulers.io_main());
    }

    /** The day's Stock Connect net buy of one direction and its channels. */
    public Observable<BaseResponse<ScmCapitalFlowsResponse>> queryScmCapitalFlow(boolean north) {
        // The direction is given as a boolean: queryScmCapitalFlow(true) requests
        // scm-capital-flow?north=true.
        return api.queryScmCapitalFlow(north).compose(RxSchedulers.io_main());
    }

    /** A page of the daily capital-flow series (and index closes) of the codes asked. */
    public Observable<BaseResponse<CapitalFlowKlineResponse>> queryCapitalFlowKline(CapitalFlowKlineRequest request) {
        // The request object is sent as the POST body, so the codes and paging it holds go as the
        // caller sets them.
        return api.queryCapitalFlowKline(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<TradeDayResponse>> queryTradeDay(TradeDayRequest request) {
        // Sent as a POST with the request as body, composed like every other call here.
        return api.queryTradeDay(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(RankByCapitolFlowsRequest request) {
        // The ranking by capital flows, sent as a POST with the request as body.
        return api.queryRankByFlows(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<RankByTurnOverResponse>> queryRankByTurnOver(RankByTurnOverRequest request) {
        // The ranking by turnover, sent as a POST with the request as body.
        return api.queryRankByTurnOver(request).compose(RxSchedulers.io_main());
    }

    /** The underlyings that have derivatives of the type ("warrant" or "cbbc"); order 0 descending. */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String type, int sortType, int order) {
        // queryAssetList("warrant", 1, 0) requests asset-list?type=warrant&sortType=1&order=0.
        return api.queryAssetList(type, sortType, order).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(String type, String market, String symbol) {
        // A null type, market or symbol is left out of the query.
        return api.queryAssetTop(type, market, symbol).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(String market, String symbol, long date) {
        // The market and symbol pick the underlying, and the date goes as a long.
        return api.queryCBBCTop(market, symbol, date).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(String type, int from, int count) {
        // type, from and count are forwarded unchanged.
        return api.queryFinanceTop(type, from, count).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(String type) {
        // The inflow list: direction=in comes from the path, and only type is added.
        return api.queryCapFlowInTop(type).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(String type) {
        // The outflow list: the same as the inflow call, except that the path fixes direction=out.
        return api.queryCapFlowOutTop(type).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(String type, long unixTime, long seqNum,
            int count, String market) {
        // The signal list, with every argument sent as a query parameter, composed with io_main.
        return api.queryPbSignalList(type, unixTime, seqNum, count, market).compose(RxSchedulers.io_main());
    }

    /** The stocks of the market that may be bought on daily margin. */
    public Observable<BaseResponse<DailyMarginStockResponse>> queryDailyMarginStocks(String market) {
        // A null market leaves the parameter out; any other value is sent as given.
        return api.queryDailyMarginStocks(market).compose(RxSchedulers.io_main());
    }
}
