/*
 * Sets a new trade password in two rounds on a grid input: the first full entry is kept, the grid
 * is cleared, and the second entry must match before a request goes out with the encrypted
 * password and the phone captcha from the intent. On success it turns off the biometric lock
 * switch, finishes with RESULT_OK and leaves. Server code 300202 offers another verification and
 * finishes with 301. A mismatch, another error code or a network error sends the user back to the
 * first round. Leaving by the title bar or by back asks for confirmation first.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ResetTradePwdActivity extends BaseActivity {

    /**
     * Either 1 (enter the new password) or 2 (confirm it). It stays 2 until a mismatch or a
     * failure resets it to 1.
     */
    private int step = 1;
    private TextView stepTextView;
    private GridPasswordView passwordView;
    private String firstPassword;
    private String confirmPassword;

    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trade_pwd);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        this.stepTextView = findViewById(R.id.step_tv);
        this.passwordView = findViewById(R.id.grid_password_view);
        titleBar.getLeftView().setOnClickListener(this::confirmGiveUp);
        this.passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String password) {
                if (step == 1) {
                    firstPassword = password;
                    step = 2;
                    passwordView.clearPassword();
                } else if (step == 2) {
                    confirmPassword = password;
                    ResetTradePwdActivity.this.submitResetRequest();
                }
                updateStepText();
            }

            @Override
            public void onTextChanged(String psw) {

            }
        });
    }

    private void submitResetRequest() {
        // TextUtils.equals is null-safe. For example, "123456" against "123465" shows the mismatch
        // dialog, and its action calls restartInput.
        if (!TextUtils.equals(this.firstPassword, this.confirmPassword)) {
            Tip.showConfirmWithAction(this, this.getString(R.string.twise_password_no_match), this::restartInput, this.getString(R.string.trade_pwd_input_again));
            return;
        }

        ResetTradePwdRequestBody requestBody = new ResetTradePwdRequestBody();
        requestBody.setNewTraderPwd(PasswordEncryptor.encrypt(this.firstPassword));
        requestBody.setPhoneCaptcha(this.getIntent().getStringExtra("key_phone_captcha"));
        this.userLoader.resetTradePwd(requestBody).compose(this.bindToLifecycle()).compose(new WithLoading<>(ResetTradePwdActivity.this)).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ResetTradePwdActivity.this.step = 1;
                ResetTradePwdActivity.this.passwordView.clearPassword();
                ResetTradePwdActivity.this.updateStepText();
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    SecureManager.INSTANCE.setAccountBiometricLockSwitch(false);
                    Tip.showShortToastById(R.string.reset_trade_pwd_success);
                    // -1 is the value of Activity.RESULT_OK.
                    ResetTradePwdActivity.this.setResult(-1);
                    ResetTradePwdActivity.this.finish();
                } else if (response.getCode() == 300202) {
                    Tip.showConfirmWithAction(ResetTradePwdActivity.this, response.getMsg(), this::finishResetSuccess, ResetTradePwdActivity.this.getString(R.string.retry_verify));
                } else {
                    Tip.showShortToast(response.getMsg());
                    ResetTradePwdActivity.this.step = 1;
                    ResetTradePwdActivity.this.passwordView.clearPassword();
                    ResetTradePwdActivity.this.updateStepText();
                }
            }

            private void finishResetSuccess() {
                ResetTradePwdActivity.this.setResult(301);
                ResetTradePwdActivity.this.finish();
            }
        });
    }

    private void updateStepText() {
        if (this.step == 1) {
            this.stepTextView.setText(R.string.new_trade_password);
        } else if (this.step == 2) {
            this.stepTextView.setText(R.string.confirm_new_trade_password);
        }
    }

    private void restartInput() {
        this.step = 1;
        this.passwordView.clearPassword();
        this.updateStepText();
    }

    private void confirmGiveUp(View v) {
        // The title-bar button finishes directly, while back goes through exitPage, so both paths
        // share the same dialog text.
        Tip.showMessageConfirmDialog(this, this.getString(R.string.give_up_reset_trade_password), this.getString(R.string.yes), this::finish, this.getString(R.string.no), null);
    }

    @Override
    public void onBackPressed() {
        Tip.showMessageConfirmDialog(this, this.getString(R.string.give_up_reset_trade_password), this.getString(R.string.yes), this::exitPage, this.getString(R.string.no), null);
    }

    private void exitPage() {
        // Calls the superclass directly, because calling this.onBackPressed would open the confirm
        // dialog again.
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted so focus is requested after the current frame is handled. It runs on every
            // focus gain, for example after a dialog closes, which brings the keyboard back to the
            // grid.
            this.passwordView.post(this::focusPasswordInput);
        }

    }

    private void focusPasswordInput() {
        this.passwordView.forceInputViewGetFocus();
    }
}
