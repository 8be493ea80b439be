/*
 * Second step of resetting the trade password: the user proves control of the account's phone with
 * an SMS code. onCreate shows the area code and the number from getEncryptPhoneNumber. It also
 * listens for CaptchaResponse events on the app bus to fill in the code, and requests a first code
 * at once, which starts captchaTimer. The value 201 is passed both when sending and when verifying
 * the code. When the code is confirmed, ResetTradePwdActivity opens with the code as an extra, and
 * a RESULT_OK or 301 from it is handed back to the previous screen before this one closes. Leaving
 * with back or the title arrow first asks for confirmation.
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
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.jakewharton.rxbinding4.view.RxView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 设置交易密码，第二步，手机验证码
 */
public class TradePwdPhoneActivity extends BaseActivity {

    private TextView phoneNumberTv;
    private AuthInputView captchaEt;
    private TextView resendSmsTv;
    private Button nextBtn;

    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_pwd_phone);
        initViews();
        // The bus event updates views, so it is observed on the main thread. The code replaces the
        // input text and the cursor moves to the end.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse captchaResponse) {
                        captchaEt.getEditText().setText(captchaResponse.getCaptcha());
                        captchaEt.getEditText().setSelection(captchaEt.getEditText().length());
                    }
                });
        // Runs after initViews because resendSmsTv must already be bound. captchaTimer is a field
        // initializer, so it already exists when onCreate runs.
        UserUtil.requestCaptchaWithToken(201, captchaTimer, this, resendSmsTv);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        phoneNumberTv = (TextView) findViewById(R.id.phone_number_tv);
        // Shows the area code after a plus sign, a space, then the number; an area code of 852
        // gives "+852 " followed by the number.
        phoneNumberTv.setText(String.format("+%s %s",
                SingleManager.getUserInfo().getAreaCode(),
                SingleManager.getUserInfo().getEncryptPhoneNumber()));
        resendSmsTv = (TextView) findViewById(R.id.resend_sms_tv);
        captchaEt = (AuthInputView) findViewById(R.id.captcha_et);
        nextBtn = (Button) findViewById(R.id.next_btn);

        titleBar.getLeftView().setOnClickListener(this::onBackClicked);
        findViewById(R.id.phone_no_use).setOnClickListener(this::onPhoneNoUseClicked);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);

        // throttleFirst lets only the first tap in any 500 ms window through. The link is disabled
        // before sending, so further taps are blocked until the timer's onFinish enables it again.
        RxView.clicks(resendSmsTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit unit) {
                        resendSmsTv.setEnabled(false);
                        String areaCode = SingleManager.getUserInfo().getAreaCode();
                        String phoneNumber = SingleManager.getUserInfo().getPhoneNumber();
                        // The send uses the plain getPhoneNumber value, not the one shown on
                        // screen, and passes the same 201 that verifyCaptcha sends.
                        UserUtil.sendPhoneCaptcha(areaCode, phoneNumber,
                                201,
                                captchaTimer,
                                TradePwdPhoneActivity.this,
                                resendSmsTv,
                                SingleManager.getUserInfo().isOrg());
                    }
                });
        nextBtn.setOnClickListener(this::onNextClicked);
        captchaEt.setAfterTextChangeListener(this::onCaptchaTextChanged);
    }

    private void onNextClicked(View view) {
        verifyCaptcha();
    }

    private void onServiceClicked(View view) {
        UserUtil.showBrokerDialogPlain(this);
    }

    /**
     * 当前手机号已停用
     */
    private void onPhoneNoUseClicked(View view) {
        Tip.showMessageConfirmDialog(this,
                getString(R.string.if_phone_no_use),
                getString(R.string.customer_service),
                this::onCustomerServiceRequested,
                getString(R.string.cancel),
                null);
    }

    /**
     * 询问客服
     */
    private void onCustomerServiceRequested() {
        UserUtil.showBrokerDialogPlain(this);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when the user picks "yes"; "no" just closes the dialog.
        Tip.showMessageConfirmDialog(this,
                getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes),
                this::exitWithoutConfirm,
                getString(R.string.no),
                null);
    }

    private void exitWithoutConfirm() {
        // Calls the superclass method directly; calling this class's onBackPressed here would only
        // show the confirm dialog again.
        super.onBackPressed();
    }

    private void onCaptchaTextChanged(Editable editable) {
        // Any non-empty code enables Next; its length is not checked here.
        nextBtn.setEnabled(!TextUtils.isEmpty(editable));
    }

    private void onBackClicked(View view) {
        // The title arrow asks the same question as back, but "yes" calls finish directly.
        Tip.showMessageConfirmDialog(this,
                getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes),
                this::finish,
                getString(R.string.no),
                null);
    }

    /**
     * 验证码60秒计时
     */
    private CountDownTimer captchaTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsTv.setEnabled(false);
            resendSmsTv.setTextColor(getResources().getColor(R.color.colorTipHint));
            // Shows whole seconds left, using integer division: 59800 ms remaining shows 59. The
            // link stays disabled on every tick of the 60000 ms countdown.
            resendSmsTv.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the link is enabled again with its normal color and resend
            // text.
            resendSmsTv.setEnabled(true);
            resendSmsTv.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsTv.setText(getString(R.string.reget_captcha));
        }
    };

    /**
     * 请求校验验证码
     */
    private void verifyCaptcha() {
        // The code is read once, so the value verified is the same one passed on to
        // ResetTradePwdActivity.
        String captcha = captchaEt.getInputString();
        userLoader.verifyCaptcha(captcha, 201)
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            Intent intent = new Intent(TradePwdPhoneActivity.this, ResetTradePwdActivity.class);
                            intent.putExtra("key_phone_captcha", captcha);
                            TradePwdPhoneActivity.this.startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // RESULT_OK and 301 are both handed to TradePwdIdentifyActivity,
                                // which finishes on OK and clears its ID input on 301. Any other
                                // code keeps this screen open so the user can retry.
                                if (resultCode == Activity.RESULT_OK || resultCode == 301) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                }
                            });
                        } else {
                            Tip.showShortToast(baseResponse.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no onTick or onFinish touches resendSmsTv after the screen is
        // destroyed.
        captchaTimer.cancel();
    }
}
