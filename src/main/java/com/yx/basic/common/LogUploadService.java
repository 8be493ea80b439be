/*
 * Uploads the locally stored log events in one POST to the account server, and UPLOADING lets only
 * one upload run at a time. startUpload reads the whole store and sends it with the caller's type.
 * On a success response it removes as many events from the front of the store as were sent.
 */
package com.yx.basic.common;

import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends the stored ElkLog events to the server in the background; the sent ones are dropped.
 */
public final class LogUploadService {
    interface Api {
        @POST("log/api/upload")
        Observable<BaseResponse<Integer>> upload(@Body Map<String, Object> body);
    }

    private static final AtomicBoolean UPLOADING = new AtomicBoolean(false);

    private LogUploadService() {
    }

    /** Uploads the stored events, tagged with the upload type; nothing is sent when none are stored. */
    public static void startUpload(int type) {
        // A call made while an upload is in flight returns at once; the flag is cleared in
        // doFinally, or right away when nothing is stored.
        if (!UPLOADING.compareAndSet(false, true)) {
            return;
        }
        List<ElkLog> logs = ElkLogDao.all();
        if (logs.isEmpty()) {
            UPLOADING.set(false);
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("logs", logs);
        // The request runs on an io thread; doFinally clears the flag after success and after
        // error, and errors are only logged.
        HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class).upload(body)
                .subscribeOn(Schedulers.io())
                .doFinally(() -> UPLOADING.set(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // Removing logs.size() events rather than clearing drops only the count
                        // that was sent; a failed or unsuccessful response keeps them all for the
                        // next call.
                        ElkLogDao.removeFirst(logs.size());
                    }
                }, throwable -> YXLog.e("LogUploadService", throwable));
    }
}
