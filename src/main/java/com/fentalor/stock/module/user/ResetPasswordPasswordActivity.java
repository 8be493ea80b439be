/*
 * Takes the new login password after the captcha step, checks it as the user types, and submits a
 * reset request built from that password and the phone, area code, captcha and account type passed
 * in by the intent. On success it clears the stored user info, saves the area code, and offers a
 * choice between logging in again and cancelling. Each outcome finishes the screen with a result
 * code the caller can read. The typed password is wiped if the screen comes back after more than
 * two minutes stopped.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ResetPasswordPasswordActivity extends BaseActivity {

    private AuthInputView passwordInput;
    private TextView regularTipView;
    private String captcha;
    private String email;
    private String phone;
    private String areaCode;

    /**
     * Time of the last onStop in milliseconds. It is 0 until the first stop, so the first onStart
     * always clears the field, which is still empty then.
     */
    private long lastStopTime;

    private boolean isOrg = false;

    private UserLoader userLoader = new UserLoader();
    private int resetPwdType;

    /**
     * Reads the text from the input view, not from s, and hides the hint and enables Next only
     * when both checks pass. For example, "abc12" stops at the length check, "abcdefgh" fails the
     * group check, and "abcd1234" passes both.
     */
    private void validatePassword(Button nextBtn, @Nullable Editable s) {
        String input = passwordInput.getInputString();
        if (input.length() < 8) {
            regularTipView.setText(R.string.password_regular_length);
            regularTipView.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(false);
            return;
        }
        //拒绝全部由同一类字符组成的密码
        if (!input.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)]|[\\\\(\\\\)])+$)([^(0-9a-zA-Z)]|[\\\\(\\\\)]|[a-z]|[A-Z]|[0-9]){6,}$")) {
            regularTipView.setText(R.string.password_regular_group);
            regularTipView.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(false);
            return;
        }
        regularTipView.setVisibility(View.INVISIBLE);
        nextBtn.setEnabled(true);

    }

    private void onSubmitClick(View v) {
        this.resetPassword();
    }

    private void initViews() {
        this.passwordInput = findViewById(R.id.password_et);
        Button nextBtn = findViewById(R.id.set_btn);
        this.regularTipView = findViewById(R.id.regular_tip_tv);
        // Validation runs after every text change, so Next stays disabled until the current text
        // is acceptable.
        this.passwordInput.setAfterTextChangeListener(s -> this.validatePassword(nextBtn, s));
        nextBtn.setOnClickListener(this::onSubmitClick);
    }

    private void resetPassword() {
        String password = this.passwordInput.getInputString();
        ResetLoginPwdRequestBody requestBody = new ResetLoginPwdRequestBody();
        requestBody.setAreaCode(areaCode);
        requestBody.setPhoneCaptcha(captcha);
        // The phone number goes through the same encrypt call as the password. The area code and
        // captcha are sent as they are.
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setPassword(PasswordEncryptor.encrypt(password));
        // User type 1 marks an organisation account and 0 a personal one, taken from the
        // key_is_org extra.
        requestBody.setUserType(isOrg ? 1 : 0);

        userLoader.resetLoginPwd(requestBody).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onNext(BaseResponse response) {
                if (response.isSuccess()) {
                    // Local user info is cleared before the dialog opens, so neither choice keeps
                    // the old session.
                    SingleManager.getUserInfo().clearUserInfo();
                    // The area code is saved under the key for the area-code history, so login can
                    // prefill it.
                    SettingsPrefs.getSettingsPrefs().saveString("key_user_history_area_code", areaCode);
                    Tip.showConfirmDialog(ResetPasswordPasswordActivity.this, "", getString(R.string.reset_login_password_success), getString(R.string.re_login), () -> gotoLogin(), getString(R.string.cancel), () -> finishWithCancel(), false);
                } else {
                    // For this code the server message is shown and the code itself becomes the
                    // result, so the caller can react to it. Any other failure only shows a toast
                    // and keeps the screen open for another try.
                    if (response.getCode() == 300305){
                        Tip.showShortToast(response.getMsg());
                        setResult(300305);
                        finish();
                    }else {
                        Tip.showShortToast(response.getMsg());
                    }

                }
            }

            private void gotoLogin() {
                Intent intent = new Intent(ResetPasswordPasswordActivity.this, LoginActivity.class);
                // Opens login with a callback instead of a request code, and the callback runs
                // when login returns.
                startActivityForResult(intent, this::forwardActivityResult);
            }

            // Copies the login screen's result code onto the given activity and finishes it, so
            // how login ended is passed back down the stack.
            private void forwardActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                activity.setResult(resultCode);
                activity.finish();
            }

            private void finishWithCancel() {
                setResult(-100);
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_password);
        // Both extras are optional. Without the bundle, captcha, area code and phone stay null and
        // are sent as null.
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        Bundle bundle = getIntent().getBundleExtra("key_register_info");
        if (bundle != null) {
            this.captcha = bundle.getString("key_captcha");
            this.areaCode = bundle.getString("key_area_code");
            this.phone = bundle.getString("key_phone");
            this.email = bundle.getString("key_email");
            resetPwdType = bundle.getInt("KEY_ORG_RESET_PWD_TYPE", 1) ;
        }
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        long diff = System.currentTimeMillis() - this.lastStopTime;

        // 120000 ms is two minutes. A shorter stop, such as switching apps briefly, keeps the
        // typed password.
        if (diff > 120000) {
            this.passwordInput.getEditText().setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.lastStopTime = System.currentTimeMillis();
    }
}
