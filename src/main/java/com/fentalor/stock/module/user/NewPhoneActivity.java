/*
 * Replaces the account phone number. The user enters a new number and an SMS captcha, and the
 * number is sent encrypted together with the area code and the captcha. A successful reply sets
 * phoneReplaced and chains a user-info reload, whose result is saved before the screen closes with
 * RESULT_OK; failures stop the chain with Observable.never, so the subscriber sees nothing. One
 * countdown timer drives the resend link, and CaptchaResponse events from the RxBus are filled
 * into the captcha field automatically.
 */
package com.fentalor.stock.module.user;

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
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class NewPhoneActivity extends BaseActivity {

    private UserLoader userLoader = new UserLoader();

    private PhoneInputView phoneInput;
    private AuthInputView captchaInput;
    private Button confirmButton;
    private TextView resendTextView;

    /**
     * Set in handleReplaceResult before the user-info reload. The subscriber closes the screen on
     * this flag even when that reload fails, because the phone change itself already succeeded.
     */
    private boolean phoneReplaced;

    /**
     * Counts 60 seconds in 1-second ticks and disables the resend link meanwhile; it is handed to
     * UserUtil.sendPhoneCaptcha and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            resendTextView.setEnabled(false);
            resendTextView.setTextColor(getResources().getColor(R.color.colorTipHint));
            // Seconds left come from integer division, e.g. 59400 ms remaining displays 59.
            resendTextView.setText(String.format(getString(R.string.reget_captcha_s), l / 1000));
        }

        @Override
        public void onFinish() {
            resendTextView.setEnabled(true);
            resendTextView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendTextView.setText(getString(R.string.reget_captcha));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
        initViews();
        // The subscription is tied to this activity's lifecycle and moves to the main thread
        // before touching the EditText.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {
                    @Override
                    public void onNext(Object o) {
                        fillCaptcha((CaptchaResponse) o);
                    }

                    public void fillCaptcha(CaptchaResponse data) {
                        captchaInput.getEditText().setText(data.getCaptcha());
                        captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone_number_et);
        captchaInput = findViewById(R.id.captcha_et);
        confirmButton = findViewById(R.id.confirm_btn);
        resendTextView = findViewById(R.id.resend_sms_tv);

        // Prefills the last used area code when one is stored; otherwise the view's area code is
        // left untouched.
        String areaCode = UserUtil.getHistoryAreaCode();
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        }

        confirmButton.setOnClickListener(this::onConfirmClicked);
        phoneInput.setAfterTextChangeListener(this::onPhoneTextChanged);
        captchaInput.setAfterTextChangeListener(this::onCaptchaTextChanged);
        resendTextView.setOnClickListener(this::onResendClicked);

        findViewById(R.id.service_layout).setOnClickListener(this::onServiceLayoutClicked);
    }

    private void onServiceLayoutClicked(View v) {
        UserUtil.showBrokerDialogPlain(this);
    }

    private void onResendClicked(View v) {
        sendCaptcha();
    }

    private void onPhoneTextChanged(Editable s) {
        updateConfirmButton();
    }

    private void onCaptchaTextChanged(Editable s) {
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // Both fields only have to be non-empty; no length or format check is made here.
        confirmButton.setEnabled(!TextUtils.isEmpty(phoneInput.getInputString())
                && !TextUtils.isEmpty(captchaInput.getInputString()));
    }

    private void onConfirmClicked(View v) {
        submitReplacePhone();
    }

    private void submitReplacePhone() {
        ReplacePhoneRequestBody requestBody = new ReplacePhoneRequestBody();
        requestBody.setAreaCode(phoneInput.getAreaCode());
        requestBody.setCaptcha(captchaInput.getInputString());
        // Only the phone number is encrypted; the area code and the captcha go as typed.
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phoneInput.getInputString()));
        userLoader.replacePhone(requestBody)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading<>(this))
                .flatMap(this::handleReplaceResult)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse t) {
                        if (t.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) t.getData());
                        }
                        if (phoneReplaced) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    // On success reloads the user info; otherwise shows the error and stops the chain.
    private ObservableSource handleReplaceResult(BaseResponse response) {
        if (response.isSuccess()) {
            Tip.showShortToast(getString(R.string.replace_success));
            // The locally cached number is the plain typed value, unlike the encrypted one sent to
            // the server.
            SingleManager.getUserInfo().setPhoneNumber(phoneInput.getInputString());
            phoneReplaced = true;
            return userLoader.getUserInfoAggregation();
        } else if (response.getCode() == 300202) {
            // Code 300202 offers a button that closes with result 301. Code 300700 offers the
            // broker dialog also used by openServiceChat. Other failures just toast.
            Tip.showConfirmWithAction(NewPhoneActivity.this, response.getMsg(),
                    NewPhoneActivity.this::finishCancelled, getString(R.string.retry_verify));
        } else if (response.getCode() == 300700) {
            Tip.showMessageConfirmDialog(this, getString(R.string.phone_number_has_register_tip),
                    getString(R.string.customer_service), this::openServiceChat, getString(R.string.cancel), null);
        } else {
            Tip.showShortToast(response.getMsg());
        }
        // Every failure branch ends here; never() neither emits nor completes, so the subscriber's
        // onNext is not called.
        return Observable.never();
    }

    private void openServiceChat() {
        UserUtil.showBrokerDialogPlain(this);
    }

    private void finishCancelled() {
        setResult(301);
        finish();
    }

    private void sendCaptcha() {
        String number = phoneInput.getInputString();
        // An empty number is rejected locally before any request; 103 and the org flag are passed
        // through unchanged.
        if (TextUtils.isEmpty(number)) {
            Tip.showShortToast(getString(R.string.phone_empty));
            return;
        }
        UserUtil.sendPhoneCaptcha(phoneInput.getAreaCode(), number, 103, countDownTimer,
                this, resendTextView, SingleManager.getUserInfo().isOrg());
    }
}
