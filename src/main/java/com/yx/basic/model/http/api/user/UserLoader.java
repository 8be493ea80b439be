package com.yx.basic.model.http.api.user;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.PasswordLoginRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The account server's requests: sign-in, sign-up, the user's account and the session. Answers
 * arrive on the main thread.
 */
public class UserLoader {
    interface Api {
        @POST("user/api/phone-password-login-aggregation")
        Observable<BaseResponse<LoginResponse>> phonePasswordLoginAggregation(@Body PasswordLoginRequestBody body);

        @POST("user/api/get-captcha")
        Observable<BaseResponse<CaptchaResponse>> getCaptcha(@Body CaptchaRequestBody body);

        @POST("user/api/get-captcha-with-ticket")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(@Body CaptchaRequestBody body);

        @POST("user/api/captcha-register-login-aggregation")
        Observable<BaseResponse<LoginResponse>> captchaRegisterLoginAggregation(@Body CaptchaLoginRequestBody body);

        @POST("user/api/phone-captcha-login-aggregation")
        Observable<BaseResponse<LoginResponse>> phoneCaptchaLoginAggregation(@Body CaptchaLoginRequestBody body);

        @GET("user/api/get-user-info-aggregation")
        Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation();

        @POST("user/api/refresh-token")
        Observable<BaseResponse<LoginResponse>> refreshToken();

        @POST("user/api/logout")
        Observable<BaseResponse<Integer>> logout();

        @POST("user/api/guest-login")
        Observable<BaseResponse<GuestLoginResponse>> guestLogin(@Body GuestRequestBody body);

        @POST("user/api/check-phone")
        Observable<BaseResponse<CheckPhoneResp>> checkPhone(@Body Map<String, String> body);
    }

    private final Api api = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class);

    /**
     * Signs in with a phone number and the encrypted password.
     */
    public Observable<BaseResponse<LoginResponse>> phonePasswordLoginAggregation(PasswordLoginRequestBody body) {
        return api.phonePasswordLoginAggregation(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<CaptchaResponse>> getCaptcha(CaptchaRequestBody body) {
        return api.getCaptcha(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(CaptchaRequestBody body) {
        return api.getCaptchaWithTicket(body).compose(RxSchedulers.io_main());
    }

    /**
     * Signs in with an SMS code, registering the phone if it is new.
     */
    public Observable<BaseResponse<LoginResponse>> captchaRegisterLoginAggregation(CaptchaLoginRequestBody body) {
        return api.captchaRegisterLoginAggregation(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> phoneCaptchaLoginAggregation(CaptchaLoginRequestBody body) {
        return api.phoneCaptchaLoginAggregation(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation() {
        return api.getUserInfoAggregation().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> refreshToken() {
        return api.refreshToken().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Integer>> logout() {
        return api.logout().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<GuestLoginResponse>> guestLogin(GuestRequestBody body) {
        return api.guestLogin(body).compose(RxSchedulers.io_main());
    }

    /**
     * Asks whether the phone (encrypted) is registered, and as which user type.
     */
    public Observable<BaseResponse<CheckPhoneResp>> checkPhone(String areaCode, String encryptedPhone) {
        Map<String, String> body = new HashMap<>();
        body.put("areaCode", areaCode);
        body.put("phoneNumber", encryptedPhone);
        return api.checkPhone(body).compose(RxSchedulers.io_main());
    }
}
