/*
 * First step of changing the bound phone number: the user proves ownership with an SMS captcha and
 * the login password before NewPhoneActivity opens. A captcha is requested on create, on resend
 * taps and after a captcha error, always with the same 60-second CountDownTimer that drives the
 * resend label. Captchas arriving on the RxBus are typed into the field automatically. The next
 * button needs both fields non-empty, and the server's response code picks what follows: the
 * new-phone screen, a message, a fresh captcha, or an offer to reset the password. The password is
 * wiped when the screen returns after more than two minutes stopped.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.VerifyReplaceRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

/**
 * 修改手机号 -- -验证手机号
 */
public class ModifyPhoneActivity extends BaseActivity {

    /**
     * Shared by every verify request made from this screen.
     */
    private UserLoader userLoader = new UserLoader();

    private TextView phoneNumberText; //手机号码
    private TextView resendSmsText;//重新验证文字
    private AuthInputView captchaInput; //验证码
    private AuthInputView passwordInput; //密码
    private Button nextButton; //下一步
    /**
     * Counts 60 s in 1 s steps; each tick keeps the resend label disabled and shows whole seconds
     * left, e.g. 42500 ms left prints 42 because integer division drops the fraction. onFinish
     * re-enables the label with the plain resend text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsText.setEnabled(false);
            resendSmsText.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendSmsText.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendSmsText.setEnabled(true);
            resendSmsText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsText.setText(getString(R.string.reget_captcha));
        }
    };
    private long lastStopTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initViews();
        // Captcha events from the RxBus are observed on the main thread because the handler writes
        // into the EditText.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        CaptchaResponse captchaResponse = (CaptchaResponse) o;
                        captchaInput.getEditText().setText(captchaResponse.getCaptcha());
                        int length = captchaInput.getEditText().length();
                        // Moves the cursor after the last character, e.g. to position 6 for a
                        // six-digit captcha, so further typing appends.
                        captchaInput.getEditText().setSelection(length);
                    }
                });
        //请求验证码
        UserUtil.requestCaptchaWithToken(202, countDownTimer, this, resendSmsText);
    }

    private void initViews() {
        phoneNumberText = findViewById(R.id.phone_number_tv);
        captchaInput = findViewById(R.id.captcha_et);
        passwordInput = findViewById(R.id.password_et);
        resendSmsText = findViewById(R.id.resend_sms_tv);
        nextButton = findViewById(R.id.next_btn);
        // Both fields funnel into updateNextButtonState, so a change in either re-evaluates the
        // button.
        captchaInput.setAfterTextChangeListener(editable -> onCaptchaTextChanged(editable));
        passwordInput.setAfterTextChangeListener(editable -> onPasswordTextChanged(editable));
        findViewById(R.id.service_layout).setOnClickListener(v -> {
            onServiceLayoutClick(v);
        });
        // Shows the stored area code after a plus sign, then a space and the stored phone value,
        // e.g. area code 86 gives "+86 " followed by the phone value.
        phoneNumberText.setText(String.format("+%s %s",
                SingleManager.getUserInfo().getAreaCode(),
                SingleManager.getUserInfo().getEncryptPhoneNumber()));
        //重新获取验证码
        RxView.clicks(resendSmsText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        // throttleFirst passes the first tap and drops further taps for 500 ms;
                        // the label is also disabled right away, before the new request is made.
                        resendSmsText.setEnabled(false);
                        //重新请求验证码
                        UserUtil.requestCaptchaWithToken(202, countDownTimer, ModifyPhoneActivity.this, resendSmsText);
                    }
                });
        nextButton.setOnClickListener(view -> onNextClick(view));
        findViewById(R.id.phone_no_use).setOnClickListener(view -> onPhoneNoUseClick(view));
    }

    private void onPhoneNoUseClick(View view) {
        Tip.showMessageConfirmDialog(this,
                getString(R.string.if_phone_no_use),
                getString(R.string.customer_service),
                () -> {
                    UserUtil.showBrokerDialogPlain(ModifyPhoneActivity.this);
                },
                getString(R.string.cancel),
                null);
    }

    private void onNextClick(View view) {
        verifyAndReplacePhone();

    }

    private void onServiceLayoutClick(View v) {
        UserUtil.showBrokerDialogPlain(this);
    }

    private void onCaptchaTextChanged(Editable editable) {
        updateNextButtonState();
    }

    private void onPasswordTextChanged(Editable editable) {
        updateNextButtonState();
    }

    private void updateNextButtonState() {
        // Next is enabled only while both captcha and password are non-empty.
        nextButton.setEnabled(!TextUtils.isEmpty(captchaInput.getInputString()) && !TextUtils.isEmpty(passwordInput.getInputString()));
    }

    /**
     * 验证旧手机号 & 修改手机号
     */
    private void verifyAndReplacePhone() {
        if (userLoader == null) {
            userLoader = new UserLoader();
        }
        String captcha = captchaInput.getInputString();
        String password = passwordInput.getInputString();
        VerifyReplaceRequestBody token = new VerifyReplaceRequestBody();
        token.setCaptcha(captcha);
        // Only the password is encrypted; the captcha is sent as typed.
        token.setPassword(PasswordEncryptor.encrypt(password));
        userLoader.verifyReplacePhone(token)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object o) {
                        // The branch is chosen by the raw response code: 0 continues to the
                        // new-phone screen, three known error codes get dialogs, and anything else
                        // falls to a toast.
                        int code = ((BaseResponse) o).getCode();
                        switch (code) {
                            case 0:
                                //修改手机号-- 输入 新的手机号
                                Intent intent = new Intent(ModifyPhoneActivity.this, NewPhoneActivity.class);
                                startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                    // A 301 result from NewPhoneActivity clears both fields and
                                    // focuses the captcha for another attempt; RESULT_OK is passed
                                    // up and ends this screen; other results leave it unchanged.
                                    if (resultCode == 301) {
                                        captchaInput.getEditText().setText(null); //清空验证码
                                        passwordInput.getEditText().setText(null); //清空密码
                                        captchaInput.getEditText().requestFocus();
                                    } else if (resultCode == RESULT_OK) {
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    }

                                });

