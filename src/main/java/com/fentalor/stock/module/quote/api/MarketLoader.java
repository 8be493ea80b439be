package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The market pages' requests to the quote server. Answers arrive on the main thread.
 */
public class MarketLoader {
    interface Api {
        @GET("quote-api/v1/scm-finance-info")
        Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(@Query("type") String type);

        @GET("quote-api/v1/asset-list")
        Observable<BaseResponse<AssetListResponse>> queryAssetList(@Query("type") String type,
                @Query("sortType") int sortType, @Query("sortDirection") int sortDirection);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * The Stock Connect quota of the day for one direction ("2": northbound).
     */
    public Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(String type) {
        return api.queryScmFinanceInfo(type).compose(RxSchedulers.io_main());
    }

    /** The underlyings of a derivative type ("warrant", "cbbc"), sorted by a column. */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String type, int sortType, int sortDirection) {
        return api.queryAssetList(type, sortType, sortDirection).compose(RxSchedulers.io_main());
    }
}
