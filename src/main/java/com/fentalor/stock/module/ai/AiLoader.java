package com.fentalor.stock.module.ai;

import com.fentalor.stock.module.ai.bean.InformationSummaryResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The AI assistant's requests. Answers arrive on the main thread.
 */
public class AiLoader {
    interface Api {
        @GET("news/api/get-information-summary")
        Observable<BaseResponse<InformationSummaryResponse>> getInformationSummary(@Query("id") String id);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * The summary of the news item with the given id.
     */
    public Observable<BaseResponse<InformationSummaryResponse>> getInformationSummary(String id) {
        return api.getInformationSummary(id).compose(RxSchedulers.io_main());
    }
}
