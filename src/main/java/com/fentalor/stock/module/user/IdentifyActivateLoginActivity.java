/*
 * Finishes an activation login with an SMS identify code. The area code, phone number and captcha
 * come in as intent extras set by start, and the caller registers a listener for the result. The
 * login button is enabled only while a code is entered. Tapping it sends the encrypted phone, the
 * captcha, the code and the user's display preferences, then acts on the response code.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class IdentifyActivateLoginActivity extends BaseActivity {

    private NumberFormatView identifyInput;
    private Button loginBtn;

    private UserLoader userLoader = new UserLoader();

    private String areaCode;
    private String phoneNumber;
    private String captcha;

    /**
     * The extra keys here must match those read in getBundleData.
     */
    public static void start(BaseActivity activity, String areaCode, String phoneNumber,
            String captcha,
            OnActivityResultListener onActivityResultListener) {
        Intent intent = new Intent(activity, IdentifyActivateLoginActivity.class);
        intent.putExtra("key_area_code", areaCode);
        intent.putExtra("key_phone", phoneNumber);
        intent.putExtra("key_captcha", captcha);
        activity.startActivityForResult(intent, onActivityResultListener);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Loads the values that start put into the intent.
        areaCode = getIntent().getStringExtra("key_area_code");
        phoneNumber = getIntent().getStringExtra("key_phone");
        captcha = getIntent().getStringExtra("key_captcha");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identify_activate_login;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        identifyInput = findViewById(R.id.identify_et);
        loginBtn = findViewById(R.id.login_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView uses identifyInput, so initBaseView must already have run within
        // super.onCreate.
        initView();
    }

    private void initView() {
        identifyInput.setTitleVisibility(View.GONE);
        identifyInput.setAfterTextChangeListener(this::onIdentifyTextChanged);
        loginBtn.setOnClickListener(this::onLoginClick);
    }

    private void updateLoginButton() {
        // The button is enabled whenever the code field is not empty; its length is not checked
        // here.
        loginBtn.setEnabled(!TextUtils.isEmpty(identifyInput.getInputString()));
    }

    private void onIdentifyTextChanged(Editable s) {
        updateLoginButton();
    }

    private void onLoginClick(View v) {
        login();
    }

    private void login() {
        String identifyCode = identifyInput.getInputString();

        CaptchaActivateLoginRequestBody requestBody = new CaptchaActivateLoginRequestBody();
        requestBody.setAreaCode(areaCode);
        // Only the phone number is passed through PasswordEncryptor; the captcha and identify code
        // are sent as entered.
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phoneNumber));
        requestBody.setCaptcha(captcha);
        requestBody.setIdentifyCode(identifyCode);
        UserInfo userInfo = SingleManager.getUserInfo();
        // The user's current language, line colour and chart type are sent along with the login.
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());

        userLoader.phoneCaptchaActivateLoginAggregation(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this, getString(R.string.logining)))
                .subscribe(
                        new ResponseObserver<BaseResponse>() {

                            // The LoginResponse passed back by UserUtil.handleLoginResponse is not
                            // used; the screen just closes.
                            private void finishActivity(LoginResponse data) {
                                finish();
                            }

                            // Sets result code 10086 and closes, so the caller's
                            // OnActivityResultListener receives that code instead of RESULT_OK.
                            private void finishWithResult() {
                                setResult(10086);
                                finish();
                            }

                            @Override
                            public void onNext(BaseResponse value) {
                                super.onNext(value);
                                switch (value.getCode()) {
                                    case 0:
                                        Tip.showShortToast(
                                                getString(R.string.login_success));
                                        // A successful login stores the area code under the
                                        // history key, and RESULT_OK is set before the response is
                                        // handled.
                                        SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode);
                                        setResult(Activity.RESULT_OK);
                                        ((LoginResponse) value.getData()).setLoginMode(2);
                                        UserUtil.handleLoginResponse(IdentifyActivateLoginActivity.this, (LoginResponse) value.getData(),
                                                (Consumer<LoginResponse>) this::finishActivity);
                                        break;
                                    // All of these codes get the same network-retry toast.
                                    case 108007:
                                    case 108008:
                                    case 108009:
                                    case 108010:
                                    case 108011:
                                    case 108014:
                                    case 108015:
                                    case 108000:
                                        Tip.showShortToastById(R.string.network_error_try_again);
                                        break;
                                    case 300102:
                                        // Passing a null action means the dialog only closes and
                                        // the screen stays open.
                                        Tip.showConfirmWithAction(IdentifyActivateLoginActivity.this, value.getMsg(), null, getString(R.string.i_know));
                                        break;
                                    case 300305:
                                        // Confirming this dialog leaves with the custom result
                                        // code through finishWithResult.
                                        Tip.showConfirmWithAction(IdentifyActivateLoginActivity.this, value.getMsg(), this::finishWithResult, getString(R.string.retry_verify));
                                        break;
                                    default:
                                        Tip.showShortToast(value.getMsg());
                                        break;
                                }
                            }
                        });
    }
}
