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

        @GET("user/api/get-trade-status")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.TradeStatusResponse>> getTradeStatus();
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

    interface SpacApi {
        @GET("user/api/get-user-spac-info")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.SpacInfoResponse>> getUserSpacInfo();
    }

    private final SpacApi spacApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), SpacApi.class);

    /**
     * The signed-in user's eligibility to trade SPACs.
     */
    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.SpacInfoResponse>> getUserSpacInfo() {
        return spacApi.getUserSpacInfo().compose(RxSchedulers.io_main());
    }

    // Requests of the message badge and of Tip's dialogs: the newest messages, the grey-market
    // risk consent, switching the trade account and binding an invitation code.
    interface MessageApi {
        @GET("user/api/get-message-latest-list")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.MessageCenterResponse>> getMessageLatestList();

        @POST("user/api/update-grey-risk-status")
        Observable<BaseResponse<Object>> updateGreyRiskStatus();

        @POST("user/api/update-us-quote-statement")
        Observable<BaseResponse<Object>> updateUsQuoteStatement();

        @POST("user/api/switch-trade-account")
        Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(@Body Map<String, String> body);

        @POST("user/api/switch-cryptos-account")
        Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(@Body Map<String, String> body);

        @POST("user/api/binding-invite-relation")
        Observable<BaseResponse<Object>> bindingInviteRelation(@Body Map<String, String> body);
    }

    private final MessageApi messageApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), MessageApi.class);

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.MessageCenterResponse>> getMessageLatestList() {
        return messageApi.getMessageLatestList().compose(RxSchedulers.io_main());
    }

    /**
     * Records that the user accepted the grey-market risk disclosure.
     */
    public Observable<BaseResponse<Object>> updateGreyRiskStatus() {
        return messageApi.updateGreyRiskStatus().compose(RxSchedulers.io_main());
    }

    /**
     * Records that the user signed the US quote statement.
     */
    public Observable<BaseResponse<Object>> updateUsQuoteStatement() {
        return messageApi.updateUsQuoteStatement().compose(RxSchedulers.io_main());
    }

    /**
     * Makes fundAccount the account in use; encryptedPassword is empty for an authorised account.
     * Answers the user's account as it is after the switch.
     */
    public Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(String fundAccount, String encryptedPassword) {
        Map<String, String> body = password(encryptedPassword);
        body.put("fundAccount", fundAccount);
        return messageApi.switchTradeAccount(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(String fundAccount) {
        Map<String, String> body = new HashMap<>();
        body.put("fundAccount", fundAccount);
        return messageApi.switchCryptosAccount(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> bindingInviteRelation(String invitationCode, String uuid) {
        Map<String, String> body = new HashMap<>();
        body.put("invitationCode", invitationCode);
        body.put("uuid", uuid);
        return messageApi.bindingInviteRelation(body).compose(RxSchedulers.io_main());
    }

    private static Map<String, String> password(String encryptedPassword) {
        Map<String, String> body = new HashMap<>();
        body.put("password", encryptedPassword);
        return body;
    }
    // Requests of the trade password identity and reset screens.
    interface TradePwdApi {
        @GET("user/api/get-identify-type")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.IdentifyTypeResponse>> getIdentifyType();

        @POST("user/api/verify-identify-id")
        Observable<BaseResponse<Object>> verifyIdentifyId(@Body Map<String, String> body);

        @POST("user/api/verify-captcha")
        Observable<BaseResponse<Object>> verifyCaptcha(@Body Map<String, Object> body);

        @POST("user/api/reset-trade-pwd")
        Observable<BaseResponse<Object>> resetTradePwd(@Body com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody body);
    }

    private final TradePwdApi tradePwdApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), TradePwdApi.class);

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.IdentifyTypeResponse>> getIdentifyType() {
        return tradePwdApi.getIdentifyType().compose(RxSchedulers.io_main());
    }

    /** Checks the identity document number the account was opened with. */
    public Observable<BaseResponse<Object>> verifyIdentifyId(String identifyId) {
        Map<String, String> body = new HashMap<>();
        body.put("identifyId", identifyId);
        return tradePwdApi.verifyIdentifyId(body).compose(RxSchedulers.io_main());
    }

    /** Checks a code sent to the signed-in user's phone for the given scene. */
    public Observable<BaseResponse<Object>> verifyCaptcha(String captcha, int type) {
        Map<String, Object> body = new HashMap<>();
        body.put("captcha", captcha);
        body.put("type", type);
        return tradePwdApi.verifyCaptcha(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> resetTradePwd(com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody body) {
        return tradePwdApi.resetTradePwd(body).compose(RxSchedulers.io_main());
    }

    // Requests of the login pages: code checks, password reset and setting, activation and the
    // other code-based sign-ins.
    interface LoginApi {
        @POST("user/api/verify-captcha-with-phone")
        Observable<BaseResponse<Object>> verifyCaptchaWithPhone(@Body Map<String, Object> body);

        @POST("user/api/reset-login-pwd")
        Observable<BaseResponse<Object>> resetLoginPwd(@Body com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody body);

        @POST("user/api/set-login-pwd")
        Observable<BaseResponse<Object>> setLoginPwd(@Body Map<String, Object> body);

        @POST("user/api/phone-captcha-activate-login-aggregation")
        Observable<BaseResponse<LoginResponse>> phoneCaptchaActivateLoginAggregation(@Body com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody body);

        @POST("user/api/org-captcha-login")
        Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(@Body CaptchaLoginRequestBody body);

        @POST("user/api/bind-login-counter")
        Observable<BaseResponse<LoginResponse>> bindLoginCounter(@Body CaptchaLoginRequestBody body);

        @POST("user/api/check-invite-code")
        Observable<BaseResponse<Object>> checkInviteCode(@Body Map<String, Object> body);

        @POST("user/api/unbind-token-app")
        Observable<BaseResponse<Object>> unbindTokenApp(@Body Map<String, Object> body);

        @POST("user/api/verify-fund-account-phone-captcha")
        Observable<BaseResponse<Object>> verifyFundAccountPhoneCaptcha(@Body Map<String, Object> body);

        @POST("user/api/query-fund-account-email")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes>> queryFundAccountEmail(@Body Map<String, Object> body);

        @POST("user/api/query-fund-account-phone")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes>> queryFundAccountPhone(@Body Map<String, Object> body);
    }

    private final LoginApi loginApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), LoginApi.class);

    /**
     * Checks the SMS code sent to the phone (encrypted) for the code type, before the password
     * page of a sign-up (101) or a reset (102).
     */
    public Observable<BaseResponse<Object>> verifyCaptchaWithPhone(String areaCode, String captcha, String encryptedPhone, int type, int userType) {
        Map<String, Object> body = new HashMap<>();
        body.put("areaCode", areaCode);
        body.put("captcha", captcha);
        body.put("phoneNumber", encryptedPhone);
        body.put("type", type);
        body.put("userType", userType);
        return loginApi.verifyCaptchaWithPhone(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> resetLoginPwd(com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody body) {
        return loginApi.resetLoginPwd(body).compose(RxSchedulers.io_main());
    }

    /**
     * Sets the signed-in user's first login password (encrypted).
     */
    public Observable<BaseResponse<Object>> setLoginPwd(String encryptedPassword) {
        Map<String, Object> body = new HashMap<>();
        body.put("password", encryptedPassword);
        return loginApi.setLoginPwd(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> phoneCaptchaActivateLoginAggregation(com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody body) {
        return loginApi.phoneCaptchaActivateLoginAggregation(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(CaptchaLoginRequestBody body) {
        return loginApi.orgCaptchaLogin(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<LoginResponse>> bindLoginCounter(CaptchaLoginRequestBody body) {
        return loginApi.bindLoginCounter(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> checkInviteCode(String inviterCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("inviterCode", inviterCode);
        return loginApi.checkInviteCode(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> unbindTokenApp(int type, String captcha) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("captcha", captcha);
        return loginApi.unbindTokenApp(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> verifyFundAccountPhoneCaptcha(String fundAccount, String captcha, int type) {
        Map<String, Object> body = new HashMap<>();
        body.put("fundAccount", fundAccount);
        body.put("captcha", captcha);
        body.put("type", type);
        return loginApi.verifyFundAccountPhoneCaptcha(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes>> queryFundAccountEmail(String fundAccount) {
        Map<String, Object> body = new HashMap<>();
        body.put("fundAccount", fundAccount);
        return loginApi.queryFundAccountEmail(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes>> queryFundAccountPhone(String fundAccount) {
        Map<String, Object> body = new HashMap<>();
        body.put("fundAccount", fundAccount);
        return loginApi.queryFundAccountPhone(body).compose(RxSchedulers.io_main());
    }

    /**
     * Whether the signed-in user is trade-logged-in (status 1).
     */
    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.TradeStatusResponse>> getTradeStatus() {
        return accountApi.getTradeStatus().compose(RxSchedulers.io_main());
    }

    // Requests of the profile and password screens of the signed-in user.
    interface ProfileApi {
        @POST("user/api/update-base-user-info")
        Observable<BaseResponse<Object>> updateBaseUserInfo(@Body com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody body);

        @POST("user/api/update-login-pwd")
        Observable<BaseResponse<Object>> updateLoginPwd(@Body com.yx.basic.model.http.api.user.request.UpdateLoginPwdRequestBody body);

        @POST("user/api/verify-replace-phone")
        Observable<BaseResponse<Object>> verifyReplacePhone(@Body com.yx.basic.model.http.api.user.request.VerifyReplaceRequestBody body);

        @POST("user/api/replace-phone")
        Observable<BaseResponse<Object>> replacePhone(@Body com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody body);

        @POST("user/api/check-trade-pwd-2fa")
        Observable<BaseResponse<Object>> checkTradePwd2FA(@Body Map<String, String> body);

        @POST("user/api/update-trade-pwd-2fa")
        Observable<BaseResponse<Object>> updateTradePwd2FA(@Body com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody body);

        @POST("user/api/change-email")
        Observable<BaseResponse<Object>> changeEmail(@Body Map<String, String> body);

        @POST("user/api/list-login-log")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse>> getListLoginLog(@Body Map<String, String> body);
    }

    private final ProfileApi profileApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), ProfileApi.class);

    public Observable<BaseResponse<Object>> updateBaseUserInfo(com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody body) {
        return profileApi.updateBaseUserInfo(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> updateLoginPwd(com.yx.basic.model.http.api.user.request.UpdateLoginPwdRequestBody body) {
        return profileApi.updateLoginPwd(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> verifyReplacePhone(com.yx.basic.model.http.api.user.request.VerifyReplaceRequestBody body) {
        return profileApi.verifyReplacePhone(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> replacePhone(com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody body) {
        return profileApi.replacePhone(body).compose(RxSchedulers.io_main());
    }

    /** Checks the trade password (encrypted) before it is changed. */
    public Observable<BaseResponse<Object>> checkTradePwd2FA(String encryptedPassword) {
        return profileApi.checkTradePwd2FA(password(encryptedPassword)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> updateTradePwd2FA(com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody body) {
        return profileApi.updateTradePwd2FA(body).compose(RxSchedulers.io_main());
    }

    /** Binds the e-mail address, proven by the code sent to it and the login password (encrypted). */
    public Observable<BaseResponse<Object>> changeEmail(String captcha, String email, String encryptedPassword) {
        Map<String, String> body = password(encryptedPassword);
        body.put("captcha", captcha);
        body.put("email", email);
        return profileApi.changeEmail(body).compose(RxSchedulers.io_main());
    }

    /** The signed-in user's login records; an empty device id gives those of every device. */
    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse>> getListLoginLog(String deviceId) {
        Map<String, String> body = new HashMap<>();
        body.put("deviceID", deviceId);
        return profileApi.getListLoginLog(body).compose(RxSchedulers.io_main());
    }

    interface SettingsApi {
        @POST("user/api/unregister")
        Observable<BaseResponse<Object>> unRegister();

        @POST("user/api/enable-biometric-login")
        Observable<BaseResponse<Map<String, String>>> enableBiometricLogin();

        @POST("user/api/biometric-login")
        Observable<BaseResponse<LoginResponse>> biometricLogin(@Body Map<String, String> body);

        @GET("user/api/get-all-login-device")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse>> getAllLoginDevice();

        @POST("user/api/kickout-token")
        Observable<BaseResponse<Object>> kickoutToken(@Body Map<String, String> body);

        @POST("user/api/modify-device-name")
        Observable<BaseResponse<Object>> modifyDeviceName(@Body Map<String, String> body);
    }

    private final SettingsApi settingsApi = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), SettingsApi.class);

    /** Deregisters the signed-in user: the account and its sessions end. */
    public Observable<BaseResponse<Object>> unRegister() {
        return settingsApi.unRegister().compose(RxSchedulers.io_main());
    }

    /** A biometric login key for the signed-in user (data: biometricKey). */
    public Observable<BaseResponse<Map<String, String>>> enableBiometricLogin() {
        return settingsApi.enableBiometricLogin().compose(RxSchedulers.io_main());
    }

    /** Signs in with a biometric login key. */
    public Observable<BaseResponse<LoginResponse>> biometricLogin(String biometricKey) {
        Map<String, String> body = new HashMap<>();
        body.put("biometricKey", biometricKey);
        return settingsApi.biometricLogin(body).compose(RxSchedulers.io_main());
    }

    /** The devices logged in to the signed-in user's account. */
    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse>> getAllLoginDevice() {
        return settingsApi.getAllLoginDevice().compose(RxSchedulers.io_main());
    }

    /** Logs the account out on the device. */
    public Observable<BaseResponse<Object>> kickoutToken(String deviceId) {
        Map<String, String> body = new HashMap<>();
        body.put("deviceID", deviceId);
        return settingsApi.kickoutToken(body).compose(RxSchedulers.io_main());
    }

    /** Renames the device in the account's device list. */
    public Observable<BaseResponse<Object>> modifyDeviceName(String deviceId, String deviceName) {
        Map<String, String> body = new HashMap<>();
        body.put("deviceID", deviceId);
        body.put("deviceName", deviceName);
        return settingsApi.modifyDeviceName(body).compose(RxSchedulers.io_main());
    }
}
