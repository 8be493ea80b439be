/*
 * Builds Retrofit service proxies over one shared OkHttp client and caches one Retrofit per base
 * URL string. The client's interceptor runs on every request. It adds the current user's token
 * when that token is non-empty, and the device id and model when the application object exists.
 * create is synchronized, so concurrent callers share the cache map safely.
 */
package com.yx.basic.model.http.engine;

import android.os.Build;
import android.text.TextUtils;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the loaders; every request carries the current user's token and
 * names the device.
 */
public final class HttpEngine {
    public static final String HEADER_TOKEN = "Authorization";
    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_DEVICE_NAME = "X-Device-Name";

    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                // The token is read on each request, so a login or logout takes effect on the next
                // call without rebuilding the client.
                String token = SingleManager.getUserInfo().getToken();
                if (!TextUtils.isEmpty(token)) {
                    // header() replaces any Authorization header the request already had.
                    request = request.newBuilder().header(HEADER_TOKEN, token).build();
                }
                // the servers list the account's sessions by the device they came from
                if (BaseApplication.get() != null) {
                    // Builds on the request that may already carry the token, so the token header
                    // is kept.
                    request = request.newBuilder()
                            .header(HEADER_DEVICE_ID, AppUtils.getDeviceId(BaseApplication.get()))
                            .header(HEADER_DEVICE_NAME, Build.MODEL)
                            .build();
                }
                return chain.proceed(request);
            })
            .build();

    private HttpEngine() {
    }

    public static synchronized <T> T create(String baseUrl, Class<T> service) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(SingleManager.getGson()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        // Only the Retrofit is cached; each call returns a fresh service proxy.
        return retrofit.create(service);
    }
}
