/*
 * Wraps a Retrofit interface for the quote monitor endpoints. The interface is created once per
 * loader against the base URL from HttpDomainPath.getHzDomainUrl(). Each public method forwards
 * its arguments unchanged to the matching Api method and applies the same RxSchedulers.io_main()
 * transformer. The calls are cold Retrofit observables, so no request is sent until the caller
 * subscribes, and each subscription sends it again.
 */
package com.fentalor.stock.module.quote.monitor.api;

import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.SignalListRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.SignalListResponse;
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
 * The monitor's requests to the quote server: signal lists, industries and the user's push and
 * signal settings. Answers arrive on the main thread.
 */
public class MonitorLoader {
    interface Api {
        @POST("quotes-monitor/api/v1/signal-list")
        Observable<BaseResponse<SignalListResponse>> getSignalList(@Body SignalListRequestBody body);

        /**
         * All three market versions travel together as query parameters, so one request covers the
         * hs, hk and us lists.
         */
        @GET("quotes-monitor/api/v1/industry-list")
        Observable<BaseResponse<IndusTryListResponse>> getIndusTryList(@Query("hsVersion") int hsVersion,
                                                                     @Query("hkVersion") int hkVersion,
                                                                     @Query("usVersion") int usVersion);

        @GET("quotes-monitor/api/v1/push-setting-list")
        Observable<BaseResponse<PushSettingListResponse>> getPushSettingList();

        /**
         * The reply's data is typed Object because nothing is read from it; callers only have
         * BaseResponse's own fields to check.
         */
        @POST("quotes-monitor/api/v1/push-setting")
        Observable<BaseResponse<Object>> postPushSetting(@Body MonitorPushSettingRequestBody body);

        @GET("quotes-monitor/api/v1/signal-setting-list")
        Observable<BaseResponse<PushSignalSettingListResponse>> getSignalSettingList();

        @POST("quotes-monitor/api/v1/signal-setting")
        Observable<BaseResponse<Object>> postSignalSetting(@Body MonitorSignalSettingRequestBody body);
    }

    /**
     * Built during field initialisation, so every MonitorLoader instance creates its own Retrofit
     * proxy.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /**
     * Paging is driven entirely by the body: its cursor fields choose which page comes back.
     */
    public Observable<BaseResponse<SignalListResponse>> getSignalList(SignalListRequestBody body) {
        return api.getSignalList(body).compose(RxSchedulers.io_main());
    }

    /** The industries of the markets whose list is newer than the version given. */
    public Observable<BaseResponse<IndusTryListResponse>> getIndusTryList(int hsVersion, int hkVersion, int usVersion) {
        // The versions are passed through as given; this method neither stores nor compares them.
        return api.getIndusTryList(hsVersion, hkVersion, usVersion).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<PushSettingListResponse>> getPushSettingList() {
        return api.getPushSettingList().compose(RxSchedulers.io_main());
    }

    /**
     * The body carries one setting type with its identifier and status pairs.
     */
    public Observable<BaseResponse<Object>> postPushSetting(MonitorPushSettingRequestBody body) {
        return api.postPushSetting(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<PushSignalSettingListResponse>> getSignalSettingList() {
        return api.getSignalSettingList().compose(RxSchedulers.io_main());
    }

    /**
     * The body lists, for each group, the ids of the signals to keep open.
     */
    public Observable<BaseResponse<Object>> postSignalSetting(MonitorSignalSettingRequestBody body) {
        return api.postSignalSetting(body).compose(RxSchedulers.io_main());
    }
}
