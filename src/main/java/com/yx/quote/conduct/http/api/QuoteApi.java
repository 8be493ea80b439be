/*
 * Declares the quote server's HTTP endpoints for Retrofit, relative to the base URL of the builder
 * that creates the interface. Each method maps to one GET or POST path and sends its arguments as
 * query parameters. Every answer is wrapped in QuoteHttpResponse, whose code says whether data
 * holds a payload. One-shot lookups return Single, while the calls that QuoteHttpLoader wraps
 * return Observable.
 */
package com.yx.quote.conduct.http.api;

import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.OptionDateResponse;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.QuoteListResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.SeltaLixData;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The quote server's HTTP API. Ids and lists are comma-joined.
 */
public interface QuoteApi {
    @GET("quote-api/v1/realtime")
    Single<QuoteHttpResponse<QuoteListResponse<QuoteInfo>>> realtime(@Query("ids") String ids);

    @GET("quote-api/v1/timeline")
    Single<QuoteHttpResponse<Map<String, List<SeltaLixData>>>> timeline(@Query("ids") String ids);

    /**
     * market and code name the ranked plate, and from and count page through the rank's entries.
     */
    @GET("quote-api/v1/rank")
    Single<QuoteHttpResponse<RankInfo>> rank(@Query("market") String market, @Query("code") String code,
                                             @Query("sortType") int sortType, @Query("sortDirection") int sortDirection,
                                             @Query("from") int from, @Query("count") int count);

    /**
     * from and size page the results; markets and types are filters, and excludeNotSHSC is sent as
     * an int flag.
     */
    @GET("quote-api/v1/search")
    Single<QuoteHttpResponse<QuoteListResponse<Stock>>> search(@Query("keyword") String keyword, @Query("from") int from,
                                                               @Query("size") int size, @Query("markets") String markets,
                                                               @Query("types") String types,
                                                               @Query("excludeNotSHSC") int excludeNotSHSC);

    /**
     * start and count are strings, passed on as QuoteHttpLoader receives them, and symbol carries
     * the security's code.
     */
    @GET("quote-api/v1/kline")
    Observable<QuoteHttpResponse<KLineResponse>> kline(@Query("market") String market, @Query("symbol") String symbol,
                                                       @Query("type") String type, @Query("start") String start,
                                                       @Query("direction") String direction, @Query("count") String count);

    @GET("quote-api/v1/deal-statics")
    Observable<QuoteHttpResponse<DealStaticsData>> dealStatics(@Query("market") String market, @Query("symbol") String symbol);

    @GET("quote-api/v1/deal-statics-exchange")
    Observable<QuoteHttpResponse<DealStaticsExchangeData>> dealStaticsExchange(@Query("market") String market,
                                                                               @Query("symbol") String symbol);

    /**
     * Unlike kline and the deal statistics, the security's code is sent here as code, not symbol;
     * QuoteHttpLoader observes this answer on the main thread.
     */
    @GET("quote-api/v1/option-dates")
    Observable<QuoteHttpResponse<OptionDateResponse>> optionDates(@Query("market") String market, @Query("code") String code);

    /**
     * maturityDate goes out as a long and price as a double, each turned into text by Retrofit
     * when building the query.
     */
    @GET("quote-api/v1/option-chain")
    Single<QuoteHttpResponse<OptionChainStream.Chain>> optionChain(@Query("market") String market, @Query("code") String code,
                                                                   @Query("maturityDate") long maturityDate,
                                                                   @Query("price") double price, @Query("count") int count,
                                                                   @Query("mode") int mode);

    /** Has the server take up the device's quote permissions afresh. */
    @POST("quote-api/v1/reset-quote-auth")
    Observable<QuoteHttpResponse<Object>> resetQuoteAuth();
}
