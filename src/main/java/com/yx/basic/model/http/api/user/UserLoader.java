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
import com.yx.basic.model.http.api.user.request.PhotoToStockRequest;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The account server's requests: sign-in, sign-up, the user's account and the session. Answers
 * arrive on the main thread.
 */
public class UserLoader {
    interface Api {
        @Multipart
        @POST("user/api/get-stock-from-photo")
        Observable<BaseResponse<PhotoToStockResponse>> getStockFromPhoto(@Part MultipartBody.Part photo,
                @Part("market") RequestBody market);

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

    /** Uploads the photo; the server answers the stocks it recognises in it. */
    public Observable<BaseResponse<PhotoToStockResponse>> getStockFromPhoto(File photo, PhotoToStockRequest request) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("photo", photo.getName(),
                RequestBody.create(photo, MediaType.parse("image/jpeg")));
        RequestBody market = RequestBody.create(request.getMarket(), MediaType.parse("text/plain"));
        return api.getStockFromPhoto(part, market).compose(RxSchedulers.io_main());
    }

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

    // Requests of UserUtil: trade password and trade login, codes sent to the signed-in user,
    // the account's settings and clients.
    interface AccountApi {
        @POST("user/api/get-captcha-with-token")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(@Body Map<String, Integer> body);

        @POST("user/api/get-email-captcha")
        Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(@Body CaptchaRequestBody body);

        @POST("user/api/get-selected-email-captcha")
        Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(@Body CaptchaRequestBody body);

        @POST("user/api/modify-user-config")
        Observable<BaseResponse<Object>> modifyUserConfig(@Body com.yx.basic.model.http.api.user.request.UserConfigRequest body);

        @POST("user/api/switch-client-id")
        Observable<BaseResponse<LoginResponse>> switchClientId(@Body com.yx.basic.model.http.api.user.request.SwitchClientIdReq body);

        @POST("user/api/set-trade-pwd-2fa")
        Observable<BaseResponse<LoginResponse>> setTradePwd2FA(@Body com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody body);

        @POST("user/api/verify-trade-password")
        Observable<BaseResponse<Boolean>> verifyTradePassword(@Body Map<String, String> body);

        @POST("user/api/trade-login")
        Observable<BaseResponse<Boolean>> tradeLogin(@Body Map<String, String> body);

        @POST("user/api/trade-login-2fa")
        Observable<BaseResponse<Boolean>> tradeLogin2FA(@Body Map<String, String> body);

        @POST("user/api/get-trade-token")
        Observable<BaseResponse<Boolean>> getTradeToken(@Body Map<String, String> body);

        @POST("user/api/trade-logout")
        Observable<BaseResponse<Integer>> tradeLogout();

        @POST("user/api/verify-fund-account-with-psw")
        Observable<BaseResponse<Boolean>> verifyFundAccountWithPsw(@Body Map<String, String> body);

        @GET("user/api/query-bmp-quote-token")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.BMPTokenResp>> queryBMPQuoteToken();

        @GET("user/api/query-public-ip")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.PublicIPResponse>> queryPublicIP();

        @POST("user/api/get-unused-quote-coupon")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QuoteCouponResponse>> getUnusedQuoteCoupon(@Body Map<String, Long> body);
    }

    private final AccountApi accountApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), AccountApi.class);

    /**
     * Sends a code of the given type to the signed-in user's phone.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(int type) {
        Map<String, Integer> body = new HashMap<>();
        body.put("type", type);
        return accountApi.getCaptchaWithToken(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(CaptchaRequestBody body) {
        return accountApi.getEmailCaptcha(body).compose(RxSchedulers.io_main());
    }

    /**
     * Sends an e-mail code for one of the user's clients.
     */
    public Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(CaptchaRequestBody body) {
        return accountApi.getSelectedEmailCaptcha(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> modifyUserConfig(com.yx.basic.model.http.api.user.request.UserConfigRequest body) {
        return accountApi.modifyUserConfig(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> switchClientId(com.yx.basic.model.http.api.user.request.SwitchClientIdReq body) {
        return accountApi.switchClientId(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> setTradePwd2FA(com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody body) {
        return accountApi.setTradePwd2FA(body).compose(RxSchedulers.io_main());
    }

    /**
     * Checks the trade password (encrypted) without a trade login.
     */
    public Observable<BaseResponse<Boolean>> verifyTradePassword(String encryptedPassword) {
        return accountApi.verifyTradePassword(password(encryptedPassword)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Boolean>> tradeLogin(String encryptedPassword) {
        return accountApi.tradeLogin(password(encryptedPassword)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Boolean>> tradeLogin2FA(String encryptedPassword) {
        return accountApi.tradeLogin2FA(password(encryptedPassword)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Boolean>> getTradeToken(String encryptedPassword) {
        return accountApi.getTradeToken(password(encryptedPassword)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Integer>> tradeLogout() {
        return accountApi.tradeLogout().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Boolean>> verifyFundAccountWithPsw(String fundAccount, String encryptedPassword) {
        Map<String, String> body = password(encryptedPassword);
        body.put("fundAccount", fundAccount);
        return accountApi.verifyFundAccountWithPsw(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.BMPTokenResp>> queryBMPQuoteToken() {
        return accountApi.queryBMPQuoteToken().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.PublicIPResponse>> queryPublicIP() {
        return accountApi.queryPublicIP().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QuoteCouponResponse>> getUnusedQuoteCoupon(long uuid) {
        Map<String, Long> body = new HashMap<>();
        body.put("uuid", uuid);
        return accountApi.getUnusedQuoteCoupon(body).compose(RxSchedulers.io_main());
    }

    private static Map<String, String> password(String encryptedPassword) {
        Map<String, String> body = new HashMap<>();
        body.put("password", encryptedPassword);
        return body;
    }
}
