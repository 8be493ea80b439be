package com.fentalor.stock.module.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * Sets the first login password of a user who signed up with an SMS code. It finishes with
 * RESULT_OK once the password is set, or at once by "skip" when the caller allows it.
 */
public class SetLoginPwdActivity extends BaseActivity {
    private AuthInputView passwordInput;
    private TextView regularTipView;
    private Button setButton;

    /**
     * skippable shows the skip button. The sign-in's captcha and org flag go along as the
     * extras key_captcha and key_is_org.
     */
    public static void start(BaseActivity activity, boolean skippable, String captcha, boolean isOrg,
                             OnActivityResultListener<?> listener) {
        Intent intent = new Intent(activity, SetLoginPwdActivity.class);
        intent.putExtra("key_skippable", skippable);
        intent.putExtra("key_captcha", captcha);
        intent.putExtra("key_is_org", isOrg);
        activity.startActivityForResult(intent, listener);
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
        passwordInput.setAfterTextChangeListener(s -> validatePassword(passwordInput, regularTipView, setButton));
        setButton.setOnClickListener(v -> setPassword());
        View skip = findViewById(R.id.skip_tv);
        if (getIntent().getBooleanExtra("key_skippable", false)) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });
        }
    }

    /**
     * Shows the password rule the input breaks (8 or more characters, not all of one kind) and
     * enables the button only when it breaks none.
     */
    static void validatePassword(AuthInputView passwordInput, TextView regularTipView, View setButton) {
        String input = passwordInput.getInputString();
        int tip = 0;
        if (input.length() < 8) {
            tip = R.string.password_regular_length;
        } else if (input.matches("[0-9]+|[a-z]+|[A-Z]+|[^0-9a-zA-Z]+")) {
            tip = R.string.password_regular_group;
        }
        if (tip != 0) {
            regularTipView.setText(tip);
            regularTipView.setVisibility(View.VISIBLE);
        } else {
            regularTipView.setVisibility(View.INVISIBLE);
        }
        setButton.setEnabled(tip == 0);
    }

    private void setPassword() {
        new UserLoader().setLoginPwd(PasswordEncryptor.encrypt(passwordInput.getInputString()))
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
