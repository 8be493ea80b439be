/*
 * Static helpers for the app's account flows: login result handling, captcha requests, logout and
 * guest login, token and user-info refresh, client and fund-account selection, and trade-password
 * authentication by text field, 2FA digit grid or biometrics. Most methods build a UserLoader
 * request, wrap it in WithLoading and the activity's lifecycle binding, and handle the reply in a
 * ResponseObserver, writing results into the shared UserInfo and SecureManager singletons. Login
 * runs in a fixed order: the settings comparison, then the UserManager login and history save,
 * then an optional password-set or client-pick step, then an environment check before the activity
 * finishes. Trade authentication reports through TradeAuthCallback; the password dialogs close
 * before their request is sent, and several of them offer a retry through showTradePasswordError.
 * The one mutable static, queryingBmpToken, stops a second BMP token query from starting while one
 * is still running.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.login.ListItem;
import com.fentalor.stock.module.user.login.LoginUserStore;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.DialogAuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.strategy.StrategyLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.AdvertisingPopResponse;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import callback.InvokeCallback;
import callback.ResultCallback;
import feature.FeatureChecker;
import jump.AppJumpHelper;
import kotlin.Unit;
import app.message.MessageCenter;
import observer.ResponseObserver;
import com.trello.rxlifecycle4.LifecycleTransformer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class UserUtil {

    /**
     * True while no BMP token query is running. fetchBmpQuoteToken clears it before sending, and
     * resetBmpQueryFlag sets it back in doFinally, so a call made while a query is in flight
     * returns early.
     */
    private static boolean queryingBmpToken = true;

    /**
     * The standard login entry point. The success step waits for checkEnvBeforeAction and then
     * finishes the activity with RESULT_OK. The callback runs only when a login password must
     * still be set (see handleLoginWithClients).
     */
    public static void handleLoginResult(BaseActivity baseActivity, boolean selectClient, boolean checkLoginPwd, BaseResponse baseResponse, InvokeCallback callback) {
        handleLoginWithCallbacks(baseActivity, selectClient, checkLoginPwd, baseResponse, callback, () -> navigateAfterEnvCheck(baseActivity));
    }

    /**
     * A visitor gets one two-line marquee carrying the permission notice. Anyone else has the
     * marquee list cleared, and the bar is dismissed because itemList stays empty when marqueeItem
     * is null.
     */
    public static void showPermissionNotice(NotificationBar notificationBar, boolean isVisitor) {
        NotificationBar.MarqueeItem marqueeItem = null;
        if (isVisitor) {
            marqueeItem = new NotificationBar.MarqueeItem();
            marqueeItem.setMessage(ResUtils.getString(R.string.permission_out_tip));
            marqueeItem.setType(3);
            MessageStrategy strategy = new MessageStrategy();
            strategy.setClickClose(0);
            strategy.setClickResult(0);
            strategy.setMaxLine(2);
            marqueeItem.setStrategy(strategy);
        } else {
            notificationBar.clearMarqueeList();
        }
        ArrayList<NotificationBar.MarqueeItem> itemList = new ArrayList<>();
        if (marqueeItem != null) {
            itemList.add(marqueeItem);
        }
        if (!itemList.isEmpty()) {
            notificationBar.setMarqueeDataList(itemList);
            notificationBar.showMarqueeNotification();
        } else {
            notificationBar.dismissMarqueeNotification();
        }
    }

    /**
     * && binds tighter than ||, so this reads as (more than one available fund account and
     * VA_SWITCH_ACCOUNT enabled) or ORDER_DAYMARGIN_HK supported. For example, a user with a
     * single account still gets true when the day-margin feature is on.
     */
    public static boolean canSwitchFundAccount() {
        return SingleManager.getUserInfo().getAvailableFundAccountList().size() > 1
                && FeatureChecker.isEnabled(Feature.VA_SWITCH_ACCOUNT)
                || SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK);
    }

    /**
     * Needs at least two crypto fund accounts and the VA_SWITCH_ACCOUNT flag. Unlike
     * canSwitchFundAccount, no feature bypasses the account count.
     */
    public static boolean canSwitchCryptoAccount() {
        return SingleManager.getUserInfo().getAvailableCryptosFundAccountList().size() > 1
                && FeatureChecker.isEnabled(Feature.VA_SWITCH_ACCOUNT);
    }

    /**
     * Both current-account helpers look up the fund account stored in UserInfo. They return an
     * empty string when that account is not in the account status list.
     */
    public static String getCurrentAccountLabel() {
        return getAccountLabelByFund(SingleManager.getUserInfo().getFundAccount());
    }

    public static String getCurrentAccountType() {
        return getAccountTypeByFund(SingleManager.getUserInfo().getFundAccount());
    }

    /**
     * The checks run in a fixed order and the first match wins: business type 302, then 600, then
     * 700, then margin, then crypto, otherwise cash. An account that is margin and also carries
     * type 700 therefore gets the daily-margin text.
     */
    public static String getAccountTypeText(LoginResponse.FundAccount fundAccount) {
        return fundAccount.containBusinessType("302") ?
                ResUtils.getString(R.string.account_type_us_option) :
                fundAccount.containBusinessType("600") ?
                        ResUtils.formatString(R.string.fund_allot_short_sell, ResUtils.getString(R.string.us_account)) :
                        fundAccount.containBusinessType("700") ?
                                ResUtils.getString(R.string.account_type_daily_margin) :
                                fundAccount.isMargin() ?
                                        ResUtils.getString(R.string.account_type_margin) :
                                        fundAccount.isCrypto() ?
                                                ResUtils.getString(R.string.virtual_asset_account) :
                                                ResUtils.getString(R.string.account_type_cash);
    }

    /**
     * Local user info is cleared before the logout request is built, so the app is logged out
     * whatever the server answers. Both observer callbacks are empty, so neither result nor error
     * is acted on.
     */
    public static void logoutUser() {
        SingleManager.getUserInfo().clearUserInfo();
        new UserLoader()
                .logout()
                .subscribe(new NextObserver<BaseResponse<Integer>>() {
                    @Override
                    public void onNext(BaseResponse<Integer> response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Requests a captcha for the signed-in user, with four outcomes. Success starts the countdown.
     * Code 300302 also starts the countdown but toasts the server message. Any other code toasts
     * the message and re-enables the button. A transport error re-enables the button. This method
     * only ever re-enables the button; it never disables it.
     */
    public static void requestCaptchaWithToken(int type, CountDownTimer countDown, BaseActivity activity, View button) {
        UserLoader userLoader = new UserLoader();
        userLoader.getCaptchaWithToken(type)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> captchaResponseBaseResponse) {
                        if (captchaResponseBaseResponse.isSuccess()) {
                            if (countDown != null) {
                                countDown.start();
                            }

                            CaptchaResponse data = captchaResponseBaseResponse.getData();
                            // Outside release builds, the captcha data is posted on the RxBus for
                            // any subscriber to use, but only when the response carries a captcha
                            // and the key_fill_captcha setting (default true) is on.
                            if (!Global.isReleaseBuildMode()
                                    && data != null
                                    && !TextUtils.isEmpty(data.getCaptcha())
                                    && com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(data);
                            }
                        } else if (captchaResponseBaseResponse.getCode() == 300302) {
                            // For code 300302 the button stays disabled and the countdown runs as
                            // on success; only the toast differs.
                            if (countDown != null) {
                                countDown.start();
                            }
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                        } else {
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, so ResponseObserver's default error handling
                        // still applies before the button is re-enabled.
                        super.onError(e);
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Sends the code to the given email for the given type. Outcome handling matches
     * requestCaptchaWithToken.
     */
    public static void requestEmailCaptcha(String email, int type, CountDownTimer countDown, BaseActivity activity, View button) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        body.setType(type);
        body.setEmail(email);
        userLoader.getEmailCaptcha(body)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> captchaResponseBaseResponse) {
                        if (captchaResponseBaseResponse.isSuccess()) {
                            if (countDown != null) {
                                countDown.start();
                            }

                            CaptchaResponse data = captchaResponseBaseResponse.getData();
                            if (!Global.isReleaseBuildMode()
                                    && data != null
                                    && !TextUtils.isEmpty(data.getCaptcha())
                                    && com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(data);
                            }
                        } else if (captchaResponseBaseResponse.getCode() == 300302) {
                            if (countDown != null) {
                                countDown.start();
                            }
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                        } else {
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * The email captcha variant that also names the client id, sent through
     * getSelectedEmailCaptcha. Outcome handling matches requestCaptchaWithToken.
     */
    public static void requestSelectedEmailCaptcha(String clientId, String email, int type, CountDownTimer countDown, BaseActivity activity, View button) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        body.setClientId(clientId);
        body.setType(type);
        body.setEmail(email);
        userLoader.getSelectedEmailCaptcha(body)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> captchaResponseBaseResponse) {
                        if (captchaResponseBaseResponse.isSuccess()) {
                            if (countDown != null) {
                                countDown.start();
                            }

                            CaptchaResponse data = captchaResponseBaseResponse.getData();
                            if (!Global.isReleaseBuildMode()
                                    && data != null
                                    && !TextUtils.isEmpty(data.getCaptcha())
                                    && com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(data);
                            }
                        } else if (captchaResponseBaseResponse.getCode() == 300302) {
                            if (countDown != null) {
                                countDown.start();
                            }
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                        } else {
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * The plain phone captcha. Passing an empty ticket and randStr makes sendCaptchaWithTicket
     * take the getCaptcha path.
     */
    public static void sendPhoneCaptcha(String areaCode, String phoneNumber, int type, CountDownTimer countDown, BaseActivity activity, View button, boolean isSet) {
        sendCaptchaWithTicket(areaCode, phoneNumber, type, countDown, activity, button, isSet, "", "");
    }

    /**
     * The phone number is encrypted with PasswordEncryptor before sending. userType is 1 when
     * isSet is true, otherwise 0.
     */
    public static void sendCaptchaWithTicket(String areaCode, String phoneNumber, int type, CountDownTimer countDown, BaseActivity activity, View button, boolean isSet, String ticket, String randStr) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        body.setAreaCode(areaCode);
        body.setType(type);
        body.setPhoneNumber(PasswordEncryptor.encrypt(phoneNumber));
        body.setUserType(isSet ? 1 : 0);
        Observable<BaseResponse<CaptchaResponse>> observable;

        // A non-empty ticket switches to getCaptchaWithTicket and adds randStr. A null or empty
        // ticket uses getCaptcha, and randStr is not sent.
        if (ticket != null && !ticket.isEmpty()) {
            body.setTicket(ticket);
            body.setRandStr(randStr);
            observable = userLoader.getCaptchaWithTicket(body);
        } else {
            observable = userLoader.getCaptcha(body);
        }
        observable.compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> captchaResponseBaseResponse) {
                        // Outcome handling matches requestCaptchaWithToken, including the RxBus
                        // post of the captcha in non-release builds.
                        if (captchaResponseBaseResponse.isSuccess()) {
                            if (countDown != null) {
                                countDown.start();
                            }
                            CaptchaResponse data = captchaResponseBaseResponse.getData();
                            if (!Global.isReleaseBuildMode()
                                    && data != null
                                    && !TextUtils.isEmpty(data.getCaptcha())
                                    && com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(data);
                            }
                        } else if (captchaResponseBaseResponse.getCode() == 300302) {
                            if (countDown != null) {
                                countDown.start();
                            }
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                        } else {
                            Tip.showShortToast(captchaResponseBaseResponse.getMsg());
                            if (button != null) {
                                button.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * If UserInfo.compareSetting accepts the response, the login goes straight through. Otherwise
     * a non-cancelable dialog forces a choice. The local-settings button logs in and uploads the
     * device settings; the account-settings button just logs in. Either way the callback receives
     * the LoginResponse after the login history is saved.
     */
    public static void handleLoginResponse(BaseActivity activity, LoginResponse loginResponse, Consumer callback) {
        if (SingleManager.getUserInfo().compareSetting(loginResponse)) {
            SingleManager.getUserManager().login(loginResponse);
            saveLoginHistory(loginResponse);
            callback.accept(loginResponse);
        } else {
            Tip.showMessageConfirmDialog(
                    activity,
                    ResUtils.getString(R.string.settings_unmatch_message),
                    ResUtils.getString(R.string.settings_unmatch_local),
                    () -> modifyConfigAndLogin(loginResponse, activity, callback),
                    ResUtils.getString(R.string.settings_unmatch_account),
                    () -> loginAndNotify(loginResponse, callback)
            ).setCancelable(false);
        }
    }


    /**
     * Reloads the aggregated user info and saves it, then resets quote permissions; a failed
     * user-info response becomes an error. The untyped callback receives the QuoteHttpResponse on
     * success or the Throwable on failure, so it sees either type.
     */
    public static void refreshQuoteAuth(Activity activity, boolean hasLoading, LifecycleTransformer transformer, Consumer callback) {
        // The loading indicator is shown only when hasLoading is true, and the same flag controls
        // its dismissal in both outcomes.
        if (hasLoading) {
            Tip.showDefaultLoading(activity);
        }
        UserLoader userLoader = new UserLoader();
        userLoader.getUserInfoAggregation().flatMap(baseResponse -> refreshQuotePermission(baseResponse))
                .compose(transformer)
                .subscribe(new ResponseObserver<QuoteHttpResponse>() {
                    @Override
                    public void onNext(QuoteHttpResponse baseResponse) {
                        if (hasLoading) {
                            Tip.dismissLoading();
                        }
                        if (callback != null) callback.accept(baseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (hasLoading) {
                            Tip.dismissLoading();
                        }
                        if (callback != null) callback.accept(e);
                    }
                });
    }

    /**
     * Returns false when UserInfo does not ask for the open-account jump. Otherwise it opens the
     * account application page in a web view with openAccount=1 and returns true.
     */
    public static boolean openAccountIfNeeded(Context context) {
        if (!SingleManager.getUserInfo().isJumpOpenAccount()) return false;
        CommonWebViewActivity.start(context, "",
                HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1")));
        return true;
    }

    /**
     * Does nothing when the user is not logged in. onLogoutSuccess and onLogoutError ignore the
     * request's result. The clearing and the login screen do not depend on that result, and a null
     * context only skips the screen.
     */
    public static void logoutAndClear(Context context) {
        if (!SingleManager.getUserInfo().isLogin()) return;
        new UserLoader()
                .logout()
                .subscribe(
                        baseResponse -> onLogoutSuccess(baseResponse),
                        throwable -> onLogoutError(throwable)
                );
        SingleManager.getUserInfo().clearUserInfo();
        if (context != null) {
            LoginActivity.start(context);
        }
    }

    /**
     * Returns false for a logged-out user or one without a bound fund account. With SETTING_2FA
     * only isAuthStatus counts; without it, an authMode of client in any letter case also gives
     * true. Example: no 2FA, authStatus false and authMode CLIENT give true.
     */
    public static boolean needsTradeLogin() {
        UserInfo info = SingleManager.getUserInfo();
        if (!info.isLogin()) {
            return false;
        }
        if (!info.isHasBindFundAccount()) {
            return false;
        }
        boolean twoFactor = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
        if (twoFactor) {
            return info.isAuthStatus();
        } else {
            return info.isAuthStatus() || "client".equalsIgnoreCase(info.getAuthMode());
        }
    }

    /**
     * The first two guards repeat needsTradeLogin's guards, so logged-out or unbound users get
     * false rather than the negation's true.
     */
    public static boolean shouldPromptFundAccountBind() {
        UserInfo info = SingleManager.getUserInfo();
        if (!info.isLogin()) {
            return false;
        }
        if (!info.isHasBindFundAccount()) {
            return false;
        }
        return !needsTradeLogin();
    }

    /**
     * Biometric auth runs only when three conditions hold: ORDER_FACEFINGERPRINT or SETTING_2FA is
     * supported, SecureManager allows authentication, and the trade biometric lock is on. Every
     * other combination falls back to the trade password dialog.
     */
    public static void handleTradeAuthEntry(FragmentActivity activity, TradeAuthCallback callback) {
        boolean gateEnabled = SingleManager.getFeatureStrategy()
                .isSupportFeaturesOr(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA);
        if (gateEnabled) {
            if (SecureManager.INSTANCE.canAuthenticateAllowed()) {
                if (SecureManager.INSTANCE.isTradeBiometricLockOn()) {
                    authenticateBiometric(activity, callback);
                } else {
                    showTradePasswordDialog(activity, callback);
                }
            } else {
                showTradePasswordDialog(activity, callback);
            }
        } else {
            showTradePasswordDialog(activity, callback);
        }
    }

    /**
     * Stricter than the gate in handleTradeAuthEntry: ORDER_FACEFINGERPRINT and SETTING_2FA must
     * both be supported (And instead of Or), plus SecureManager must allow authentication.
     */
    public static boolean isBiometricAuthEnabled() {
        return SingleManager.getFeatureStrategy()
                .isSupportFeaturesAnd(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)
                && SecureManager.INSTANCE.canAuthenticateAllowed();
    }

    /**
     * With SETTING_2FA this returns the grid login dialog in onlyVerify mode, and account is not
     * used. Otherwise a bottom sheet asks for the fund account's password. It returns null when
     * the layout fails to build or account is null, and confirming runs verifyFundAccountPsw.
     */
    public static YXDialog showTradePasswordInput(
            FragmentActivity activity,
            String account,
            TradeAuthCallback callback
    ) {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return createTradePwd2FALoginDialog(activity, true, callback);
        }
        UserLoader userLoader = new UserLoader();
        YXDialog securitiesDialog = Tip.createDialogFromLayout(activity, R.layout.dialog_fund_allocate_trade_password_input, false);
        if (securitiesDialog == null || account == null) return null;
        Window allocatePswInputWin = securitiesDialog.getWindow();
        // The window is full width (-1 is MATCH_PARENT), anchored to the bottom, with the
        // bottom-sheet animation and a 0.3 dim.
        WindowManager.LayoutParams wlp = allocatePswInputWin.getAttributes();
        wlp.windowAnimations = R.style.bottom_dialog_anim_style;
        wlp.dimAmount = 0.3f;
        wlp.width = -1;
        allocatePswInputWin.setGravity(Gravity.BOTTOM);
        TextView titleTv = securitiesDialog.findViewById(R.id.title_tv);
        View closeIv = securitiesDialog.findViewById(R.id.iv_close);
        View confirmTv = securitiesDialog.findViewById(R.id.submit_btn);
        TextView inputTips = securitiesDialog.findViewById(R.id.tv_input_tip);
        DialogAuthInputView inputView = securitiesDialog.findViewById(R.id.password_et);
        String fundAccountTipInput = ResUtils.formatString(R.string.fund_allocate_trade_psw_input_pattern, account);
        inputTips.setText(fundAccountTipInput);
        // Colors the account number inside the tip with the primary color.
        ViewVisibilityUtils.highlightText(
                inputTips, account,
                ResUtils.getColor(R.color.colorPrimary), false, null);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            titleTv.setText(R.string.input_trade_password);
            inputView.setHintText(R.string.input_trade_password);
        } else {
            titleTv.setText(R.string.please_enter_the_securities_account_password);
            inputView.setHintText(R.string.please_enter_the_securities_account_password);
        }
        // Closing reports onFailed(-1, "") before dismissing, the same cancel signal the other
        // trade dialogs here send.
        closeIv.setOnClickListener(view -> onCloseDialog(callback, securitiesDialog, view));
        confirmTv.setOnClickListener(view -> verifyFundAccountPsw(inputView, securitiesDialog, activity, userLoader, account, callback, view));
        inputView.postDelayed(inputView::forceInputViewGetFocus, 100);
        return securitiesDialog;
    }

    /**
     * A bottom sheet showing the account and a password field. Confirm stays disabled until the
     * field has text. Submitting dismisses the sheet and passes the password to the RxJava
     * Function; the Function's return value is discarded.
     */
    public static YXDialog showSwitchAccountPasswordDialog(
            Activity activity,
            String account,
            Function callback
    ) {
        YXDialog inputDialog = Tip.createDialogFromLayout(activity, R.layout.dialog_switch_trade_account_password_input, false);
        if (inputDialog == null) return null;
        Window inputWindow = inputDialog.getWindow();
        WindowManager.LayoutParams wlp = inputWindow.getAttributes();
        wlp.windowAnimations = R.style.bottom_dialog_anim_style;
        wlp.width = -1;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        wlp.height = -2;
        inputWindow.setGravity(Gravity.BOTTOM);
        View closeIv = inputDialog.findViewById(R.id.iv_close);
        View confirmTv = inputDialog.findViewById(R.id.submit_btn);
        TextView accountTv = inputDialog.findViewById(R.id.tv_account);
        DialogAuthInputView inputView = inputDialog.findViewById(R.id.password_et);
        inputView.setAfterTextChangeListener(editable -> updateConfirmEnabled(confirmTv, editable));
        accountTv.setText(account);
        closeIv.setOnClickListener(view -> dismissDialog(inputDialog, view));
        confirmTv.setOnClickListener(view -> submitPasswordInput(inputView, inputDialog, callback, view));
        inputView.postDelayed(inputView::forceInputViewGetFocus, 100);
        return inputDialog;
    }

    /**
     * Runs only for logged-in users. A successful aggregation response overwrites the stored user
     * info; other outcomes are left to ResponseObserver's defaults.
     */
    public static void refreshUserInfo() {
        UserInfo userInfo = SingleManager.getUserInfo();
        if (!userInfo.isLogin()) return;
        new UserLoader()
                .getUserInfoAggregation()
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> userInfoResponseBaseResponse) {
                        if (userInfoResponseBaseResponse.isSuccess()) {
                            userInfo.saveUserInfo(userInfoResponseBaseResponse.getData());
                        }
                    }
                });
    }

    /**
     * Fetches a BMP quote token only for guests. The feature must be supported, the user must not
     * be logged in, no quota info may be stored yet, and no query may be in flight.
     */
    public static void fetchBmpQuoteToken() {
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.BMP_QUOTE_HK)) {
            return;
        }
        if (SingleManager.getUserInfo().isLogin()) return;
        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getUserQuotaInfo())) return;
        if (!queryingBmpToken) return;
        // Cleared before subscribing. doFinally restores it on completion, error or disposal, so a
        // failed query can be tried again on the next call.
        queryingBmpToken = false;
        // filter drops unsuccessful responses, so onNext reads getData only from successful ones.
        new UserLoader().queryBMPQuoteToken()
                .filter(BaseResponse::isSuccess)
                .doFinally(() -> resetBmpQueryFlag())
                .subscribe(new ResponseObserver<BaseResponse<BMPTokenResp>>() {
                    @Override
                    public void onNext(BaseResponse<BMPTokenResp> baseResponse) {
                        // A login can complete while the request runs; a logged-in user's info is
                        // then not overwritten with guest quota.
                        if (SingleManager.getUserInfo().isLogin()) {
                            return;
                        }
                        SingleManager.getUserInfo().setUserQuotaInfo(
                                baseResponse.getData().getUserQuotaInfo());
                    }
                });
    }

    /**
     * Sends a trade logout only for a logged-in user with an opened account. The result is
     * ignored.
     */
    public static void tradeLogoutIfOpened() {
        UserInfo info = SingleManager.getUserInfo();
        if (info.isOpenedAccount() && info.isLogin()) {
            new UserLoader().tradeLogout().subscribe(new NextObserver<BaseResponse<Integer>>() {
                @Override
                public void onNext(BaseResponse<Integer> result) {
                }
            });
        }
    }

    public static String getHistoryAreaCode() {
        // 按机构类型选择默认区号
        boolean defaultMainland = Global.getAppType() == Organization.FUCE.getAppType()
                || Global.getAppType() == Organization.BETA.getAppType()
                || Global.getAppType() == Organization.YUANYU.getAppType();
        // A stored history area code wins. Otherwise the default is 86 for the three listed app
        // types and 852 for every other.
        return defaultMainland
                ? com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getString("key_user_history_area_code", "86")
                : com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getString("key_user_history_area_code", "852");
    }

    /**
     * Returns null without a dialog when the list is null or empty. Otherwise it shows only the
     * first entry's image. Tapping the image runs AdJumpHandler with that entry's jump type and
     * URL, then dismisses.
     */
    public static YXDialog showAdvertisingPopup(Activity activity, AdvertisingPopResponse advertProp) {
        if (advertProp.getList() == null || advertProp.getList().isEmpty()) {
            return null;
        }
        YXDialog advertDialog = Tip.createDialogFromLayout(activity, R.layout.dialog_advertising, true);
        // The attributes are written back with setAttributes, so the full width and zero
        // horizontal margin take effect.
        if (advertDialog.getWindow() != null) {
            WindowManager.LayoutParams params = advertDialog.getWindow().getAttributes();
            params.horizontalMargin = 0f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            advertDialog.getWindow().setAttributes(params);
        }
        ImageView advertIv = advertDialog.findViewById(R.id.iv_advert);
        View closeIv = advertDialog.findViewById(R.id.iv_advert_close);
        AdvertisingPopResponse.Data advertContent = advertProp.getList().get(0);
        ImageLoader.loadImage(activity, advertContent.getImageUrl(), R.drawable.icon_advert_place_holder, advertIv);
        closeIv.setOnClickListener(view -> closeAdvertDialog(advertDialog, view));
        advertIv.setOnClickListener(view -> onAdvertClick(activity, advertContent, advertDialog, view));
        advertDialog.show();
        return advertDialog;
    }

    private static void onLogoutError(Throwable throwable) {
        // Ignore errors on logout.
    }

    /**
     * Builds the service dialog and shows it at once. showBrokerDialog, showBrokerDialogForgot,
     * showBrokerDialogAlt and showBrokerDialogPlain do the same.
     */
    public static void showServiceDialog(BaseActivity activity) {
        Tip.showServiceDialog(activity).show();
    }

    private static void onLogoutSuccess(BaseResponse<Integer> baseResponse) {
        // Ignore response on logout.
    }

    /**
     * Searches the account status list linearly. The first entry whose fund account matches by
     * Objects.equals supplies the text, so a null argument matches a null account. Returns an
     * empty string when the list is null or nothing matches.
     */
    public static String getAccountTypeByFund(String fundAccount) {
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) return "";
        String accountType = "";
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                accountType = getAccountTypeText(account);
                break;
            }
        }
        return accountType;
    }

    /**
     * The short label uses its own order: 302, then 600, then isDailyMargin, margin, crypto (the
     * literal B) and cash. Unlike getAccountTypeText, it asks isDailyMargin rather than checking
     * business type 700.
     */
    public static String getAccountLabel(LoginResponse.FundAccount fundAccount) {
        return fundAccount.containBusinessType("302") ?
                ResUtils.getString(R.string.option_account_label) :
                fundAccount.containBusinessType("600") ?
                        ResUtils.getString(R.string.stock_label_short_self) :
                        fundAccount.isDailyMargin() ?
                                ResUtils.getString(R.string.daily_margin_account_label) :
                                fundAccount.isMargin() ?
                                        ResUtils.getString(R.string.margin_account_label) :
                                        fundAccount.isCrypto() ?
                                                "B" :
                                                ResUtils.getString(R.string.cash_account_label);
    }

    /**
     * The same lookup as getAccountTypeByFund, mapped through getAccountLabel.
     */
    public static String getAccountLabelByFund(String fundAccount) {
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) return "";
        String accountType = "";
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                accountType = getAccountLabel(account);
                break;
            }
        }
        return accountType;
    }

    private static void onAdvertClick(Activity activity, AdvertisingPopResponse.Data advertContent, YXDialog advertDialog, View view) {
        AdJumpHandler.handleJump(activity, advertContent.getJumpType(), advertContent.getJumpUrl());
        advertDialog.dismiss();
    }

    /**
     * The No button runs onNoAction, which does nothing, so only Yes triggers the caller's
     * listener.
     */
    public static YXDialog showNoTradePwdDialog(Activity ctx, Tip.ConfirmListener confirmed) {
        return Tip.showMessageConfirmDialog(ctx,
                ResUtils.getString(R.string.no_trade_password),
                ResUtils.getString(R.string.yes),
                confirmed,
                ResUtils.getString(R.string.no),
                () -> onNoAction());
    }

    /**
     * A flatMap step after setting the trade password. On success it marks the password as set and
     * requests a trade token with the password it receives, encrypted. On failure it reports
     * onFailed and toasts unless the callback declines. It then returns Observable.never(), which
     * emits nothing and never terminates, so the downstream observer is never called.
     */
    private static ObservableSource fetchTradeTokenOrFail(String fundAccount, TradeAuthCallback callback, BaseResponse responseBaseResponse) {
        if (responseBaseResponse.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().getTradeToken(PasswordEncryptor.encrypt(fundAccount));
        } else if (callback != null) {
            callback.onFailed(responseBaseResponse.getCode(), responseBaseResponse.getMsg());
        }
        if (callback == null || callback.shouldShowToast()) {
            Tip.showShortToast(responseBaseResponse.getMsg());
        }
        return Observable.never();
    }

    private static void showBrokerDialog(Activity activity) {
        Tip.showServiceDialog(activity).show();
    }

    /**
     * When SecureManager reports nothing enrolled, a message is shown and then the password dialog
     * opens. Otherwise system authentication starts; success goes to startFaceTouchVerify and
     * errors to handleBiometricError.
     */
    private static void authenticateBiometric(FragmentActivity activity, TradeAuthCallback callback) {
        if (SecureManager.INSTANCE.isNoneEnrolledByDefault()) {
            Tip.showMessageDialog(activity, ResUtils.getString(R.string.fail_to_get_system_touch_or_face),
                    () -> showTradePasswordFallback(activity, callback));
        } else {
            SecureManager.startAuth(activity, 1, 1,
                    () -> startFaceTouchVerify(activity, callback),
                    (code, msg) -> handleBiometricError(activity, callback, code, msg));
        }
    }

    /**
     * Biometrics only unlock the cached 2FA password, which the password flows store already
     * encrypted. It is sent to tradeLogin2FA as stored, with no further encrypt call.
     */
    private static Unit startFaceTouchVerify(FragmentActivity activity, TradeAuthCallback callback) {
        String cachePassword = SecureManager.INSTANCE.getTradePassword2fa();
        tradeLogin2FAWithCallback(activity, cachePassword,
                (suc, code, msg) -> handleBiometricResult(callback, activity, suc, code, msg));
        return null;
    }

    private static void showTradePasswordFallback(FragmentActivity activity, TradeAuthCallback callback) {
        showTradePasswordDialog(activity, callback);
    }

    /**
     * Code -12 turns the trade biometric lock off and asks for the password after a confirmation.
     * Codes -11, 5, 10 and 13 end the flow with no dialog and no callback. Any other code shows
     * the message and opens the password dialog.
     */
    private static Unit handleBiometricError(FragmentActivity activity, TradeAuthCallback callback, Integer code, String msg) {
        if (code == -12) {
            SecureManager.INSTANCE.setTradeBiometricLockSwitch(false);
            Tip.showConfirmMessage(activity,
                    ResUtils.getString(R.string.tips_title),
                    ResUtils.getString(R.string.face_touch_id_have_change_tips_1),
                    () -> showTradePasswordAfterFaceError(activity, callback));
        } else if (code == -11 || code == 5 || code == 10 || code == 13) {
            // no-op
        } else {
            Tip.showErrorMessage(msg);
            showTradePasswordDialog(activity, callback);
        }
        return null;
    }

    private static void showTradePasswordAfterFaceError(FragmentActivity activity, TradeAuthCallback callback) {
        showTradePasswordDialog(activity, callback);
    }

    /**
     * A package-level entry to the grid 2FA dialog, with onlyVerify chosen by the caller.
     */
    static YXDialog showTwoFactorLoginDialog(FragmentActivity activity, boolean onlyVerify, TradeAuthCallback callback) {
        return createTradePwd2FALoginDialog(activity, onlyVerify, callback);
    }

    /**
     * activity must be a FragmentActivity, since it is cast without a check. Opens the login
     * dialog in full trade-login mode (onlyVerify false).
     */
    public static YXDialog showTradePasswordDialog(Activity activity, TradeAuthCallback callback) {
        return showTradePasswordLogin((FragmentActivity) activity, false, callback);
    }

    /**
     * The filter for guest login. It logs the code and message when the response failed or carried
     * no data, and passes only successful responses that have data.
     */
    private static boolean isGuestLoginSuccess(BaseResponse<GuestLoginResponse> it) {
        if (!it.isSuccess() || it.getData() == null) {
            YXLog.e("UserUtil", "游客登陆失败，code=" + it.getCode() + "  msg=" + it.getMsg());
        }
        return it.isSuccess() && it.getData() != null;
    }

    /**
     * Sends the password as given, wrapped in WithLoading. Transport errors become a failed result
     * with code -1 and the network-error text.
     */
    private static void tradeLogin2FAWithCallback(Activity activity, String password, ResultCallback callback) {
        UserLoader userLoader = new UserLoader();
        userLoader.tradeLogin2FA(password)
                .compose(new WithLoading<>(activity))
                .subscribe(
                        baseResponse -> onTradeLogin2FAResult(callback, baseResponse),
                        throwable -> onLogin2FAError(callback, throwable)
                );
    }

    private static void onLogin2FAError(ResultCallback callback, Throwable throwable) {
        callback.onResult(false, -1, ResUtils.getString(R.string.network_error_try_again));
    }

    /**
     * Only a success starts the trade unlock window and marks the user trade-logged-in; the
     * callback gets the result either way.
     */
    private static void onTradeLogin2FAResult(ResultCallback callback, BaseResponse<Boolean> baseResponse) {
        if (baseResponse.isSuccess()) {
            SecureManager.INSTANCE.markTradeUnlockStart();
            SingleManager.getUserInfo().setTradeLogin(true);
        }
        callback.onResult(baseResponse.isSuccess(), baseResponse.getCode(), baseResponse.getMsg());
    }

    /**
     * The first-time set: no identity check. otherAccount is false, so the flow ends in trade
     * login.
     */
    public static YXDialog showNewTradePasswordDialog(Activity activity, TradeAuthCallback callback) {
        return showSetTradePasswordDialog(activity, false, false, callback);
    }

    /**
     * The same dialog with verifyIdentity true. When identity verification is supported, it opens
     * TradePwdIdentifyActivity instead and returns null.
     */
    public static YXDialog reopenSetTradePassword(Activity activity, TradeAuthCallback callback) {
        return showSetTradePasswordDialog(activity, false, true, callback);
    }

    /**
     * Two-step entry on a digit grid: the first full input is kept and the grid is cleared for
     * confirmation, and a matching second input is submitted. otherAccount is forwarded as
     * onlyVerify, so true ends with a trade token and false with trade login. Returns null when it
     * launches the identify screen or the layout fails to build.
     */
    public static YXDialog showSetTradePasswordDialog(Activity activity, boolean otherAccount, boolean verifyIdentity, TradeAuthCallback callback) {
        boolean identifySupported = SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        if (verifyIdentity && identifySupported) {
            TradePwdIdentifyActivity.launch(activity, true);
            return null;
        }
        YXDialog dialog = Tip.createDialogFromLayout(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.bottom_dialog_anim_style;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        ImageView closeIv = dialog.findViewById(R.id.close_iv);
        closeIv.setOnClickListener(view -> onCloseClick(dialog, callback, view));
        GridPasswordView passwordView = dialog.findViewById(R.id.grid_password_view);
        passwordView.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordView.setNormalBg(R.drawable.dialog_password_normal_bg);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            // This state is local to the listener, so each new dialog starts again at the first
            // entry.
            private String firstInput;
            private boolean isFirstInput = true;

            @Override
            public void onTextChanged(String s) {
            }

            @Override
            public void onInputFinish(String s) {
                // First completion: remember the value, retitle the dialog for confirmation and
                // clear the grid for the second entry.
                if (isFirstInput) {
                    isFirstInput = false;
                    firstInput = s;
                    titleTv.setText(R.string.confirm_trade_password);
                    passwordView.clearPassword();
                } else {
                    // On a mismatch the retry reopens this dialog with the same otherAccount and
                    // verifyIdentity true. If the identity feature is supported, the retry opens
                    // the identify screen instead of this dialog.
                    if (!TextUtils.equals(firstInput, s)) {
                        dialog.dismiss();
                        // 两次输入不一致，提示后重新打开设置弹窗
                        Tip.showConfirmWithAction(
                                activity,
                                ResUtils.getString(R.string.twise_password_no_match),
                                () -> showSetTradePasswordDialog(activity, otherAccount, true, callback),
                                ResUtils.getString(R.string.trade_pwd_input_again)
                        );
                    } else {
                        dialog.dismiss();
                        setTradePasswordAndLogin(activity, firstInput, otherAccount, callback);
                    }
                }
            }


        });
        passwordView.postDelayed(() -> passwordView.forceInputViewGetFocus(), 100);
        return dialog;
    }

    /**
     * A verify-only dialog that reuses the set-password layout: the title is changed and the tip
     * hidden. Closing reports onFailed(-1, ""); a full input is checked by
     * VerifyTradePasswordListener.
     */
    public static YXDialog showTradePasswordVerifyDialog(Activity activity, TradeAuthCallback callback) {
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createDialogFromLayout(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // The width is the screen width minus 15 dp on each side. Example: a 1080 px screen at
        // density 3 gives about 1080 - 45 * 2 = 990 px.
        wlp.width = UIUtil.getWindowScreenWidth(activity) - UIUtil.dip2px(15.0f) * 2;
        dialog.getWindow().setAttributes(wlp);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        View tipTv = dialog.findViewById(R.id.tip_tv);
        View closeIv = dialog.findViewById(R.id.close_iv);
        titleTv.setText(R.string.input_trade_password);
        tipTv.setVisibility(View.GONE);
        closeIv.setOnClickListener(view -> onCancelDialog(callback, dialog, view));
        GridPasswordView passwordView = dialog.findViewById(R.id.grid_password_view);
        passwordView.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordView.setNormalBg(R.drawable.dialog_password_normal_bg);
        passwordView.setOnPasswordChangedListener(new VerifyTradePasswordListener(dialog, userLoader, activity, callback));
        passwordView.postDelayed(() -> passwordView.forceInputViewGetFocus(), 100);
        return dialog;
    }

    /**
     * With a null list or fewer than two clients, the consumer gets true at once. Otherwise the
     * picker opens, and the chosen client goes through switchClientIdIfNeeded.
     */
    public static void showClientSelection(Activity activity, String clientCode, List clients, Consumer onClientSelect) {
        if (clients != null && clients.size() >= 2) {
            showClientSelectDialog(activity, clients,
                    (selectDialog, client) -> switchClientIdIfNeeded(clientCode, onClientSelect, activity, selectDialog, client));
        } else {
            onClientSelect.accept(true);
        }
    }

    private static boolean isPublicIpValid(BaseResponse<PublicIPResponse> publicIPResponseBaseResponse) {
        return publicIPResponseBaseResponse.isSuccess() && publicIPResponseBaseResponse.getData() != null;
    }

    /**
     * A null response saves nothing. The saved account is the typed login account when present,
     * otherwise the client id; login mode, area code and phone number are saved with it.
     */
    private static void saveLoginHistory(LoginResponse loginResponse) {
        if (loginResponse == null) return;
        String account;
        if (!TextUtils.isEmpty(loginResponse.getLoginInputAccount())) {
            account = loginResponse.getLoginInputAccount();
        } else {
            account = loginResponse.getClientId();
        }
        ListItem item = new ListItem(
                loginResponse.getLoginMode(),
                loginResponse.getAreaCode(),
                loginResponse.getPhoneNumber(),
                account
        );
        LoginUserStore.save(item);
    }

    private static Unit finishWithSuccess(BaseActivity baseActivity) {
        baseActivity.setResult(Activity.RESULT_OK);
        baseActivity.finish();
        return null;
    }

    private static void gotoIdentifyOnFailure(Activity activity, TradeAuthCallback callback, BaseResponse baseResponse) {
        TradePwdIdentifyActivity.start(activity);
        if (callback != null) {
            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
    }

    /**
     * Handles the server result of the biometric-triggered 2FA login. Codes 600003, 600007 and
     * 50002 switch both biometric locks off and clear the cached password, and the message then
     * opens the password dialog. Other failures only show the message and do not call the
     * callback.
     */
    private static Unit handleBiometricResult(TradeAuthCallback callback, FragmentActivity activity, Boolean suc, Integer code, String msg) {
        if (suc) {
            callback.onSuccess();
        } else if (code == 600003 ||
                code == 600007 ||
                code == 50002) {
            SecureManager secureManager = SecureManager.INSTANCE;
            secureManager.setTradeBiometricLockSwitch(false);
            secureManager.setAccountBiometricLockSwitch(false);
            secureManager.setTradePassword2fa("");
            Tip.showMessageDialog(activity, ResUtils.getString(R.string.biometric_unlocking_for_transactions_has_expired),
                    () -> retryTradePasswordDialog(activity, callback));
        } else {
            Tip.showErrorMessage(msg);
        }
        return null;
    }

    private static void retryTradePasswordDialog(FragmentActivity activity, TradeAuthCallback callback) {
        showTradePasswordDialog(activity, callback);
    }

    private static void onNoAction() {
        // no-op
    }

    /**
     * The Boolean from emitIfLoggedIn is ignored; its arrival only triggers the refresh request.
     */
    private static ObservableSource<BaseResponse<LoginResponse>> requestRefreshToken(Boolean bool) {
        return new UserLoader().refreshToken();
    }

    /**
     * Maps the refresh result. Success stores the token and expiration, notifies listeners,
     * re-fetches user info and yields false. Code 300101 clears the user and yields true. Any
     * other code throws, and map turns that into onError carrying the server message.
     */
    private static Boolean handleTokenResponse(BaseResponse<LoginResponse> response) {
        if (response.isSuccess()) {
            String token = response.getData().getToken();
            long expiration = response.getData().getExpiration();
            UserInfo userInfo = SingleManager.getUserInfo();
            userInfo.setToken(token);
            userInfo.setExpiration(expiration);
            userInfo.notifyChange();
            refreshUserInfo();
            return false;
        }
        if (response.getCode() == 300101) {
            SingleManager.getUserInfo().clearUserInfo();
            return true;
        } else {
            throw new RuntimeException(response.getMsg());
        }
    }

    private static void onCloseClick(YXDialog dialog, TradeAuthCallback callback, View itv) {
        dialog.dismiss();
        if (callback != null) {
            callback.onFailed(-1, "");
        }
    }

    /**
     * Hands the still-open dialog to the callback; the dialog is not dismissed here.
     */
    private static void onBioUnlockClick(TradeAuthCallback callback, YXDialog dialog, View tvBioUnlock) {
        if (callback != null) {
            callback.onBioUnlock(dialog);
        }
    }

    static void setTradePasswordAndLogin(Activity activity, String password, boolean onlyVerify, TradeAuthCallback callback) {
        submitTradePassword2FA(activity, password, onlyVerify, callback);
    }

    /**
     * Cancelling the error dialog counts as a failure and reports the original response's code and
     * message.
     */
    private static void onCancelListener(TradeAuthCallback callback, BaseResponse it, DialogInterface dialog) {
        if (callback != null) {
            callback.onFailed(it.getCode(), it.getMsg());
        }
    }

    /**
     * Shows the server message after a rejected trade password. With SETTING_2FA there are two
     * buttons: try again runs cancelCallback, which the listeners use to reopen their dialog, and
     * find password opens the identify screen and reports onFailed. Without 2FA only try again is
     * offered. If no dialog was built, it returns before attaching the cancel listener.
     */
    public static void showTradePasswordError(Activity activity,
                                              BaseResponse it,
                                              TradeAuthCallback callback, Tip.CancelListener cancelCallback) {
        Dialog dialog = null;
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            dialog = Tip.showMessageConfirmDialog(
                    activity,
                    it.getMsg(),
                    ResUtils.getString(R.string.trade_pwd_input_again),
                    cancelCallback::onCancel,
                    ResUtils.getString(R.string.find_password),
                    () -> gotoIdentifyOnFailure(activity, callback, it)
            );
        } else {
            dialog = Tip.showConfirmMessage(
                    activity,
                    it.getMsg(),
                    ResUtils.getString(R.string.trade_pwd_input_again),
                    cancelCallback::onCancel
            );
        }

        if (dialog == null) return;
        dialog.setOnCancelListener(dialog1 -> onCancelListener(callback, it, dialog1));
    }

    /**
     * The failure is reported before any dialog appears. With SETTING_2FA the user picks find
     * password or contact broker; otherwise only contact broker is offered.
     */
    public static void showFindPasswordDialog(Activity activity, BaseResponse it, TradeAuthCallback callback) {
        if (callback != null) {
            callback.onFailed(it.getCode(), it.getMsg());
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            Tip.showMessageConfirmDialog(
                    activity,
                    it.getMsg(),
                    ResUtils.getString(R.string.find_password),
                    () -> gotoTradePwdIdentify(activity),
                    ResUtils.getString(R.string.contact_broker),
                    () -> showBrokerDialogForgot(activity)
            );
            return;
        }
        Tip.showConfirmMessage(
                activity,
                it.getMsg(),
                ResUtils.getString(R.string.contact_broker),
                () -> showBrokerDialogAlt(activity)
        );
    }

    static void showLoginErrorDialog(Activity activity,
                                     BaseResponse it,
                                     TradeAuthCallback callback) {
        showAccountErrorDialog(activity, it, callback);
    }

    /**
     * Reports the failure, then shows the message with a confirm button that has no action and a
     * contact-broker button.
     */
    private static void showAccountErrorDialog(Activity activity, BaseResponse it, TradeAuthCallback callback) {
        if (callback != null) {
            callback.onFailed(it.getCode(), it.getMsg());
        }
        Tip.showMessageConfirmDialog(
                activity,
                it.getMsg(),
                ResUtils.getString(R.string.determine),
                null,
                ResUtils.getString(R.string.contact_broker),
                () -> showBrokerDialog(activity)
        );
    }

    /**
     * The local-settings branch: login is called with true. The language, line color and chart
     * type are then read back from UserInfo and uploaded before ModifyConfigObserver resumes the
     * login.
     */
    private static void modifyConfigAndLogin(LoginResponse loginResponse, BaseActivity activity, Consumer callback) {
        SingleManager.getUserManager().login(loginResponse, true);
        UserConfigRequest request = new UserConfigRequest();
        request.setLanguageHk(SingleManager.getUserInfo().getLanguageHk());
        request.setLineColorHk(SingleManager.getUserInfo().getLineColorHk());
        request.setQuoteChartHk(SingleManager.getUserInfo().getChartType());
        new UserLoader().modifyUserConfig(request)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ModifyConfigObserver(callback, loginResponse));
    }

    /**
     * The account-settings branch: an ordinary login, then the history save, then the callback.
     */
    private static void loginAndNotify(LoginResponse loginResponse, Consumer callback) {
        SingleManager.getUserManager().login(loginResponse);
        saveLoginHistory(loginResponse);
        callback.accept(loginResponse);
    }

    /**
     * The success step of handleLoginResult: finishing with RESULT_OK waits for the environment
     * check.
     */
    private static Unit navigateAfterEnvCheck(BaseActivity baseActivity) {
        checkEnvBeforeAction(baseActivity, () -> finishWithSuccess(baseActivity));
        return null;
    }

    private static void closeAdvertDialog(YXDialog advertDialog, View itv) {
        advertDialog.dismiss();
    }

    /**
     * CLEAR_TOP with NEW_TASK brings MainActivity forward and clears activities above it. The
     * callback runs right after startActivity returns, not after MainActivity appears.
     */
    private static void openMainActivity(BaseActivity baseActivity, InvokeCallback callback) {
        Intent intent = new Intent(baseActivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        baseActivity.startActivity(intent);
        callback.invoke();
    }

    /**
     * The response data must be a LoginResponse, since it is cast without a check.
     * needSetPwdCallback runs instead of loginSuccess when a login password is required and not
     * yet set.
     */
    public static void handleLoginWithCallbacks(BaseActivity baseActivity, boolean selectClient, boolean checkLoginPwd, BaseResponse baseResponse, InvokeCallback needSetPwdCallback, InvokeCallback loginSuccess) {
        handleLoginResponse(baseActivity, (LoginResponse) baseResponse.getData(),
                (Consumer<LoginResponse>) loginResponse -> handleLoginWithClients(checkLoginPwd, baseResponse, selectClient, baseActivity, loginSuccess, needSetPwdCallback, loginResponse));
    }

    /**
     * Opens the main trade route from whatever activity is on top.
     */
    private static void gotoMainTrade() {
        AppJumpHelper.jump(BaseApplication.getTopActivity(),
                "fentaLor-goto://main_trade");
    }

    private static void dismissDialog(YXDialog dialog, View it) {
        dialog.dismiss();
    }

    private static void updateConfirmEnabled(View confirmTv, Editable it) {
        confirmTv.setEnabled(it.length() > 0);
    }

    private static void resetBmpQueryFlag() {
        queryingBmpToken = true;
    }

    private static void onCloseDialog(TradeAuthCallback callback, YXDialog confirmDialog, View closeIv) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        confirmDialog.dismiss();
    }

    /**
     * An empty password keeps the sheet open and does nothing.
     */
    private static void submitPasswordInput(DialogAuthInputView inputView, YXDialog confirmDialog, Function callback, View confirmTv) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) return;
        confirmDialog.dismiss();
        // RxJava's Function.apply declares Throwable, so any failure is rethrown wrapped in
        // RuntimeException after the sheet has already been dismissed.
        try {
            callback.apply(password);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The trade-token path after setting the password: fetchTradeTokenOrFail either requests the
     * token or stalls with never(). A successful token stores the encrypted password, starts the
     * unlock window, marks trade login and calls onTradeTokenSuccess; a failed token reports
     * onFailed. Transport errors get only ResponseObserver's default handling.
     */
    private static void handleTradeLoginAuth(Observable<BaseResponse<LoginResponse>> observable, String password, TradeAuthCallback callback) {
        observable.flatMap((Function<BaseResponse<LoginResponse>, ObservableSource<BaseResponse<Boolean>>>) baseResponse -> fetchTradeTokenOrFail(password, callback, baseResponse))
                .subscribe(new ResponseObserver<BaseResponse<Boolean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse<Boolean> baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            SecureManager secureManager = SecureManager.INSTANCE;
                            secureManager.setTradePassword2fa(PasswordEncryptor.encrypt(password));
                            secureManager.markTradeUnlockStart();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onTradeTokenSuccess(baseResponse);
                            }
                        } else if (callback != null) {
                            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());

                        }
                    }
                });
    }

    /**
     * The trade-login path, shaped like handleTradeLoginAuth. Here the second request is
     * tradeLogin2FA, success calls onSuccess, and transport errors report onFailed(-1, message).
     */
    private static void tradeLoginAndSave(Observable<BaseResponse<LoginResponse>> observable, String password, TradeAuthCallback callback) {
        observable.flatMap((Function<BaseResponse<LoginResponse>, ObservableSource<BaseResponse<Boolean>>>) baseResponse -> tradeLogin2FAOnResponse(password, callback, baseResponse))
                .subscribe(new ResponseObserver<BaseResponse<Boolean>>() {
                    @Override
                    public void onNext(BaseResponse<Boolean> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            SecureManager secureManager = SecureManager.INSTANCE;
                            secureManager.setTradePassword2fa(PasswordEncryptor.encrypt(password));
                            secureManager.markTradeUnlockStart();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * The grid 2FA login sheet. Closing reports onFailed(-1, "") and then dismisses. The biometric
     * and forget-password links appear only when the callback exists and enables them; with a null
     * callback both stay hidden.
     */
    private static YXDialog createTradePwd2FALoginDialog(FragmentActivity activity, boolean onlyVerify, TradeAuthCallback callback) {
        UserLoader userLoader = new UserLoader();

        YXDialog securitiesDialog = Tip.createDialogFromLayout(activity, R.layout.dialog_trade_pwd_2fa_login, false);
        if (securitiesDialog == null) return null;
        View closeIv = securitiesDialog.findViewById(R.id.close_iv);
        closeIv.setOnClickListener(view -> onDialogCancel(callback, securitiesDialog, view));
        GridPasswordView passwordView = securitiesDialog.findViewById(R.id.grid_password_view);
        passwordView.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordView.setNormalBg(R.drawable.dialog_password_normal_bg);
        passwordView.postDelayed(() -> passwordView.forceInputViewGetFocus(), 100);
        passwordView.setOnPasswordChangedListener(new TradePwd2FALoginListener(securitiesDialog, activity, onlyVerify, userLoader, callback));
        View bioUnlockTv = securitiesDialog.findViewById(R.id.tvBioUnlock);
        bioUnlockTv.setVisibility(
                callback != null && callback.isBioUnlockEnabled() ? View.VISIBLE : View.GONE
        );
        bioUnlockTv.setOnClickListener(view -> onBioUnlockClick(callback, securitiesDialog, view));
        View forgetPasswordTv = securitiesDialog.findViewById(R.id.tvForgetPassword);
        forgetPasswordTv.setVisibility(
                callback != null && callback.isForgetPasswordEnabled() ? View.VISIBLE : View.GONE);
        forgetPasswordTv.setOnClickListener(view -> gotoForgetPassword(activity, view));
        return securitiesDialog;
    }



    private static void gotoTradePwdIdentify(Activity activity) {
        TradePwdIdentifyActivity.start(activity);
    }

    private static void gotoForgetPassword(FragmentActivity activity, View it) {
        TradePwdIdentifyActivity.start(activity);
    }

    /**
     * The counterpart of fetchTradeTokenOrFail for the trade-login path. On success it marks the
     * password set and sends tradeLogin2FA with the encrypted password. On failure it reports,
     * toasts unless suppressed, and returns never(), so nothing downstream runs.
     */
    private static ObservableSource tradeLogin2FAOnResponse(String password, TradeAuthCallback callback, BaseResponse<LoginResponse> baseResponse) {
        if (baseResponse.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().tradeLogin2FA(PasswordEncryptor.encrypt(password));
        } else if (callback != null) {
            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
        if (callback == null || callback.shouldShowToast()) {
            Tip.showShortToast(baseResponse.getMsg());
        }
        return Observable.never();
    }

    /**
     * The new password is sent encrypted, wrapped in WithLoading. onlyVerify picks which second
     * request follows a successful set.
     */
    private static void submitTradePassword2FA(Activity activity, String password, boolean onlyVerify, TradeAuthCallback callback) {
        UserLoader userLoader = new UserLoader();
        SetTradePwdRequestBody body = new SetTradePwdRequestBody();
        body.setAppTraderPwd(PasswordEncryptor.encrypt(password));
        Observable<BaseResponse<LoginResponse>> observable =
                userLoader
                        .setTradePwd2FA(body)
                        .compose(new WithLoading<>(activity));
        if (onlyVerify) {
            handleTradeLoginAuth(observable, password, callback);
        } else {
            tradeLoginAndSave(observable, password, callback);
        }
    }

    /**
     * Empty input leaves the sheet open. Otherwise the sheet is dismissed and a loading indicator
     * shown through Tip rather than WithLoading; FundAccountVerifyObserver dismisses it in both
     * outcomes.
     */
    private static void verifyFundAccountPsw(DialogAuthInputView inputView, YXDialog securitiesDialog, FragmentActivity activity, UserLoader userLoader, String account, TradeAuthCallback callback, View confirmTv) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) return;
        securitiesDialog.dismiss();
        Tip.showDefaultLoading(activity);
        userLoader.verifyFundAccountWithPsw(account, PasswordEncryptor.encrypt(password))
                .subscribe(new FundAccountVerifyObserver(callback));
    }

    private static void onDialogCancel(TradeAuthCallback callback, YXDialog securitiesDialog, View itv) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        securitiesDialog.dismiss();
    }

    /**
     * The non-2FA trade password check. onlyVerify uses verifyTradePassword, otherwise tradeLogin.
     * Either request is sent encrypted after the dialog is dismissed, and TradeLoginObserver ends
     * the loading started here.
     */
    private static void verifyTradeLogin(DialogAuthInputView inputView, YXDialog securitiesDialog, FragmentActivity activity, boolean onlyVerify, UserLoader userLoader, TradeAuthCallback callback, View confirmTv) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) return;
        securitiesDialog.dismiss();
        Tip.showDefaultLoading(activity);
        String encPwd = PasswordEncryptor.encrypt(password);
        Observable<BaseResponse<Boolean>> observable;
        if (onlyVerify) {
            observable = userLoader.verifyTradePassword(encPwd);
        } else {
            observable = userLoader.tradeLogin(encPwd);
        }
        observable.subscribe(new TradeLoginObserver(password, onlyVerify, callback, activity));
    }

    private static void onCancelDialog(TradeAuthCallback callback, YXDialog mDialog, View itv) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        mDialog.dismiss();
    }

    /**
     * Skips empty codes and the code 0. A failed merge is only logged.
     */
    public static void mergeSubscribeStrategy(String strategyCode) {
        if (!TextUtils.isEmpty(strategyCode) && !"0".equals(strategyCode)) {
            new StrategyLoader()
                    .mergeSubscribeStrategy(strategyCode)
                    .subscribe(new ResponseObserver<BaseResponse<Boolean>>() {
                        @Override
                        public void onNext(BaseResponse<Boolean> response) {
                            super.onNext(response);
                            if (!response.isSuccess()) {
                                YXLog.e("UserUtil", response.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Only a true result shows the success toast and runs the callback; false or null ends with
     * neither.
     */
    private static void notifyLoginSuccess(InvokeCallback callback, Boolean isSuccess) {
        if (isSuccess != null && isSuccess) {
            Tip.showShortToast(ResUtils.getString(R.string.login_success));
            callback.invoke();
        }
    }

    /**
     * A null client, when nothing is selected, does nothing and leaves the picker open. clientCode
     * must not be null, since equals is called on it. Picking the current client accepts true
     * without a request; another client is switched on the server and SwitchClientObserver handles
     * the reply.
     */
    private static void switchClientIdIfNeeded(String clientCode, Consumer consumer, Activity activity, YXDialog selectDialog, LoginResponse.Client client) {
        if (client == null) return;
        if (clientCode.equals(client.getClientId())) {
            consumer.accept(true);
        } else {
            new UserLoader()
                    .switchClientId(new SwitchClientIdReq(client.getClientId(), client.getClientName()))
                    .compose(new WithLoading<>(activity))
                    .subscribe(new SwitchClientObserver(selectDialog, consumer));
        }
    }

    private static void showBrokerDialogForgot(Activity activity) {
        Tip.showServiceDialog(activity).show();
    }

    private static void showBrokerDialogAlt(Activity activity) {
        Tip.showServiceDialog(activity).show();
    }

    /**
     * The missing-login-password check comes first; when it applies, client selection and
     * loginSuccess are skipped entirely. Client selection needs more than one client and
     * selectClient; otherwise the success toast and loginSuccess run directly. The client list is
     * read from the original response, not from the loginResponse argument.
     */
    private static void handleLoginWithClients(boolean checkLoginPwd, BaseResponse<LoginResponse> it, boolean selectClient, BaseActivity baseActivity, InvokeCallback loginSuccess, InvokeCallback needSetPwdCallback, LoginResponse loginResponse) {
        if (!SingleManager.getUserInfo().isSetLoginPwd() && checkLoginPwd) {
            if (needSetPwdCallback != null) {
                needSetPwdCallback.invoke();
            }
        } else {
            List<LoginResponse.Client> clients = it.getData().getUserClientInfolist();
            if (clients != null && clients.size() > 1 && selectClient) {
                showClientSelection(baseActivity, it.getData().getClientId(), clients,
                        (Consumer<Boolean>) success -> notifyLoginSuccess(loginSuccess, success));
            } else {
                Tip.showShortToast(ResUtils.getString(R.string.login_success));
                loginSuccess.invoke();
            }
        }
    }

    // 公网ip查询
    public static void queryPublicIp() {
        // Runs only for the two app types listed; every other app type returns at once.
        if (Global.getAppType() != Organization.FUCHANG.getAppType() &&
                Global.getAppType() != Organization.FUCHANG_HS.getAppType()) {
            return;
        }
        // filter drops failed or data-less responses, and an empty IP is also skipped, so only a
        // non-empty IP is ever stored. Errors reach the empty onError and are dropped.
        new UserLoader().queryPublicIP()
                .filter(UserUtil::isPublicIpValid)
                .subscribe(new ResponseObserver<BaseResponse<PublicIPResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PublicIPResponse> publicIpBaseResponse) {
                        super.onNext(publicIpBaseResponse);
                        if (TextUtils.isEmpty(publicIpBaseResponse.getData().getIp())){//ip为空不存
                            return;
                        }
                        SharedPrefsUtils.getTools().saveString(
                                "key_public_network_ip",
                                publicIpBaseResponse.getData().getIp());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // 清除用户相关配置项信息
    public static void logoutAndGuestLogin(BaseActivity activity, Tip.ConfirmListener callback, boolean alwaysToast) {
        // zip waits for both logout and guest login and emits them as one pair. If either fails,
        // onError still clears the user and runs the callback. The loading text is the logging-out
        // string only when alwaysToast is true.
        UserLoader userLoader = new UserLoader();
        Observable.zip(userLoader.logout(), userLoader.guestLogin(new GuestRequestBody()),
                        (s, s2) -> Pair.<BaseResponse, BaseResponse<GuestLoginResponse>>create(s, s2))
                .compose(new WithLoading<>(activity, alwaysToast ? ResUtils.getString(R.string.logouting) : null))
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Pair<BaseResponse, BaseResponse<GuestLoginResponse>>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SingleManager.getUserInfo().clearUserInfo();
                        if (callback != null) callback.onConfirm();
                    }

                    @Override
                    public void onNext(Pair<BaseResponse, BaseResponse<GuestLoginResponse>> it) {
                        // The clear happens first, so isVisitor below is evaluated on the cleared
                        // user.
                        SingleManager.getUserInfo().clearUserInfo();
                        BaseResponse<GuestLoginResponse> guestLoginResponseBaseResponse = it.second;
                        if (!guestLoginResponseBaseResponse.isSuccess() || guestLoginResponseBaseResponse.getData() == null) {
                            YXLog.e("UserUtil", "游客登陆失败，code=" + guestLoginResponseBaseResponse.getCode()
                                    + "  msg=" + guestLoginResponseBaseResponse.getMsg());
                        } else {
                            // A successful guest login saves the uuid under key_user_x_uid, sets
                            // it on a visitor UserInfo and refreshes message badges. A failed one
                            // is only logged, and the callback runs in both cases.
                            long uuid = guestLoginResponseBaseResponse.getData().getUuid();
                            SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                            UserInfo userInfo = SingleManager.getUserInfo();
                            if (userInfo.isVisitor()) {
                                userInfo.setUuid(uuid);
                            }
                            MessageCenter.getInstance().refreshBadgeState();
                            YXLog.d("UserUtil", "游客登陆成功, uuid=" + uuid);
                        }
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
    }

    /**
     * Skips when a guest id is already known (getXUid is non-zero). isGuestLoginSuccess logs and
     * drops failed responses, and transport errors are ignored, so the id stays zero and a later
     * call tries again.
     */
    public static void guestLoginIfNeeded() {
        long userId = SingleManager.getUserInfo().getXUid();
        if (userId != 0) {
            return;
        }
        UserLoader userLoader = new UserLoader();
        userLoader.guestLogin(new GuestRequestBody())
                .filter(UserUtil::isGuestLoginSuccess)
                .subscribe(new ResponseObserver<BaseResponse<GuestLoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<GuestLoginResponse> guestLoginResponseBaseResponse) {
                        long uuid = guestLoginResponseBaseResponse.getData().getUuid();
                        SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                        UserInfo userInfo = SingleManager.getUserInfo();
                        if (userInfo.isVisitor()) {
                            userInfo.setUuid(uuid);
                        }
                        MessageCenter.getInstance().refreshBadgeState();
                        YXLog.d("UserUtil","游客登陆成功, uuid=" + uuid);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Shown on the top activity; tapping the image opens the main trade route.
     */
    private static void showOpenAccountGuide() {
        Tip.showPopImageMessage(BaseApplication.getTopActivity(),
                R.drawable.bg_open_account_guide,
                UserUtil::gotoMainTrade);
    }

    // 展示开户引导弹窗逻辑
    public static boolean showOpenAccountPopIfNeeded() {
        // Only for logged-in users who are neither pro nor have an opened account. A preference
        // per uuid acts as a small state machine: missing (0) becomes 1 with no popup; 1 shows the
        // popup and stores the current time; a stored time shows it once more and stores -1 when
        // more than 3 whole days have passed; -1 never shows again.
        if (SingleManager.getUserInfo().isLogin()
                && !SingleManager.getUserInfo().isProUser()
                && !SingleManager.getUserInfo().isOpenedAccount()) {
            long curTime = System.currentTimeMillis();
            long lastShowOpenGuideTime = com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().getLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 0);
            if (lastShowOpenGuideTime == -1) {
                // 不弹窗
                return false;
            } else if (lastShowOpenGuideTime == 0) {
                // 标记弹窗 并且 不显示弹窗
                com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 1);
                return false;
            } else if (lastShowOpenGuideTime == 1) {
                // 显示弹窗 并且 保存上次弹窗时间
                com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), System.currentTimeMillis());
            } else {
                // 超过3天停止弹窗 并且 显示弹窗
                long day = (curTime - lastShowOpenGuideTime) / (1000 * 60 * 60 * 24);
                // The division counts whole days. Checked 3.9 days after the stored time, it gives
                // 3 and no popup; at 4.2 days it gives 4, so -1 is stored and the popup shows a
                // final time. 86,400,000 ms per day fits in an int.
                if (day > 3) {
                    com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs.getSettingsPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), -1);
                } else {
                    return false;
                }
            }
            // The popup is posted to the UI thread 2 s later. true means it was scheduled, not
            // that it is already visible.
            SingleManager.getHandlerTools().postDelayToUi(UserUtil::showOpenAccountGuide, 2 * 1000);
            return true;
        } else {
            return false;
        }
    }

    // 查询是否有未使用的行情优惠券
    public static void checkQuoteCoupon(String uuid, Activity activity, boolean isToastNoDataTip, Consumer hasCouponConsumer) {
        // An empty uuid answers false at once, without a request.
        if (TextUtils.isEmpty(uuid)) {
            hasCouponConsumer.accept(false);
            return;
        }
        // A null activity falls back to the top activity. WithLoading is added only when an
        // activity exists and isToastNoDataTip is set.
        if (activity == null) {
            activity = BaseApplication.getTopActivity();
        }
        Observable<BaseResponse<QuoteCouponResponse>> baseResponseObservable = new UserLoader().getUnusedQuoteCoupon(CurrencyUtils.parseValue(uuid));
        if (activity != null && isToastNoDataTip) {
            baseResponseObservable = baseResponseObservable.compose(new WithLoading<>(activity));
        }
        baseResponseObservable.subscribe(
                new NextObserver<BaseResponse<QuoteCouponResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (hasCouponConsumer != null) {
                            hasCouponConsumer.accept(false);
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<QuoteCouponResponse> response) {
                        super.onNext(response);
                        // true only for a successful response whose data reports a coupon.
                        // Failures, missing data and transport errors all give false.
                        if (response.isSuccess() &&
                                response.getData() != null &&
                                response.getData().hasQuoteCoupon()) {
                            if (hasCouponConsumer != null) {
                                hasCouponConsumer.accept(true);
                            }
                        } else {
                            if (hasCouponConsumer != null) {
                                hasCouponConsumer.accept(false);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Nothing happens until subscribed. For a logged-in user it emits false after storing a new
     * token, or true after code 300101 cleared the user. A logged-out user or any other server
     * code arrives as an error.
     */
    public static Observable refreshTokenIfLoggedIn() {
        return Observable.<Boolean>create(emitter -> emitIfLoggedIn(emitter))
                .flatMap(UserUtil::requestRefreshToken)
                .map(UserUtil::handleTokenResponse);
    }

    /**
     * The emitted value is the login flag, which is true on this branch; downstream only its
     * arrival matters.
     */
    private static void emitIfLoggedIn(ObservableEmitter emitter) {
        boolean isLogin = SingleManager.getUserInfo().isLogin();
        if (!isLogin) {
            emitter.onError(new RuntimeException("用户未登录"));
        } else {
            emitter.onNext(SingleManager.getUserInfo().isLogin());
        }
    }




    /*刷新用户权益信息*/
    public static void fetchUserInfo(BaseActivity activity, UserInfoCallback callback) {
        // Failures reach the callback either as the server code and message or, for transport
        // errors, as 500 with the exception message.
        new UserLoader()
                .getUserInfoAggregation()
                .compose(new WithLoading<>(activity))
                .compose(activity.bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailed(500, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        if (response.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo(response.getData());

                            if (callback != null) {
                                callback.onSucceeded();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed(response.getCode(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * After an environment change, all trade configs are reloaded and MainActivity is restarted
     * before postAction runs. Otherwise postAction runs at once.
     */
    public static void checkEnvBeforeAction(BaseActivity activity, InvokeCallback postAction) {
        if (GlobalSettingManager.isChangedEnv()) {
            TradeConfigManager.INSTANCE.loadAllConfigs(() -> openMainActivity(activity, postAction));
        } else {
            postAction.invoke();
        }
    }


    /**
     * The flatMap step of refreshQuoteAuth. A successful user-info response is saved and followed
     * by a quote-auth reset; a failed one becomes an error, so the reset is skipped.
     */
    private static ObservableSource refreshQuotePermission(BaseResponse<UserInfoResponse> baseResponse) {
        if (baseResponse.isSuccess()) {
            SingleManager.getUserInfo().saveUserInfo(baseResponse.getData());
            return QuoteModelHelper.getQuoteHttpLoader().resetQuoteAuth();
        } else {
            return Observable.error(new Exception("刷新用户权限失败"));
        }
    }

    /**
     * The trade authentication flows here report through this interface. onFailed gets -1 with an
     * empty message when a dialog is closed, -1 with the exception message on the transport errors
     * that are reported, and otherwise the server code and message. Each default passes this
     * instance to UserUtilDefaults, and implementers can override any of them.
     */
    public interface TradeAuthCallback {
        default void onTradeTokenSuccess(BaseResponse responseBaseResponse) {
            UserUtilDefaults.onLoginResponse(this, responseBaseResponse);
        }

        default void onSuccess() {
            UserUtilDefaults.onLogout(this);
        }

        default void onFailed(int code, String msg) {
            UserUtilDefaults.onError(this, code, msg);
        }

        default void onBioUnlock(YXDialog dialog) {
            UserUtilDefaults.onDialogShown(this, dialog);
        }

        /**
         * Decides whether the 2FA sheet shows the biometric unlock link.
         */
        default boolean isBioUnlockEnabled() {
            return UserUtilDefaults.isLoginBlocked(this);
        }

        /**
         * Decides whether the 2FA sheet shows the forget-password link.
         */
        default boolean isForgetPasswordEnabled() {
            return UserUtilDefaults.shouldAllowAccess(this);
        }

        /**
         * Gates the failure toasts in the set-password and fund-account paths; with a null
         * callback those toasts always show.
         */
        default boolean shouldShowToast() {
            return UserUtilDefaults.isGuestAllowed(this);
        }
    }

    /**
     * fetchUserInfo passes 500 to onFailed for transport errors.
     */
    public interface UserInfoCallback {

        void onSucceeded();

        void onFailed(int code, String message);
    }

    /**
     * selectedClient is null when login is pressed with no client marked selected.
     */
    public interface ClientSelectCallback {
        void onSelected(YXDialog dialog, LoginResponse.Client selectedClient);
    }

    /**
     * Returns without showing anything for a null list or fewer than two clients. The sheet is not
     * cancelable, so only the selection callback can dismiss it. Each row shows the id and name,
     * and the client's isSelect flag drives the selected state.
     */
    public static void showClientSelectDialog(Activity activity, List clients, ClientSelectCallback callback) {
        if (clients == null || clients.size() < 2) {
            return;
        }
        YXDialog clientDialog = YXDialog.newBuilder(activity)
                .contentLayout(R.layout.bottom_client_dialog)
                .cancelable(false)
                .build();
        Window clientColWin = clientDialog.getWindow();
        if (clientColWin != null) {
            WindowManager.LayoutParams clientColWinAttr = clientColWin.getAttributes();
            clientColWinAttr.windowAnimations = R.style.bottom_dialog_anim_style;
            clientColWinAttr.dimAmount = 0.3f;
            clientColWin.setGravity(Gravity.BOTTOM);
        }
        View loginBtn = clientDialog.getView(R.id.login_btn);
        RecyclerView recyclerView = clientDialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SlimAdapter adapter = SlimAdapter.create();
        adapter.register(R.layout.bottom_dialog_client_item, new SlimInjector<LoginResponse.Client>() {
            @Override
            public void onInject(LoginResponse.Client client, IViewInjector injector) {
                injector.text(R.id.text_tv, client.getClientId());
                injector.text(R.id.text_tv_desc, client.getClientName());
                injector.itemView().setSelected(client.isSelect());
                // Selection is stored on the Client objects themselves, so the list passed in is
                // modified.
                injector.itemView().setOnClickListener(view -> selectItem(clients, loginBtn, client, adapter, view));
            }
        }).attachTo(recyclerView);
        adapter.updateData(clients);
        loginBtn.setOnClickListener(view -> selectClientAndConfirm(clients, callback, clientDialog, view));
        clientDialog.show();
    }

    /**
     * Clears every client's flag before setting the tapped one, which keeps a single selection. It
     * then enables login and redraws all rows.
     */
    private static void selectItem(List<LoginResponse.Client> clients, View loginBtn, LoginResponse.Client client, SlimAdapter adapter, View itv) {
        for (LoginResponse.Client itemClient : clients) {
            itemClient.setSelect(false);
        }
        loginBtn.setEnabled(true);
        client.setSelect(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the first selected client; if there is none, the callback still runs with null.
     */
    private static void selectClientAndConfirm(List<LoginResponse.Client> clients, ClientSelectCallback callback, YXDialog clientDialog, View itv) {
        LoginResponse.Client selectedClient = null;
        for (LoginResponse.Client itemClient : clients) {
            if (itemClient.isSelect()) {
                selectedClient = itemClient;
                break;
            }
        }
        if (callback != null) {
            callback.onSelected(clientDialog, selectedClient);
        }
    }

    /**
     * With SETTING_2FA the grid sheet is used. Otherwise it is a dialog with a text field: cancel
     * reports onFailed(-1, "") and confirm runs verifyTradeLogin.
     */
    public static YXDialog showTradePasswordLogin(FragmentActivity activity, boolean onlyVerify, TradeAuthCallback callback) {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return createTradePwd2FALoginDialog(activity, onlyVerify, callback);
        }
        UserLoader userLoader = new UserLoader();
        YXDialog tradeLoginDialog = Tip.createDialogFromLayout(activity, R.layout.dialog_trade_pwd_login, false);
        if (tradeLoginDialog == null) return null;
        View cancelTv = tradeLoginDialog.findViewById(R.id.tv_cancel);
        View confirmTv = tradeLoginDialog.findViewById(R.id.tv_confirm);
        DialogAuthInputView inputView = tradeLoginDialog.findViewById(R.id.password_et);
        cancelTv.setOnClickListener(view -> onCancelClick(callback, tradeLoginDialog, view));
        confirmTv.setOnClickListener(view -> verifyTradeLogin(inputView, tradeLoginDialog, activity, onlyVerify, userLoader, callback, view));
        inputView.postDelayed(inputView::forceInputViewGetFocus, 100);
        return tradeLoginDialog;
    }

    private static void onCancelClick(TradeAuthCallback callback, YXDialog tradeLoginDialog, View itv) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        tradeLoginDialog.dismiss();
    }

    public static String getUserName() {
        return SingleManager.getUserInfo().getNickname();
    }

    public static String getUserPhone() {
        return SingleManager.getUserInfo().getEncryptPhoneNumber();
    }

    public static void showBrokerDialogPlain(BaseActivity activity) {
        Tip.showServiceDialog(activity).show();
    }

    /**
     * The trade password typed into the verify grid is checked; a wrong one offers another try.
     */
    static class VerifyTradePasswordListener implements GridPasswordView.OnPasswordChangedListener {
        private final YXDialog dialog;
        private final UserLoader userLoader;
        private final Activity activity;
        private final TradeAuthCallback callback;

        VerifyTradePasswordListener(YXDialog dialog, UserLoader userLoader, Activity activity, TradeAuthCallback callback) {
            this.dialog = dialog;
            this.userLoader = userLoader;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onTextChanged(String s) {
        }

        @Override
        public void onInputFinish(String s) {
            // The dialog closes as soon as the grid is full, and the password is sent encrypted,
            // wrapped in WithLoading. The retry builds a new verify dialog with the same callback.
            dialog.dismiss();
            userLoader.verifyTradePassword(PasswordEncryptor.encrypt(s))
                    .compose(new WithLoading<>(activity))
                    .subscribe(new ResponseObserver<BaseResponse<Boolean>>() {
                        @Override
                        public void onNext(BaseResponse<Boolean> response) {
                            if (response.isSuccess()) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                showTradePasswordError(activity, response, callback,
                                        () -> showTradePasswordVerifyDialog(activity, callback));
                            }
                        }
                    });
        }
    }

    /**
     * The 2FA grid's password fetches a trade token (onlyVerify) or logs in to trade.
     */
    static class TradePwd2FALoginListener implements GridPasswordView.OnPasswordChangedListener {
        private final YXDialog dialog;
        private final FragmentActivity activity;
        private final boolean onlyVerify;
        private final UserLoader userLoader;
        private final TradeAuthCallback callback;

        TradePwd2FALoginListener(YXDialog dialog, FragmentActivity activity, boolean onlyVerify, UserLoader userLoader, TradeAuthCallback callback) {
            this.dialog = dialog;
            this.activity = activity;
            this.onlyVerify = onlyVerify;
            this.userLoader = userLoader;
            this.callback = callback;
        }

        @Override
        public void onTextChanged(String s) {
        }

        @Override
        public void onInputFinish(String s) {
            // The password is encrypted once, so the same value is sent and later cached in
            // SecureManager.
            dialog.dismiss();
            String encPwd = PasswordEncryptor.encrypt(s);
            Observable<BaseResponse<Boolean>> observable = onlyVerify
                    ? userLoader.getTradeToken(encPwd) : userLoader.tradeLogin2FA(encPwd);
            observable.compose(new WithLoading<>(activity))
                    .subscribe(new ResponseObserver<BaseResponse<Boolean>>() {
                        @Override
                        public void onNext(BaseResponse<Boolean> response) {
                            if (!response.isSuccess()) {
                                // The retry goes through showTradePasswordLogin, which rebuilds
                                // this grid sheet while SETTING_2FA is supported.
                                showTradePasswordError(activity, response, callback,
                                        () -> showTradePasswordLogin(activity, onlyVerify, callback));
                                return;
                            }
                            // The onlyVerify path also caches the encrypted password, starts the
                            // unlock window and sets trade login before the callback.
                            SecureManager.INSTANCE.setTradePassword2fa(encPwd);
                            SecureManager.INSTANCE.markTradeUnlockStart();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback == null) return;
                            if (onlyVerify) {
                                callback.onTradeTokenSuccess(response);
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
        }
    }

    /**
     * Ends the loading shown before the fund account's password check and reports its outcome.
     */
    static class FundAccountVerifyObserver extends ResponseObserver<BaseResponse<Boolean>> {
        private final TradeAuthCallback callback;

        FundAccountVerifyObserver(TradeAuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onNext(BaseResponse<Boolean> response) {
            // Success calls onSuccess and skips the toast. Failure reports the server code and
            // message, and toasts unless shouldShowToast declines.
            Tip.dismissLoading();
            if (response.isSuccess()) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            if (callback != null) {
                callback.onFailed(response.getCode(), response.getMsg());
            }
            if (callback == null || callback.shouldShowToast()) {
                Tip.showShortToast(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport errors report -1 with the exception message; no toast is shown here.
            super.onError(e);
            Tip.dismissLoading();
            if (callback != null) {
                callback.onFailed(-1, e.getMessage());
            }
        }
    }

    /**
     * Ends the loading shown before the trade password check (onlyVerify) or trade login; a wrong
     * password offers another try.
     */
    static class TradeLoginObserver extends ResponseObserver<BaseResponse<Boolean>> {
        private final boolean onlyVerify;
        private final TradeAuthCallback callback;
        private final FragmentActivity activity;

        TradeLoginObserver(String password, boolean onlyVerify, TradeAuthCallback callback, FragmentActivity activity) {
            this.onlyVerify = onlyVerify;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onNext(BaseResponse<Boolean> response) {
            // Only a full trade login sets the trade-login flag; a verify-only success just calls
            // onSuccess. The retry rebuilds the dialog with the same onlyVerify.
            Tip.dismissLoading();
            if (!response.isSuccess()) {
                showTradePasswordError(activity, response, callback,
                        () -> showTradePasswordLogin(activity, onlyVerify, callback));
                return;
            }
            if (!onlyVerify) {
                SingleManager.getUserInfo().setTradeLogin(true);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Tip.dismissLoading();
            if (callback != null) {
                callback.onFailed(-1, e.getMessage());
            }
        }
    }

    /**
     * The login goes on whether or not the device's settings reached the account.
     */
    static class ModifyConfigObserver extends ResponseObserver<BaseResponse<Object>> {
        private final Consumer callback;
        private final LoginResponse loginResponse;

        ModifyConfigObserver(Consumer callback, LoginResponse loginResponse) {
            this.callback = callback;
            this.loginResponse = loginResponse;
        }

        /**
         * The response body is not read. onNext and onError both save history and then pass the
         * original LoginResponse on.
         */
        @Override
        public void onNext(BaseResponse<Object> response) {
            saveLoginHistory(loginResponse);
            callback.accept(loginResponse);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            saveLoginHistory(loginResponse);
            callback.accept(loginResponse);
        }
    }

    /**
     * A switched client closes the picker and reports true; a refusal leaves the picker open.
     */
    static class SwitchClientObserver extends ResponseObserver<BaseResponse<LoginResponse>> {
        private final YXDialog selectDialog;
        private final Consumer consumer;

        SwitchClientObserver(YXDialog selectDialog, Consumer consumer) {
            this.selectDialog = selectDialog;
            this.consumer = consumer;
        }

        @Override
        public void onNext(BaseResponse<LoginResponse> response) {
            // On refusal the server message is toasted and the consumer is not called. Transport
            // errors get only ResponseObserver's default handling.
            if (!response.isSuccess()) {
                Tip.showShortToast(response.getMsg());
                return;
            }
            selectDialog.dismiss();
            consumer.accept(true);
        }
    }
}
