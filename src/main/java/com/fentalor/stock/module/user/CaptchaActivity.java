/*
 * Shows a screen where the user enters a six-character verification code and submits it through
 * one of several account flows, chosen by the integer `key_service_type` intent extra. On creation
 * it reads the phone, area code, email and fund account from the intent, sets up the views and
 * immediately asks for a code through `resendCaptcha`. When the grid is filled, or confirm is
 * tapped after an optional inviter-code check, `dispatchCaptcha` sends the code to the request for
 * that service type. Each response either finishes with a result code, opens a follow-up screen
 * (set password, activation, register or reset password) or shows a message. The countdown timer
 * drives the resend link, `loginInProgress` blocks a second concurrent code login, and
 * `captchaReceived` stops the grid from grabbing focus once a code has arrived on the event bus.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.PrivacyCode;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.user.login.VerifyMethodPicker;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;

import observer.ResponseObserver;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import feature.FeatureChecker;

import account.CouponCodeEncoder;

/**
 * Service types 0 to 8 pick both how a code is requested (`resendCaptcha`) and how it is submitted
 * (`dispatchCaptcha`), so adding or changing a type means keeping both switches in step.
 */
public class CaptchaActivity extends BaseActivity {
    private TextView phoneNumberText;
    /**
     * Taken from the `key_register_info` bundle when present, otherwise from plain extras; in the
     * fund-account flow both this and `phone` are replaced by the values returned from
     * `queryFundAccountPhone`.
     */
    private String areaCode;
    private String phone;
    private View inviteCodeLayout;
    private AuthInputView inviteCodeInput;
    private TextView inviteCodeMsgText;
    private TextView titleText;
    private View confirmButton;
    /**
     * Replaced by the address returned from `queryFundAccountEmail` when the user switches the
     * fund-account flow to email.
     */
    private String email;
    /**
     * In `updateHintTexts` only the value 2 means email; every other value is shown and handled as
     * a phone number. `updateHintTexts` rewrites it when the verification method is switched.
     */
    private int forgetPwdType = 1;
    /**
     * Shared by the inviter-code check and the fund-account queries; the other requests each build
     * their own loader.
     */
    private final UserLoader userLoader = new UserLoader();
    private String fundAccount;
    private GridPasswordView passwordView;
    private TextView resendText;
    private TextView otherStyleText;
    /**
     * Set only by `captchaLogin` and cleared on that request's response or error, so a second
     * login attempt while one is running is ignored.
     */
    private boolean loginInProgress = false;
    /**
     * Defaults to 0 when the extra is missing, which takes the register verification path in both
     * switches.
     */
    private int serviceType;

    /**
     * When true, the displayed number is masked through `Utils.encryptPhoneNumber`; the unmasked
     * number is still what is sent.
     */
    private boolean encryptPhone;

    /**
     * Its options map is copied into the code-login request; it can be null, in which case no
     * privacy fields are set.
     */
    private PrivacyCode privacyCode;
    private boolean isOrg = false;
    /**
     * Read once when the activity object is built, so a feature change while the screen is open
     * has no effect.
     */
    private boolean invitationCodeShown = FeatureChecker.isEnabled(Feature.INVITATION_CODE_SHOW);
    private boolean isRegister = false;
    /**
     * Becomes true once a code arrives on the bus; after that, focus changes no longer force focus
     * into the grid.
     */
    private boolean captchaReceived;

