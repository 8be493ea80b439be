/*
 * Screen for changing the login password. Submit is enabled only while all three fields are
 * non-empty. On submit, the two new entries must match; then old and new passwords are encrypted
 * and sent through UserLoader. On success the locally held user info is cleared and a dialog
 * offers re-login or cancel. Those paths, and the forgot-password flow, can end this screen with a
 * result code for its caller. The inputs are wiped when the screen returns after more than two
 * minutes stopped.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateLoginPwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;

/**
 * 修改登录密码
 */
public class ModifyLoginPasswordActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {

    private AuthInputView oldPasswordInput;
    private AuthInputView newPasswordInput;
    private AuthInputView confirmPasswordInput;
    private Button submitButton;
    /**
     * Epoch milliseconds of the last onStop; it stays 0 until the first stop, so the first onStart
     * always passes the two-minute check and clears the still empty fields.
     */
    private long lastStopTime;

    private void submitPasswordUpdate() {
        UserLoader mUserLoader = new UserLoader();
        UpdateLoginPwdRequestBody updateLoginPwdRequestBody = new UpdateLoginPwdRequestBody();
        String oldPassword = oldPasswordInput.getInputString();
        String newPassword = newPasswordInput.getInputString();
        String verifyPassword = confirmPasswordInput.getInputString();

        // The match check runs before anything is encrypted or sent, so a mismatch such as "abc1"
        // against "abc2" only shows a toast and makes no request.
        if (!newPassword.equals(verifyPassword)) {
            Tip.showShortToast(getString(R.string.twise_password_no_match));
            return;
        }
        updateLoginPwdRequestBody.setOldPassword(PasswordEncryptor.encrypt(oldPassword));
        updateLoginPwdRequestBody.setPassword(PasswordEncryptor.encrypt(newPassword));
        // The request is bound to ActivityEvent.STOP, so its subscription is dropped if the screen
        // stops before the response arrives.
        mUserLoader.updateLoginPwd(updateLoginPwdRequestBody)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext((BaseResponse) o);
                        BaseResponse baseResponse = (BaseResponse) o;
                        if (baseResponse.isSuccess()) {
                            // User info is cleared before the dialog is shown, so it is gone
                            // whichever button the user then picks.
                            SingleManager.getUserInfo().clearUserInfo();
                            Tip.showConfirmDialog(ModifyLoginPasswordActivity.this,
                                    "",
                                    getString(R.string.modify_login_password_success),
                                    getString(R.string.re_login),
                                    this::openLoginForResult,
                                    getString(R.string.cancel),
                                    this::finishOnCancel,
                                    false);

                        } else {
                            Tip.showShortToast(baseResponse.getMsg());
                        }
                    }

                    private void finishOnCancel() {
                        // -100 is the result code this flow uses for declining re-login; the same
                        // value coming back from LoginActivity or ResetPasswordPhoneActivity is
                        // passed up unchanged.
                        setResult(-100);
                        finish();
                    }

                    private void openLoginForResult() {
                        Intent loginIntent = new Intent(ModifyLoginPasswordActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, (activity, requestCode, resultCode, data) -> {
                            // Only RESULT_OK or -100 from the login screen finish this one; any
                            // other result leaves it open with the dialog already dismissed.
                            if (resultCode == RESULT_OK || resultCode == -100) {
                                activity.setResult(resultCode);
                                activity.finish();
                            }
                        });
                    }
                });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password);
        initViews();

    }

    private void initViews() {
        oldPasswordInput = findViewById(R.id.old_password_edit);
        newPasswordInput = findViewById(R.id.new_password_edit1);
        confirmPasswordInput = findViewById(R.id.new_password_edit2);
        submitButton = findViewById(R.id.submit_btn);
        oldPasswordInput.setAfterTextChangeListener(this);
        newPasswordInput.setAfterTextChangeListener(this);
        confirmPasswordInput.setAfterTextChangeListener(this);

    }

    @Override
    public void afterTextChanged(Editable text) {
        // Checks only that each field is non-empty; whether the two new passwords match is checked
        // later, on submit.
        boolean valid = !TextUtils.isEmpty(oldPasswordInput.getInputString())
                && !TextUtils.isEmpty(newPasswordInput.getInputString())
                && !TextUtils.isEmpty(confirmPasswordInput.getInputString());
        submitButton.setEnabled(valid);
    }

    /**
     * Dispatches by view id; clicks from any other view do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_btn) {
            //提交修改的登录密码
            submitPasswordUpdate();
        } else if (id == R.id.forget_password_tv) {
            Intent intent = new Intent(ModifyLoginPasswordActivity.this, ResetPasswordPhoneActivity.class);
            // Hands the stored area code, phone value and org flag to the reset flow under string
            // keys; its RESULT_OK or -100 is passed up and ends this screen too.
            intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode());
            intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber());
            intent.putExtra("key_is_org", SingleManager.getUserInfo().isOrg());
            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                if (resultCode == RESULT_OK || resultCode == -100) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // clear all inputs after more than two minutes in the background
        if (System.currentTimeMillis() - lastStopTime > 120000) {
            // 120000 ms is two minutes: stopping and returning 150000 ms later clears all three
            // fields, while returning after 60000 ms keeps them.
            oldPasswordInput.getEditText().setText("");
            newPasswordInput.getEditText().setText("");
            confirmPasswordInput.getEditText().setText("");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recorded on every stop so the next onStart can measure time spent in the background.
        lastStopTime = System.currentTimeMillis();
    }
}
