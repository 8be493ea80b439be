/*
 * Checks the password as it is typed. The button sends one request that registers and signs in
 * with the phone, area code and code taken from the bundle. Only after the server accepts that
 * request and the login response has been handled is the encrypted password sent. Each refusal
 * shows the server's message and leaves the page open. Both requests are bound to the lifecycle
 * and show a loading indicator.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The password page of a sign-up: with the phone and the sign-up code (type 101) checked on the
 * code page (extra key_register_info), it registers and signs in, then sets the chosen password.
 * It finishes with RESULT_OK.
 */
public class RegisterPasswordActivity extends BaseActivity {
    private AuthInputView passwordInput;
    private TextView regularTipView;
    private Button setButton;
    private String areaCode;
    private String phone;
    private String captcha;
    private boolean isOrg;

    @Override
    protected void getBundleData() {
        // key_is_org is read from the intent itself, not from the bundle; when it is absent it
        // defaults to false, which gives a user type of 0.
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        Bundle bundle = getIntent().getBundleExtra("key_register_info");
        // Without the bundle, the area code, phone and code stay null and the request is built
        // with them null.
        if (bundle != null) {
            areaCode = bundle.getString("key_area_code");
            phone = bundle.getString("key_phone");
            captcha = bundle.getString("key_captcha");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password_password;
    }

    @Override
    protected void initBaseView() {
        passwordInput = findViewById(R.id.password_et);
        regularTipView = findViewById(R.id.regular_tip_tv);
        setButton = findViewById(R.id.set_btn);
        passwordInput.setAfterTextChangeListener(
                s -> SetLoginPwdActivity.validatePassword(passwordInput, regularTipView, setButton));
        setButton.setOnClickListener(v -> register());
    }

    private void register() {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setAreaCode(areaCode);
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setCaptcha(captcha);
        requestBody.setCaptchaType(101);
        // 1 for an org sign-up, otherwise 0.
        requestBody.setUserType(isOrg ? 1 : 0);
        UserInfo userInfo = SingleManager.getUserInfo();
        // The user's current language, line colour and chart type from the shared UserInfo go
        // along with the sign-up.
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        new UserLoader().captchaRegisterLoginAggregation(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        if (response.isSuccess()) {
                            // setPassword is the callback handed to handleLoginResponse, so the
                            // password request goes out only after the login response has been
                            // handled.
                            UserUtil.handleLoginResponse(RegisterPasswordActivity.this, response.getData(),
                                    loginResponse -> setPassword());
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }

    private void setPassword() {
        // Encrypted the same way as the phone. The field is read at send time, so the password
        // sent is whatever the field holds when the login completes.
        new UserLoader().setLoginPwd(PasswordEncryptor.encrypt(passwordInput.getInputString()))
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            // The caller gets RESULT_OK only after both the sign-up and the
                            // password request succeed.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