    /**
     * Counts down 60000 ms in 1000 ms ticks. It is handed to the `UserUtil` send helpers together
     * with `resendText`, and cancelled in `onDestroy`.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick strips any icon from the link and keeps it disabled, so it cannot be
            // tapped while the countdown runs.
            resendText.setCompoundDrawables(null, null, null, null);
            resendText.setEnabled(false);
            resendText.setTextColor(getResources().getColor(R.color.dark_third_text_color));
            // Integer division turns milliseconds into whole seconds, e.g. 45500 ms left shows 45
            // through the `get_again` format.
            resendText.setText(String.format(getString(R.string.get_again), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the link at the end so the user can ask for a new code.
            resendText.setEnabled(true);
            resendText.setTextColor(CaptchaActivity.this.getResources().getColor(R.color.textColorPrimary));
            resendText.setText(getString(R.string.resend));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before `super` finishes the activity; callers, including the
        // listener in `verifyPhoneCaptcha`, treat -100 as a back-out and pass it on.
        setResult(-100);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceType = getIntent().getIntExtra("key_service_type", 0);

        encryptPhone = getIntent().getBooleanExtra("key_encrypt_phone", false);

        privacyCode = (PrivacyCode) getIntent().getSerializableExtra("key_privacy_code");
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        // A register-info bundle takes priority over the plain area-code and phone extras; the
        // same bundle is later forwarded with the code added in `verifyPhoneCaptcha`.
        final Bundle bundle = getIntent().getBundleExtra("key_register_info");
        if (bundle != null) {
            areaCode = bundle.getString("key_area_code");
            phone = bundle.getString("key_phone");
        } else {
            areaCode = getIntent().getStringExtra("key_area_code");
            phone = getIntent().getStringExtra("key_phone");
        }

        email = getIntent().getStringExtra("key_email");
        fundAccount = getIntent().getStringExtra("KEY_FUND_ACCOUNT");
        isRegister = getIntent().getBooleanExtra("KEY_IS_REGISTER", false);
        // Extras must be read first because `updateHintTexts` inside `initViews` formats
        // `areaCode`, `phone` and `email`.
        initViews();
        // Runs after `initViews` because the send helpers update `resendText` and start from the
        // timer that uses it.
        resendCaptcha();
    }

    /**
     * Clears the error border and message set by `onInviteCodeChecked` as soon as the user edits
     * the inviter code.
     */
    private void onInviteCodeTextChanged(Editable editable) {
        inviteCodeInput.resetBorder();
        inviteCodeMsgText.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftViewOnClickListener(this::onBackClicked);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_tv);
        titleText = (TextView) findViewById(R.id.tv_title_captcha);
        passwordView = (GridPasswordView) findViewById(R.id.grid_password_view);
        resendText = (TextView) findViewById(R.id.resend_tv);
        otherStyleText = (TextView) findViewById(R.id.tvOtherStyle);
        inviteCodeLayout = findViewById(R.id.layout_invite_code);
        inviteCodeInput = (AuthInputView) findViewById(R.id.et_invite_code);
        inviteCodeMsgText = (TextView) findViewById(R.id.tv_invite_code_msg);
        confirmButton = findViewById(R.id.bt_confirm);
        // Defaults to 1, which makes the fund-account flow start on the phone path.
        forgetPwdType = getIntent().getIntExtra("key_fund_account_forget_pwd_type", 1);
        updateHintTexts(forgetPwdType);

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String password) {
                // While registering with the inviter code visible, completing the grid does not
                // submit; the user has to tap confirm so the inviter code is checked first.
                if (invitationCodeShown && isRegister) {
                    return;
                }
                dispatchCaptcha(password);
            }

            @Override
            public void onTextChanged(String password) {
                // Confirm is enabled only at exactly six characters, e.g. five typed characters
                // keep it disabled.
                confirmButton.setEnabled(password.length() == 6);
            }
        });
        inviteCodeInput.setAfterTextChangeListener(this::onInviteCodeTextChanged);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // The title and the inviter-code field change only when the feature is on; without it the
        // field stays hidden and the layout title is kept.
        if (invitationCodeShown) {
            if (isRegister) {
                titleText.setText(R.string.fetch_register_captcha_code);
                inviteCodeLayout.setVisibility(View.VISIBLE);
            } else {
                titleText.setText(R.string.fetch_login_captcha_code);
                inviteCodeLayout.setVisibility(View.GONE);
            }
        } else {
            inviteCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Types 0 and 1 both verify the code against the phone, passing 101 and 102. Type 4 submits
     * nothing, and any value outside 0 to 8 is ignored.
     */
    private void dispatchCaptcha(String captcha) {
        if (serviceType == 0) {
            verifyPhoneCaptcha(captcha, 101);
        } else if (serviceType == 1) {
            verifyPhoneCaptcha(captcha, 102);
        } else if (serviceType == 2) {
            submitPhoneCaptchaLogin(captcha);
        } else if (serviceType == 3) {
            captchaLogin(captcha, false);
        } else if (serviceType == 4) {
            // nothing is submitted for this service type
        } else if (serviceType == 5) {
            submitOrgCaptchaLogin(captcha);
        } else if (serviceType == 6) {
            submitBindLoginCounter(captcha);
        } else if (serviceType == 7) {
            verifyFundAccountCaptcha(captcha, forgetPwdType);
        } else if (serviceType == 8) {
            unbindToken(captcha);
        }
    }

    /**
     * Sends the code with the first argument 2. On success it returns RESULT_OK to the caller and
     * closes; otherwise it shows the server message and stays open for another try.
     */
    private void unbindToken(String captcha) {
        final UserLoader userLoader = new UserLoader();
        userLoader.unbindTokenApp(2, captcha)
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * `forgetPwdType` is passed in as it stands at submit time, so after the user switches to
     * email the email code is verified.
     */
    private void verifyFundAccountCaptcha(String captcha, int forgetPwdType) {
        new UserLoader().verifyFundAccountPhoneCaptcha(fundAccount, captcha, forgetPwdType)
                .compose(new WithLoading<>(this))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // The OK result and finish run only after the user confirms the
                            // success dialog.
                            Tip.showConfirmMessage(CaptchaActivity.this, getString(R.string.authentication_successful), getString(R.string.reset_fund_account_password_result_tip), () -> {
                                setResult(RESULT_OK);
                                finish();
                            });

                        } else {
                            Tip.showTipDialog(CaptchaActivity.this, response.getMsg());
                        }
                    }
                });

    }

    /**
     * A non-empty inviter code is checked on the server first; if that request fails, a network
     * toast is shown and the code is not submitted. An empty inviter code submits directly.
     */
    private void onConfirmClicked(View view) {
        String inviterCode = inviteCodeInput.getInputString();
        if (!TextUtils.isEmpty(inviterCode)) {
            userLoader.checkInviteCode(inviterCode)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(this::onInviteCodeChecked,
                            throwable -> Tip.showShortToastById(R.string.network_error_try_again));
        } else {
            dispatchCaptcha(passwordView.getPassword());
        }
    }

    /**
     * The grid value is read when the check succeeds, then `dispatchCaptcha` runs 500 ms later on
     * the main thread.
     */
    private void onInviteCodeChecked(BaseResponse<Object> response) {
        if (response.isSuccess()) {
            String password = passwordView.getPassword();
            Observable.just(1)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(n -> submitDelayedCaptcha(password, n));
        } else {
            // Marks the inviter field as wrong and shows the server's reason; nothing is submitted
            // until the user tries again.
            inviteCodeInput.showErrorBorder();
            inviteCodeMsgText.setVisibility(View.VISIBLE);
            inviteCodeMsgText.setText(response.getMsg());
        }
    }

    /**
     * The emitted value `n` is only the timer item and is not used.
     */
    private void submitDelayedCaptcha(String password, Integer n) {
        dispatchCaptcha(password);
    }

    /**
     * Stores the chosen method and redraws the contact line. For example, type 2 shows the masked
     * email, and type 1 shows "+" followed by the area code and the phone number, masked when
     * `encryptPhone` is set.
     */
    private void updateHintTexts(int forgetPwdType) {
        this.forgetPwdType = forgetPwdType;
        final boolean isEmail = forgetPwdType == 2;
        if (isEmail) {
            phoneNumberText.setText(Utils.encryptEmail(email));
        } else {
            if (!encryptPhone) {
                phoneNumberText.setText(String.format("+%s %s", areaCode, phone));
            } else {
                phoneNumberText.setText(String.format("+%s %s", areaCode, Utils.encryptPhoneNumber(phone)));
            }
        }
        // In the fund-account flow the resend link becomes a "can't get the code" link that opens
        // a customer-service prompt, and the switch-method link may be shown. Every other type
        // keeps the link as a plain resend.
        if (serviceType == 7) {
            final TextView captchaSendToText = (TextView) findViewById(R.id.captcha_send_to_tv);
            final TextView tvSendTips = (TextView) findViewById(R.id.tvSendTips);
            captchaSendToText.setText(isEmail ? R.string.email_captcha_send_to : R.string.captcha_send_to);
            tvSendTips.setText(isEmail ? R.string.verification_email_code_limit : R.string.verification_code_limit);
            resendText.setText(R.string.cant_get_email_code);
            resendText.setTextColor(ResUtils.getTopColor(R.color.colorPrimary));
            // The prompt text is chosen once here from the current method; it is picked again
            // whenever `updateHintTexts` runs after a method switch.
            final String str = getString(isEmail ? R.string.if_email_no_use : R.string.if_phone_no_use);
            resendText.setOnClickListener(v -> {
                showCustomerServiceDialog(str, v);
            });
            // the other verification method is offered only when SMS or mail 2FA verification is available
            final boolean showTips = FeatureChecker.isEnabled(Feature.SETTING_LOGIN2FA_SMS_VERIFICATION, Feature.SETTING_LOGIN2FA_MAIL_VERIFICATION);
            otherStyleText.setVisibility(showTips ? View.VISIBLE : View.GONE);
            // The listener is set even while the link is hidden, so it takes effect whenever the
            // link is shown.
            otherStyleText.setOnClickListener(this::onOtherStyleClicked);
        } else {
            resendText.setOnClickListener(this::onResendClicked);
            otherStyleText.setVisibility(View.GONE);
        }
    }

    /**
     * The confirm button opens the broker dialog through `callCustomerService`; cancel is passed a
     * null action.
     */
    private void showCustomerServiceDialog(String content, View anchorView) {
        Tip.showMessageConfirmDialog(this, content, getString(R.string.customer_service), () -> {
            callCustomerService();
        }, getString(R.string.cancel), null);
    }

    private void callCustomerService() {
        UserUtil.showBrokerDialogPlain(this);
    }

    /**
     * Offers exactly one option, the method not in use: phone (1) offers EMAIL, and anything else
     * offers SMS.
     */
    private void onOtherStyleClicked(View view) {
        final List<String> type = new ArrayList<>();
        type.add(forgetPwdType == 1 ? ("EMAIL") : ("SMS"));
        VerifyMethodPicker.show(this, type, this::onVerifyMethodSelected);

    }

    /**
     * Choosing SMS first goes through `Tip.showLoginCaptcha` and requests the phone code from its
     * callback. Any other choice requests directly, with "EMAIL" mapped to 2.
     */
    private void onVerifyMethodSelected(String type) {
        if (type.equals("SMS")) {
            Tip.showLoginCaptcha(this, (verificationType, captcha) ->
                    sendFundCaptchaByType(type, verificationType, captcha), null);
        } else {
            requestFundAccountCaptcha((type.equals("EMAIL")) ? 2 : 1);
        }
    }

    /**
     * Used as a Kotlin function callback, so it returns `Unit` as null. Only `type` decides the
     * request: "SMS" maps to 1.
     */
    private Unit sendFundCaptchaByType(String type, Object verificationType, Object captcha) {
        requestFundAccountCaptcha(type.equals("EMAIL") ? 2 : 1);
        return null;
    }

    private void onResendClicked(View view) {
        resendCaptcha();
    }

    /**
     * Types 0, 1, 3 and 5 send from the `Tip.showLoginCaptcha` callback with its two values. Type
     * 2 also waits for that dialog but sends without them. Types 4 and 6 send 104 straight away,
     * type 8 sends 302, and types 3 and 5 share 106.
     */
    private void resendCaptcha() {
        if (serviceType == 0) {
            Tip.showLoginCaptcha(this, this::sendCaptchaType101, null);
        } else if (serviceType == 1) {
            Tip.showLoginCaptcha(this, this::sendCaptchaType102, null);
        } else if (serviceType == 2) {
            Tip.showLoginCaptcha(this, this::sendCaptchaType105, null);
        } else if (serviceType == 3) {
            Tip.showLoginCaptcha(this, this::sendCaptchaType106, null);
        } else if (serviceType == 4) {
            UserUtil.sendPhoneCaptcha(areaCode, phone, 104,
                    countDownTimer, this, resendText, isOrg);
        } else if (serviceType == 5) {
            Tip.showLoginCaptcha(this, this::sendCaptchaType106, null);
        } else if (serviceType == 6) {
            UserUtil.sendPhoneCaptcha(areaCode, phone, 104,
                    countDownTimer, this, resendText, isOrg);
        } else if (serviceType == 7) {
            // nothing is sent for this service type
        } else if (serviceType == 8) {
            UserUtil.sendPhoneCaptcha(areaCode, phone, 302,
                    countDownTimer, this, resendText, isOrg);
        }
    }

    /**
     * The Kotlin callback passes untyped values, cast here to `String` before being forwarded as
     * the ticket and code. Returning null stands in for `Unit`.
     */
    private Unit sendCaptchaType101(Object vt, Object captcha) {
        UserUtil.sendCaptchaWithTicket(areaCode, phone, 101,
                countDownTimer, this, resendText, isOrg, (String) vt, (String) captcha);
        return null;
    }

    private Unit sendCaptchaType102(Object vt, Object captcha) {
        UserUtil.sendCaptchaWithTicket(areaCode, phone, 102,
                countDownTimer, this, resendText, isOrg, (String) vt, (String) captcha);
        return null;
    }

    private Unit sendCaptchaType106(Object vt, Object captcha) {
        UserUtil.sendCaptchaWithTicket(areaCode, phone, 106,
                countDownTimer, this, resendText, isOrg, (String) vt, (String) captcha);
        return null;
    }

    /**
     * Unlike the other `showLoginCaptcha` callbacks, this one ignores the dialog's values and
     * sends without them.
     */
    private Unit sendCaptchaType105(Object vt, Object captcha) {
        UserUtil.sendPhoneCaptcha(areaCode, phone, 105, countDownTimer, this, resendText, isOrg);
        return null;
    }

    /**
     * Builds the code login-or-register request. `forceRegister` is true only when the user picks
     * the re-register option in the dialog for code 300706.
     */
    private void captchaLogin(String captcha, boolean forceRegister) {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        final UserInfo userInfo = SingleManager.getUserInfo();
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        requestBody.setAreaCode(areaCode);
        // The phone number is encrypted with `PasswordEncryptor` while the area code goes in plain
        // text; the same applies in the other login requests here.
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setCaptcha(captcha);
        requestBody.setForceRegister(forceRegister);
        requestBody.setUserType(isOrg ? 1 : 0);
        requestBody.setCaptchaType(106);
        // Privacy fields are copied only when both the object and its map exist; a key missing
        // from the map gives a null `Integer` for that field.
        if (privacyCode != null && privacyCode.getOptions() != null) {
            final Map<String, Integer> privacyOption = privacyCode.getOptions();
            requestBody.setPhoneSet(privacyOption.get("phoneSet"));
            requestBody.setSmsSet(privacyOption.get("smsSet"));
            requestBody.setEmailSet(privacyOption.get("emailSet"));
            requestBody.setMailSet(privacyOption.get("mailSet"));
        }
        final String inviterCode = inviteCodeInput.getInputString();
        // The inviter code is attached whenever the feature is on and the field is non-empty,
        // whether or not this is a registration.
        if (invitationCodeShown && !TextUtils.isEmpty(inviterCode)) {
            requestBody.setInviterCode(inviterCode);
        }
        new UserLoader().captchaRegisterLoginAggregation(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this, getString(R.string.logining)))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Clearing the flag on error lets the user submit again after a failed
                        // request.
                        loginInProgress = false;
                    }

                    @Override
                    public void onNext(BaseResponse<LoginResponse> loginResponseBaseResponse) {
                        super.onNext(loginResponseBaseResponse);
                        // The flag is cleared before the code is handled, so the forced
                        // re-register call below can pass the guard.
                        loginInProgress = false;
                        switch (loginResponseBaseResponse.getCode()) {
                            case 0:
                                // On success the area code and phone are stored under the history
                                // keys, and the account is recorded with user type 1 for
                                // organisations or 0 otherwise. The login mode is set to 2 before
                                // `UserUtil` handles the result.
                                SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode);
                                SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                                CouponCodeEncoder.INSTANCE.saveLoginAccount(isOrg ? 1 : 0, areaCode, phone, "");
                                loginResponseBaseResponse.getData().setLoginMode(2);
                                // `proceedLogin` is given as the follow-up that opens the
                                // set-password screen.
                                UserUtil.handleLoginResult(CaptchaActivity.this, true,
                                        true, loginResponseBaseResponse, () ->
                                                proceedLogin(captcha, loginResponseBaseResponse));
                                break;
                            case 300202:
                                Tip.showShortToast(loginResponseBaseResponse.getMsg());
                                // Clears the grid so the code can be typed again right away.
                                passwordView.clearPassword();
                                break;
                            case 300706:
                                // The first action opens identity activation; the second asks
                                // whether to register again.
                                Tip.showActivateDialog(CaptchaActivity.this, loginResponseBaseResponse.getMsg(), () -> {
                                    redirectActivate(captcha);
                                }, () -> {
                                    showReregisterDialog(captcha);
                                });
                                break;
                            case 300707:
                                redirectActivate(captcha);
                                break;
                            case 300102:
                                Tip.showConfirmWithAction(CaptchaActivity.this, loginResponseBaseResponse.getMsg(),
                                        null, getString(R.string.i_know));
                                break;
                            case 108000:
                            case 108007:
                            case 108008:
                            case 108009:
                            case 108010:
                            case 108011:
                            case 108014:
                            case 108015:
                                Tip.showShortToastById(R.string.network_error_try_again);
                                break;
                            default:
                                Tip.showShortToast(loginResponseBaseResponse.getMsg());
                                break;
                        }
                    }

                    // Returns null as `Unit`. The response's client id is passed on as the login
                    // name for the client picker.
                    private Unit proceedLogin(String captcha, BaseResponse<LoginResponse> loginResponseBaseResponse) {
                        openSetLoginPwd(captcha, loginResponseBaseResponse.getData().getUserClientInfolist(), loginResponseBaseResponse.getData().getClientId());
                        return null;
                    }

                    private void redirectActivate(String captcha) {
                        openIdentifyActivate(captcha);
                    }

                    // "Finish register" repeats the login with `forceRegister` true; "to activate"
                    // opens identity activation. The last argument is passed as false.
                    private void showReregisterDialog(String captcha) {
                        Tip.showConfirmDialog(CaptchaActivity.this, getString(R.string.warm_prompt),
                                getString(R.string.make_sure_register_again),
                                getString(R.string.finish_register), () -> {
                                    forceRegisterLogin(captcha);
                                }, getString(R.string.to_activate), () -> {
                                    activateAccount(captcha);
                                }, false);
                    }

                    private void activateAccount(String captcha) {
                        openIdentifyActivate(captcha);
                    }

                    private void forceRegisterLogin(String captcha) {
                        captchaLogin(captcha, true);
                    }
                });
    }

    /**
     * Uses the `key_account` extra and code type 104, the same type `resendCaptcha` sends for
     * service type 6. No privacy or inviter fields are added here.
     */
    private void submitBindLoginCounter(String captcha) {
        final String account = getIntent().getStringExtra("key_account");
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setAccount(account);
        requestBody.setAreaCode(areaCode);
        requestBody.setCaptcha(captcha);
        requestBody.setCaptchaType(104);
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setUserType(isOrg ? 1 : 0);
        final UserInfo userInfo = SingleManager.getUserInfo();
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        new UserLoader().bindLoginCounter(requestBody)
                .compose(new WithLoading<>(this))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        // This flow never sets the flag, but clearing it keeps a re-register
                        // started from its dialog from being blocked.
                        loginInProgress = false;
                        switch (response.getCode()) {
                            case 0:
                                SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode);
                                SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                                // Records the account from the request body, so the same user type
                                // and area code that were sent are the ones stored.
                                CouponCodeEncoder.INSTANCE.saveLoginAccount(requestBody.getUserType(), requestBody.getAreaCode(), phone, "");
                                response.getData().setLoginMode(2);
                                // Unlike `captchaLogin`, this passes false as the third argument
                                // and gives no follow-up, so no set-password screen is opened.
                                UserUtil.handleLoginResult(CaptchaActivity.this, true,
                                        false, response, null);
                                break;
                            case 300202:
                                Tip.showShortToast(response.getMsg());
                                passwordView.clearPassword();
                                break;
                            case 300706:
                                Tip.showActivateDialog(CaptchaActivity.this, response.getMsg(), () -> {
                                    redirectToActivate(captcha);
                                }, () -> {
                                    confirmRegisterAgain(captcha);
                                });
                                break;
                            case 300707:
                                // Code 300707 opens activation directly, with no dialog.
                                redirectIdentify(captcha);
                                break;
                            case 300102:
                                Tip.showConfirmWithAction(CaptchaActivity.this, response.getMsg(),
                                        null, getString(R.string.i_know));
                                break;
                            case 108000:
                            case 108007:
                            case 108008:
                            case 108009:
                            case 108010:
                            case 108011:
                            case 108014:
                            case 108015:
                                Tip.showShortToastById(R.string.network_error_try_again);
                                break;
                            default:
                                Tip.showShortToast(response.getMsg());
                                break;
                        }
                    }

                    private void redirectToActivate(String captcha) {
                        openIdentifyActivate(captcha);
                    }

                    private void confirmRegisterAgain(String captcha) {
                        Tip.showConfirmDialog(CaptchaActivity.this, getString(R.string.warm_prompt),
                                getString(R.string.make_sure_register_again),
                                getString(R.string.finish_register), () -> {
                                    loginAfterRegister(captcha);
                                }, getString(R.string.to_activate), () -> {
                                    redirectIdentify(captcha);
                                }, false);
                    }

                    private void redirectIdentify(String captcha) {
                        openIdentifyActivate(captcha);
                    }

                    private void loginAfterRegister(String captcha) {
                        captchaLogin(captcha, true);
                    }
                });
    }

    /**
     * The client list is left untyped and is handed on to the client picker in `onSetPwdResult`.
     */
    private void openSetLoginPwd(String captcha, List userClientInfolist,
                                 String loginName) {
        SetLoginPwdActivity.start(CaptchaActivity.this, false, captcha, isOrg,
                (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> onSetPwdResult(userClientInfolist, loginName, activity, requestCode, resultCode, data));
    }

    /**
     * On OK, a logged-in, opened account on a first-login device is logged out and sent back to
     * sign in. More than one client opens the client picker; otherwise the login succeeds. Any
     * other result logs out to guest mode and closes the screen.
     */
    private void onSetPwdResult(List userClientInfolist,
                                String loginName, CaptchaActivity activity,
                                int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            final UserInfo userInfo = SingleManager.getUserInfo();
            if (userInfo.isLogin() && userInfo.isOpenedAccount() && userInfo.isFirstLoginDevice()) {
                // User info is cleared before the dialog, so the session is gone even if the
                // dialog is dismissed without confirming.
                SingleManager.getUserInfo().clearUserInfo();

                Tip.showConfirmDialog(CaptchaActivity.this, "", ResUtils.getTopString(R.string.pwd_set_success_dialog_msg), ResUtils.getTopString(R.string.confirm), () -> {
                    goToLogin();
                }, "", null, false);
                return;
            }
            // For example, two clients open the picker, while zero, one or a null list finishes as
            // a success.
            if (userClientInfolist != null && userClientInfolist.size() > 1) {
                UserUtil.showClientSelection(this, loginName, userClientInfolist, this::onLoginResultDone);
            } else {
                Tip.showShortToast(getString(R.string.login_success));
                setResult(RESULT_OK);
                finish();
            }
        } else {
            UserUtil.logoutAndGuestLogin(CaptchaActivity.this, this::closeSelf, false);
        }
    }

    /**
     * Only `Boolean.TRUE` closes the screen with success; any other value, null included, leaves
     * it open.
     */
    private void onLoginResultDone(Object success) {
        if (Boolean.TRUE.equals(success)) {
            Tip.showShortToast(getString(R.string.login_success));
            setResult(RESULT_OK);
            finish();
        }
    }

    private void closeSelf() {
        finish();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing login screen and drops the screens above
     * it, instead of stacking a new one.
     */
    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void openIdentifyActivate(String captcha) {
        IdentifyActivateLoginActivity
                .start(this, areaCode, phone, captcha, (OnActivityResultListener<CaptchaActivity>)
                        (activity, requestCode, resultCode, data) -> onIdentifyActivateResult(activity, requestCode, resultCode, data));
    }

    /**
     * Static, so it works only through the `activity` argument the listener receives. OK is passed
     * on and the screen closes, 10086 clears the grid for a new code, and any other result is
     * ignored.
     */
    private static void onIdentifyActivateResult(CaptchaActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        } else if (resultCode == 10086) {
            activity.passwordView.clearPassword();
        }
    }

    /**
     * Service type 2 path. No code type is set on this body, and on success the OK result is set
     * before `UserUtil` handles the response; the screen closes only from its callback.
     */
    private void submitPhoneCaptchaLogin(String captcha) {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setAreaCode(areaCode);
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setCaptcha(captcha);
        final UserInfo userInfo = SingleManager.getUserInfo();
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        requestBody.setUserType(isOrg ? 1 : 0);
        new UserLoader().phoneCaptchaLoginAggregation(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> loginResponseBaseResponse) {
                        switch (loginResponseBaseResponse.getCode()) {
                            case 0:
                                Tip.showShortToastById(R.string.login_success);
                                SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode);
                                SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                                setResult(RESULT_OK);
                                CouponCodeEncoder.INSTANCE.saveLoginAccount(requestBody.getUserType(), requestBody.getAreaCode(), phone, "");
                                loginResponseBaseResponse.getData().setLoginMode(2);
                                UserUtil.handleLoginResponse(CaptchaActivity.this, loginResponseBaseResponse.getData(), (res) -> {
                                    finishActivity(res);
                                });
                                break;
                            case 300202:
                                // Code 300202 shows a dialog whose action returns 301 to the
                                // caller and closes, instead of clearing the grid as the other
                                // flows do.
                                Tip.showConfirmWithAction(CaptchaActivity.this, loginResponseBaseResponse.getMsg(), () -> {
                                    finishWith301();
                                }, getString(R.string.retry_verify));
                                break;
                            case 108000:
                            case 108007:
                            case 108008:
                            case 108009:
                            case 108010:
                            case 108011:
                            case 108014:
                            case 108015:
                                Tip.showShortToastById(R.string.network_error_try_again);
                                break;
                            default:
                                Tip.showShortToast(loginResponseBaseResponse.getMsg());
                                break;
                        }
                    }

                    private void finishActivity(Object res) {
                        finish();
                    }

                    private void finishWith301() {
                        CaptchaActivity.this.setResult(301);
                        CaptchaActivity.this.finish();
                    }
                });

    }

    /**
     * Organisation login: the body carries only phone, area code and code. On success it logs in
     * directly through the user manager, records user type 1 and closes with OK.
     */
    private void submitOrgCaptchaLogin(String captcha) {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setAreaCode(areaCode);
        requestBody.setCaptcha(captcha);
        new UserLoader().orgCaptchaLogin(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this, getString(R.string.logining)))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        super.onNext(response);
                        switch (response.getCode()) {
                            case 0:
                                CouponCodeEncoder.INSTANCE.saveLoginAccount(1, areaCode, phone, "");
                                SingleManager.getUserManager().login(response.getData());
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 108000:
                            case 108007:
                            case 108008:
                            case 108009:
                            case 108010:
                            case 108011:
                            case 108014:
                            case 108015:
                                Tip.showShortToastById(R.string.network_error_try_again);
                                break;
                            default:
                                Tip.showShortToast(response.getMsg());
                                break;
                        }
                    }
                });

    }

    /**
     * After a successful check, type 0 opens the register-password screen and any other type opens
     * reset-password, both with `key_is_org` set.
     */
    private void verifyPhoneCaptcha(String captcha, int type) {
        new UserLoader().verifyCaptchaWithPhone(areaCode, captcha, PasswordEncryptor.encrypt(phone), type, isOrg ? 1 : 0)
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            final Intent intent;
                            if (serviceType == 0) {
                                intent = new Intent(CaptchaActivity.this,
                                        RegisterPasswordActivity.class);
                                intent.putExtra("key_is_org", isOrg);
                            } else {
                                intent = new Intent(CaptchaActivity.this,
                                        ResetPasswordPasswordActivity.class);
                                intent.putExtra("key_is_org", isOrg);
                            }
                            final Bundle bundle =
                                    CaptchaActivity.this.getIntent().getBundleExtra("key_register_info");
                            if (bundle != null) {
                                // The code is added to the bundle taken from this screen's own
                                // intent, and that bundle is forwarded to the next screen.
                                bundle.putString("key_captcha", captcha);
                                intent.putExtra("key_register_info", bundle);
                            }
                            startActivityForResult(intent, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> {
                                // OK or -100 from the next screen are passed back and this screen
                                // closes; 300305 requests a new code; any other result leaves the
                                // screen open.
                                if (resultCode == RESULT_OK || resultCode == -100) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                } else if (resultCode == 300305) {
                                    activity.resendCaptcha();
                                }
                            });
                            // The grid is cleared as soon as the next screen starts, so coming
                            // back shows an empty grid.
                            passwordView.clearPassword();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }

    private void clearPasswordFocus() {
        passwordView.forceInputViewClearFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating views after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers detaching before `initViews` has run. Focus is cleared 200 ms
        // later through a post on the grid.
        if (passwordView != null) {
            passwordView.postDelayed(this::clearPasswordFocus, 200);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed in every `onStart` and disposed at STOP, so codes posted while the screen is
        // stopped are not received.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse captchaResponse) {
                        // The flag is set at once, before the delayed fill, so a focus change in
                        // between does not refocus the grid.
                        captchaReceived = true;
                        // The code is written into the grid 100 ms later.
                        passwordView.postDelayed(() -> fillCaptcha(captchaResponse), 100);
                    }

                    private void fillCaptcha(CaptchaResponse captchaResponse) {
                        passwordView.setPassword(captchaResponse.getCaptcha());
                    }
                });
    }

    /**
     * Type 2 asks for the fund account's email, and any other value asks for its phone. On success
     * the returned contact and method replace the current ones and the hints are redrawn, so later
     * verification uses the new method.
     */
    private void requestFundAccountCaptcha(int type) {
        if (type == 2) {
            userLoader.queryFundAccountEmail(fundAccount)
                    .compose(new WithLoading<>(this))
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
                        @Override
                        public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                            if (!response.isSuccess()) {
                                Tip.showErrorMessage(response.getMsg());
                                return;
                            }
                            email = response.getData().getEmail();
                            // Passing `type` also stores it as `forgetPwdType`, which
                            // `verifyFundAccountCaptcha` reads at submit time.
                            updateHintTexts(type);
                            Tip.showErrorToastById(R.string.sent_successfully);
                        }
                    });
        } else {
            userLoader.queryFundAccountPhone(fundAccount)
                    .compose(new WithLoading<>(this))
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
                        @Override
                        public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                            if (!response.isSuccess()) {
                                Tip.showErrorMessage(response.getMsg());
                                return;
                            }
                            areaCode = response.getData().getAreaCode();
                            phone = response.getData().getPhoneNumber();
                            updateHintTexts(type);
                            Tip.showErrorToastById(R.string.sent_successfully);
                        }
                    });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is forced into the grid 200 ms after the window gains focus, but only until a code
        // has arrived from the bus.
        if (hasFocus && !captchaReceived) {
            passwordView.postDelayed(this::requestPasswordFocus, 200);
        }
    }

    private void requestPasswordFocus() {
        passwordView.forceInputViewGetFocus();
    }
}
