/*
 * Walks the user through changing the trade password as three entries on one GridPasswordView.
 * First the old password is checked with the server; then the new one is typed twice and submitted
 * together with the old one, both encrypted by PasswordEncryptor. The step field drives both
 * onInputFinish and updateStepUi, and each server reply or failure either advances it or sends it
 * back to STEP_INPUT_NEW. A forgotten password is handled by an identify screen, and its RESULT_OK
 * ends this activity with the same result.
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
import com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ModifyTradePwdActivity extends BaseActivity {

    /**
     * These constants are only compared in onInputFinish and updateStepUi, so a new step needs a
     * branch in both.
     */
    private static final int STEP_VERIFY_OLD = 0;
    private static final int STEP_INPUT_NEW = 1;
    private static final int STEP_CONFIRM_NEW = 2;

    private UserLoader userLoader = new UserLoader();
    /**
     * Current entry stage. It starts at verifying the old password and is changed only by
     * onInputFinish, the server callbacks and the mismatch dialog.
     */
    private int step = STEP_VERIFY_OLD;
    /**
     * Kept after verification so submitNewTradePwd can send it again with the new password; a
     * failed submit keeps it and only repeats the new-password entry.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private TextView stepText;
    private TextView forgetPasswordText;

    private GridPasswordView passwordView;

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        stepText = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);
        forgetPasswordText = findViewById(R.id.forget_password_tv);
        // Both the title-bar back view and the system back key ask for confirmation before
        // abandoning the change.
        titleBar.getLeftView().setOnClickListener(this::onBackClicked);
        forgetPasswordText.setOnClickListener(this::onForgetPasswordClicked);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String str) {
            }

            // Advances through the verify-old / input-new / confirm-new steps once a full password is entered.
            @Override
            public void onInputFinish(String str) {
                if (step == STEP_VERIFY_OLD) {
                    oldPassword = str;
                    verifyOldTradePwd();
                } else if (step == STEP_INPUT_NEW) {
                    newPassword = str;
                    // The first new entry is only stored locally; the grid is cleared so the same
                    // view collects the confirmation.
                    step = STEP_CONFIRM_NEW;
                    passwordView.clearPassword();
                } else if (step == STEP_CONFIRM_NEW) {
                    confirmPassword = str;
                    submitNewTradePwd();
                }
                // Runs synchronously after the branch, so in the verify and confirm steps it still
                // shows the current step; the async callbacks call it again once step changes.
                updateStepUi();
            }
        });
    }

    private void verifyOldTradePwd() {
        // Only the encrypted old password is sent, wrapped in lifecycle binding and a loading
        // indicator.
        userLoader.checkTradePwd2FA(PasswordEncryptor.encrypt(oldPassword))
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse t) {
                        super.onNext(t);
                        // Code 0 advances to new-password entry. Codes 301003 and 600006 offer a
                        // find-password dialog whose second button just clears the grid. Any other
                        // code toasts the message.
                        switch (t.getCode()) {
                            case 0:
                                step = STEP_INPUT_NEW;
                                updateStepUi();
                                break;
                            case 301003:
                                Tip.showMessageConfirmDialog(ModifyTradePwdActivity.this,
                                        t.getMsg(), getString(R.string.find_password), () -> openIdentifyActivity(),
                                        getString(R.string.trade_pwd_input_again), () -> {
                                            passwordView.clearPassword();
                                        });
                                break;
                            case 600006:
                                Tip.showMessageConfirmDialog(ModifyTradePwdActivity.this,
                                        t.getMsg(), getString(R.string.find_password), () -> openIdentifyActivity(),
                                        getString(R.string.close), () -> {
                                            passwordView.clearPassword();
                                        });
                                break;
                            default:
                                Tip.showShortToast(t.getMsg());
                                break;
                        }
                        // Runs after every branch, success included, so the grid is empty for the
                        // next entry or the retry.
                        passwordView.clearPassword();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // On failure the step stays at verification and the user simply retypes.
                        passwordView.clearPassword();
                    }
                });
    }

    private void openIdentifyActivity() {
        // Same result handling as IdentifyTypeObserver: RESULT_OK from the identify screen is
        // forwarded to this activity's caller and this screen closes.
        TradePwdIdentifyActivity.startWithIdentifyType(ModifyTradePwdActivity.this,
                false, (activity, requestCode, resultCode, data) -> {
                    if (resultCode == RESULT_OK) {
                        activity.setResult(resultCode);
                        activity.finish();
                    }
                });
    }
    private void submitNewTradePwd() {
        // TextUtils.equals treats two nulls as equal. On a mismatch, the flow returns to
        // new-password entry only after the user confirms the dialog; until then the confirm step
        // is still shown.
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            Tip.showConfirmWithAction(ModifyTradePwdActivity.this,
                    getString(R.string.twise_password_no_match),() -> {
                        step = STEP_INPUT_NEW;
                        passwordView.clearPassword();
                        updateStepUi();
                    }, getString(R.string.trade_pwd_input_again));
            return;
        }
        UpdateTradePwdRequestBody requestBody = new UpdateTradePwdRequestBody();
        // The old password verified earlier is sent again with the new one, both encrypted the
        // same way as in the check request.
        requestBody.setTraderPwd(PasswordEncryptor.encrypt(oldPassword));
        requestBody.setNewTraderPwd(PasswordEncryptor.encrypt(newPassword));
        userLoader.updateTradePwd2FA(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse t) {
                        super.onNext(t);
                        if (t.isSuccess()) {
                            // A successful change turns the account biometric lock switch off
                            // before reporting RESULT_OK.
                            SecureManager.INSTANCE.setAccountBiometricLockSwitch(false);
                            Tip.showShortToastById(R.string.modify_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(t.getMsg());
                            // After a rejected submit, as after an error, the old password still
                            // counts as verified, so the user restarts from the new-password
                            // entry.
                            step = STEP_INPUT_NEW;
                            passwordView.clearPassword();
                            updateStepUi();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        step = STEP_INPUT_NEW;
                        passwordView.clearPassword();
                        updateStepUi();
                    }
                });
    }

    /**
     * Only the prompt and the forget-password link change; the link is visible only while the old
     * password is being verified.
     */
    private void updateStepUi() {
        if (step == STEP_VERIFY_OLD) {
            stepText.setText(R.string.verify_old_trade_password);
            forgetPasswordText.setVisibility(View.VISIBLE);
        } else if (step == STEP_INPUT_NEW) {
            stepText.setText(R.string.new_trade_password);
            forgetPasswordText.setVisibility(View.INVISIBLE);
        } else if (step == STEP_CONFIRM_NEW) {
            stepText.setText(R.string.confirm_new_trade_password);
            forgetPasswordText.setVisibility(View.INVISIBLE);
        }
    }

    private void onForgetPasswordClicked(View v) {
        userLoader.getIdentifyType()
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new IdentifyTypeObserver(ModifyTradePwdActivity.this));
    }

    private void onBackClicked(View v) {
        Tip.showMessageConfirmDialog(this, getString(R.string.give_up_modify_trade_password),
                getString(R.string.yes), this::finish, getString(R.string.no), null);
    }

    private void focusPasswordInput() {
        passwordView.forceInputViewGetFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_trade_pwd);
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus is requested each time the window regains focus, after a 200 ms delay rather
            // than at once.
            passwordView.postDelayed(this::focusPasswordInput, 200);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when the user picks yes; no passes a null action and
        // leaves the screen open.
        Tip.showMessageConfirmDialog(this, getString(R.string.give_up_modify_trade_password),
                getString(R.string.yes), () -> super.onBackPressed(), getString(R.string.no), null);
    }
}
