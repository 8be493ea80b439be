/*
 * Collects a phone number with area code, checks it through UserLoader.validatePhone, and then
 * opens CaptchaActivity for service type 6. The account and organization flag it received are
 * passed on to that screen. When the captcha screen returns RESULT_OK or 103, that result is
 * relayed to this page's caller and this page closes.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class LoginBindPhoneActivity extends BaseActivity {
    private PhoneInputView phoneInput;
    private Button nextButton;

    /**
     * whether it is an organization account or not
     */
    private boolean isOrg;
    /**
     * account passed in with the intent
     */
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves isOrg false and account null; both are forwarded unchanged to the
        // captcha screen.
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        account = getIntent().getStringExtra("key_account");
        setContentView(R.layout.activity_login_bind_phone);
        initViews();
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone_et);
        nextButton = findViewById(R.id.next_btn);

        String historyAreaCode = UserUtil.getHistoryAreaCode();
        // A stored area code is restored only if it is non-empty; otherwise the view keeps its own
        // default.
        if (!TextUtils.isEmpty(historyAreaCode)) {
            phoneInput.setAreaCode(historyAreaCode);
        }
        phoneInput.setAfterTextChangeListener(this::onPhoneTextChanged);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onPhoneTextChanged(Editable editable) {
        // Next is enabled only while the input holds text, so clearing the field disables it
        // again.
        nextButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    private void onNextClick(View next) {
        validatePhoneAndNext();
    }

    private void validatePhoneAndNext() {
        String password = phoneInput.getInputString();
        // The phone input is passed through PasswordEncryptor.encrypt, and the encrypted text is
        // what validatePhone receives along with the area code and org flag.
        String encryptedPassword = PasswordEncryptor.encrypt(password);
        new UserLoader().validatePhone(phoneInput.getAreaCode(), encryptedPassword, isOrg)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Code 300309 shows the server message and keeps the user here; any other
                        // code goes on to the captcha step.
                        if (response.getCode() == 300309) {
                            Tip.showShortToast(response.getMsg());
                        } else {
                            Intent intent = new Intent(LoginBindPhoneActivity.this, CaptchaActivity.class);
                            intent.putExtra("key_service_type", 6);
                            intent.putExtra("key_area_code", phoneInput.getAreaCode());
                            // The captcha screen gets the plain input string, not the encrypted
                            // form sent to validatePhone.
                            intent.putExtra("key_phone", phoneInput.getInputString());
                            intent.putExtra("key_account", account);
                            intent.putExtra("key_is_org", isOrg);

                            LoginBindPhoneActivity.this.startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // RESULT_OK is relayed without data and 103 is relayed with its
                                // data; any other result leaves this page open so the user can
                                // retry.
                                if (resultCode == Activity.RESULT_OK) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                } else if (resultCode == 103) {
                                    activity.setResult(resultCode, data);
                                    activity.finish();
                                }
                            });
                        }
                    }
                });
    }
}
