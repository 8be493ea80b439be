package com.fentalor.stock.module.update;

import androidx.annotation.Keep;

import network.DownloadResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@Keep
public interface DownloadService {
    @Streaming
    @GET
    Observable<DownloadResponse> downloadFile(@Url String url);
}
