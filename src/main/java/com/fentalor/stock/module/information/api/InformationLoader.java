package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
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
}
