/*
 * Retrofit requests for IPO lists, delivered lists, subscription records, banners and stock news,
 * all sent to the domain from getHzDomainUrl. Each public method passes its arguments unchanged to
 * the Api proxy and composes io_main. Nothing is cached, so each subscription sends a request.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.api.response.HkStockNewsResponse;
import com.fentalor.stock.module.quote.api.response.SubscribeRecordResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.ipo.response.IpoDelivered;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The IPO centre's requests. Answers arrive on the main thread.
 */
public class IPOLoader {
    interface Api {
        /**
         * The IPO list is the only POST; it carries the request object as its body, while the
         * other endpoints take query parameters.
         */
        @POST("ipo-api/v1/ipo-list")
        Observable<BaseResponse<List<IPO>>> getIPOList(@Body IPOListRequest request);

        @GET("ipo-api/v1/delivered-list")
        Observable<BaseResponse<List<IpoDelivered>>> getDeliveredList(@Query("exchangeType") String exchangeType);

        @GET("ipo-api/v1/subscribe-records")
        Observable<BaseResponse<SubscribeRecordResponse>> getSubscribeRecords(@Query("exchangeType") String exchangeType);

        @GET("ipo-api/v1/banner")
        Observable<BaseResponse<BannerResponse>> getBanner(@Query("position") int position);

        /**
         * The news path sits outside ipo-api but is sent to the same domain.
         */
        @GET("news/api/get-stock-news-list")
        Observable<BaseResponse<HkStockNewsResponse>> getNewsList(@Query("stock_id") String stockId,
                @Query("last_time") String lastTime, @Query("size") int size, @Query("lang") int lang);
    }

    /**
     * The proxy is created once for each loader instance.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    public Observable<BaseResponse<List<IPO>>> getIPOList(IPOListRequest request) {
        return api.getIPOList(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<List<IpoDelivered>>> getDeliveredList(String exchangeType) {
        // Retrofit leaves out a null @Query value, so getDeliveredList(null) sends no
        // exchangeType. getDeliveredList("hk") requests delivered-list?exchangeType=hk.
        return api.getDeliveredList(exchangeType).compose(RxSchedulers.io_main());
    }

    /** The signed-in user's IPO applications of the exchange ("hk", "us"). */
    public Observable<BaseResponse<SubscribeRecordResponse>> getSubscribeRecords(String exchangeType) {
        return api.getSubscribeRecords(exchangeType).compose(RxSchedulers.io_main());
    }

    /** The banners of a place of the app (114: the daily margin list). */
    public Observable<BaseResponse<BannerResponse>> getBanner(int position) {
        // position is an int, so it is always sent; getBanner(114) requests banner?position=114.
        return api.getBanner(position).compose(RxSchedulers.io_main());
    }

    /** A page of the stock's news published before lastTime (the first page when it is null). */
    public Observable<BaseResponse<HkStockNewsResponse>> getNewsList(String stockId, String lastTime, int size, int lang) {
        // A null lastTime leaves last_time out of the query, while size and lang are always sent.
        return api.getNewsList(stockId, lastTime, size, lang).compose(RxSchedulers.io_main());
    }
}
