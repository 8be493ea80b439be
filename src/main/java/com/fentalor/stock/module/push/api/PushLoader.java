/*
 * Registers a user's FCM token with a POST whose body is a map of uid and token, sent to the
 * domain from getJyDomainUrl. The call runs through RxSchedulers.io_main.
 */
package com.fentalor.stock.module.push.api;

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
 * The push server's requests. Answers arrive on the main thread.
 */
public class PushLoader {
    interface Api {
        @POST("push/api/set-fcm-token")
        Observable<BaseResponse<Object>> setFcmToken(@Body Map<String, String> body);
    }

    /**
     * The Retrofit proxy is created once for each PushLoader instance.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class);

    /** Tells the server which FCM token reaches the user's device. */
    public Observable<BaseResponse> setFcmToken(String uid, String token) {
        Map<String, String> body = new HashMap<>();
        body.put("uid", uid);
        body.put("token", token);
        // Observable is not covariant, so the identity map is what turns BaseResponse<Object> into
        // the raw BaseResponse that the method returns.
        return api.setFcmToken(body).compose(RxSchedulers.io_main()).map(response -> response);
    }
}
