package com.yx.basic.model.http.api.strategy;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The strategy server's requests. Answers arrive on the main thread.
 */
public class StrategyLoader {
    interface Api {
        @POST("strategy/api/merge-subscribe-strategy")
        Observable<BaseResponse<Boolean>> mergeSubscribeStrategy(@Body Map<String, String> body);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class);

    /**
     * Adds the strategy of the given code to the signed-in user's subscriptions.
     */
    public Observable<BaseResponse<Boolean>> mergeSubscribeStrategy(String strategyCode) {
        Map<String, String> body = new HashMap<>();
        body.put("strategyCode", strategyCode);
        return api.mergeSubscribeStrategy(body).compose(RxSchedulers.io_main());
    }
}
