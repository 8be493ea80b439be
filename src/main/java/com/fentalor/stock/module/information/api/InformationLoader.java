package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.request.FlashNewsReq;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.NewsResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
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
 * The news server's requests. Answers arrive on the main thread.
 */
public class InformationLoader {
    interface Api {
        @POST("news/api/get-recommend-news-list")
        Observable<BaseResponse<RecommendNewsResponse>> getRecommendNewsList(@Body CommendNewsRequestBody body,
                @Query("lang_type") int langType, @Query("lang_param") String langParam,
                @Query("include_stock_mkt") String includeStockMkt, @Query("only_tc") int onlyTC);

        @POST("news/api/get-recommend-flash-news")
        Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(@Body FlashNewsReq body,
                @Query("lang_type") int langType);

        @GET("news/api/get-self-stock-news-list")
        Observable<BaseResponse<NewsResponse>> getSelfStockNewsList(@Query("last_id") String lastId,
                @Query("size") int size, @Query("group_id") int groupId, @Query("only_tc") int onlyTC);

        @GET("news/api/get-newsletter-list")
        Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(@Query("offset") int offset,
                @Query("size") int size);

        @GET("news/api/get-collection-list")
        Observable<BaseResponse<com.fentalor.stock.module.information.api.response.StarListResponse>> getStarNewsList(
                @Query("limit") int limit, @Query("offset") int offset);

        @POST("news/api/collect-news")
        Observable<BaseResponse<Object>> starInformation(@Body java.util.Map<String, Object> body);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * A page of the recommended feed in the language langType; onlyTC 1 asks for traditional
     * Chinese items only.
     */
    public Observable<BaseResponse<RecommendNewsResponse>> getRecommendNewsList(CommendNewsRequestBody body,
            int langType, String langParam, String includeStockMkt, int onlyTC) {
        return api.getRecommendNewsList(body, langType, langParam, includeStockMkt, onlyTC)
                .compose(RxSchedulers.io_main());
    }

    /**
     * A page of the market feed tabId after the item lastId published at lastTime; the first page
     * when lastId is null.
     */
    public Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(int tabId, String lastId,
            long lastTime, int langType) {
        FlashNewsReq req = new FlashNewsReq(tabId);
        req.setNewsId(lastId);
        req.setReleaseTime(lastTime);
        return api.getRecommendFlashNews(req, langType).compose(RxSchedulers.io_main());
    }

    /**
     * Up to size items on the stocks of the watchlist group groupId, after the item lastId.
     */
    public Observable<BaseResponse<NewsResponse>> getSelfStockNewsList(String lastId, int size, int groupId,
            int onlyTC) {
        return api.getSelfStockNewsList(lastId, size, groupId, onlyTC).compose(RxSchedulers.io_main());
    }

    /**
     * Up to size flashes from offset on, newest first.
     */
    public Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(int offset, int size) {
        return api.getNewsFlashList(offset, size).compose(RxSchedulers.io_main());
    }

    /** limit of the signed-in user's starred items from offset on, newest star first. */
    public Observable<BaseResponse<com.fentalor.stock.module.information.api.response.StarListResponse>> getStarNewsList(
            int limit, int offset) {
        return api.getStarNewsList(limit, offset).compose(RxSchedulers.io_main());
    }

    /** Stars (or unstars) the items, their ids joined with "|". */
    public Observable<BaseResponse<Object>> starInformation(String newsIds, boolean star) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("news_ids", newsIds);
        body.put("star", star);
        return api.starInformation(body).compose(RxSchedulers.io_main());
    }
}
