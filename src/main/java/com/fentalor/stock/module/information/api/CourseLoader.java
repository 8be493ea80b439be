/*
 * Defines the course category endpoint as a Retrofit interface and exposes it through a method
 * that adds the thread switch.
 */
package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.bean.CourseCategory;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The course server's requests. Answers arrive on the main thread.
 */
public class CourseLoader {
    interface Api {
        @GET("news/api/get-course-category")
        Observable<BaseResponse<CourseCategory>> requestCourseCategory();
    }

    /**
     * Built once per CourseLoader on the domain from HttpDomainPath.getHzDomainUrl(); the endpoint
     * path is relative to it.
     */
    private final Api api = HttpEngine.create(HttpDomainPath.getHzDomainUrl(), Api.class);

    /** The course categories with their courses. */
    public Observable<BaseResponse<CourseCategory>> requestCourseCategory() {
        // Each call returns a new cold Observable; no request is sent until it is subscribed.
        return api.requestCourseCategory().compose(RxSchedulers.io_main());
    }
}