                                break;
                            case 300102:
                                // For 300102 the server message is shown with a single acknowledge
                                // button and no follow-up action.
                                Tip.showConfirmWithAction(ModifyPhoneActivity.this,
                                        ((BaseResponse) o).getMsg(),
                                        null,
                                        getString(R.string.i_know));
                                break;
                            case 300305://验证码错误
                                // For a wrong captcha, confirming the dialog clears the field and
                                // requests a new captcha.
                                Tip.showConfirmWithAction(ModifyPhoneActivity.this,
                                        ((BaseResponse) o).getMsg(),
                                        this::resetCaptchaAndResend,
                                        getString(R.string.ok));
                                break;
                            case 300702://密码错误
                                // For a wrong password, the dialog offers the reset-password flow;
                                // closing it does nothing more.
                                Tip.showMessageConfirmDialog(ModifyPhoneActivity.this,
                                        ((BaseResponse) o).getMsg(),
                                        getString(R.string.find_password),
                                        this::openResetPasswordFromDialog,
                                        getString(R.string.close),
                                        null);
                                break;
                            default:
                                // Every other non-zero code only shows the server message as a
                                // toast.
                                Tip.showShortToast(((BaseResponse) o).getMsg());
                        }

                    }

                    private void resetCaptchaAndResend() {
                        // Clearing first means the rejected captcha cannot be resubmitted while
                        // the new one is on its way.
                        captchaInput.getEditText().setText("");
                        //重新请求验证码
                        UserUtil.requestCaptchaWithToken(202, countDownTimer, ModifyPhoneActivity.this, resendSmsText);

                    }

                    private void openResetPasswordFromDialog() {
                        openResetPassword();
                    }
                });
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordPhoneActivity.class);
        intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode());
        intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber());
        intent.putExtra("key_is_org", SingleManager.getUserInfo().isOrg());
        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
            // As on the login-password screen, RESULT_OK or -100 from the reset flow is passed up
            // and ends this screen; other results keep it open.
            if (resultCode == RESULT_OK || resultCode == -100) {
                activity.setResult(resultCode);
                activity.finish();
            }
        });
    }

    /**
     * Launches this screen for a result; the caller's reqCode comes back with RESULT_OK once the
     * new-phone step succeeds.
     */
    public static void start(Activity context, int reqCode) {
        Intent starter = new Intent(context, ModifyPhoneActivity.class);
        context.startActivityForResult(starter, reqCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from updating the resend label after the screen
        // is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // clear the password after more than two minutes in the background
        if (System.currentTimeMillis() - lastStopTime > 120000) {
            // Only the password is wiped, e.g. after a three-minute stop; the captcha the user
            // entered is kept.
            passwordInput.getEditText().setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recorded on every stop so the next onStart can measure time spent in the background.
        lastStopTime = System.currentTimeMillis();
    }
}
