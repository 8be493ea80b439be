/*
 * Retrofit endpoint that streams a file from a URL supplied at call time, emitting the unbuffered
 * response body as an RxJava Observable.
 */
package com.fentalor.stock.module.update;

import androidx.annotation.Keep;

import okhttp3.ResponseBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@Keep
public interface DownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
